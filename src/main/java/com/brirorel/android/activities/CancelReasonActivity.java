/*
 * Lets the user pick a reason for cancelling a visit and sends it to the server. onCreate either
 * restarts the app when AppResourcesManager reports its resources gone, or reads the visit id and
 * header flag from the intent, builds the views and fetches the reason list. The adapter reports
 * each radio choice and any typed note through the CallBackReasonItem methods, which store them in
 * fields that submitDataToApi later sends. A successful submit returns the updated Visit as the
 * result, while closing or going back returns RESULT_OK with a null visit.
 */
package com.brirorel.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.adapter.ReasonOptionAdapter;
import com.brirorel.android.api.objects.CancelReasonObject;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.response.CancelReasonResponse;
import com.brirorel.android.api.response.VisitApiResponse;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.PreferenceManager;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class CancelReasonActivity extends AppCompatActivity implements View.OnClickListener, ReasonOptionAdapter.CallBackReasonItem {

    private RecyclerView mRecyclerView;
    private ImageView mCloseFeedBack;
    private ProgressBar mProgressBar;
    private ReasonOptionAdapter mAdapter;
    private Button mBtnSubmit;
    private Context mContext;
    private List<CancelReasonObject> mListReason;
    /**
     * mIdReasonSelect stays empty until a reason with an id is picked; mReasonOtherText holds the
     * typed note, or empty.
     */
    private String mIdReasonSelect, mVisitId, mReasonOtherText;
    private LinearLayout mContentReasonOption;
    private TextView mTvCancelHeader;
    private boolean isSelectElementReasonWithReasonTextNote,
            isShowCancelReasonHeaderStatus;
    private View viewDividerWithStatus;

    public CancelReasonActivity() {
        // The three strings start empty rather than null, so the TextUtils checks and the submit
        // work before any selection or intent data arrives.
        mContext = this;
        mIdReasonSelect = "";
        mReasonOtherText = "";
        mVisitId = "";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_reason);

        //Check kill resource.
        if (AppResourcesManager.isAppResourcesKilled()) {
            // When resources were killed the rest of onCreate is skipped, so no view fields are
            // set and no request is made.
            AppResourcesManager.restartApp(this);// Restart app.
        } else {
            getIntentData();
            createView();
            getCancelReasonOption();
        }
    }


    /**
     * Get data from intent
     */
    private void getIntentData() {
        mVisitId = getIntent().getExtras().getString("VISIT_ID");
        // getBoolean gives false when the extra is missing, which leaves the header hidden.
        isShowCancelReasonHeaderStatus = getIntent().getExtras().getBoolean("SHOW_CANCEL_REASON_IF_NOT_CANCEL_STATUS");
    }

    /**
     * Create view layout
     */
    private void createView() {
        mCloseFeedBack = (ImageView) findViewById(R.id.img_close_feedback);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_radio_button_reason);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_load_reason);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit_reason);
        mTvCancelHeader = (TextView) findViewById(R.id.tv_cancel_status);

        viewDividerWithStatus = findViewById(R.id.view_divider_line_with_status);

        mContentReasonOption = (LinearLayout) findViewById(R.id.ly_content_reason_option);
        mCloseFeedBack.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        // Runs after the view lookups, since it changes the visibility of the header and divider
        // views found above.
        setEnableCancelStatus();
    }

    /**
     * Enable header cancelled view.
     */
    private void setEnableCancelStatus() {
        if (isShowCancelReasonHeaderStatus) {
            mTvCancelHeader.setVisibility(View.VISIBLE);
            viewDividerWithStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Render data to recycle view
     */
    private void addDataRecycleView() {
        // Called only after the reason list arrives; the adapter receives this activity so it can
        // report selections and notes.
        mAdapter = new ReasonOptionAdapter(mContext, mListReason, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_reason:
                submitDataToApi();
                break;
            case R.id.img_close_feedback:
                UIUtils.hideVirtualKeyboard(this);// Hide soft key board.
                // Closing sets RESULT_OK with a null VISIT extra, so the caller sees no updated
                // visit.
                setResultToParentActivity(null);
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.slide_out_up);
        }
    }

    /**
     * Submit data to API (retrofit)
     */
    private void submitDataToApi() {
        // A reason is required only when a visit id is present; with an empty visit id the submit
        // goes ahead even with no reason, sending empty strings.
        if (TextUtils.isEmpty(mIdReasonSelect) && !TextUtils.isEmpty(mVisitId)) {
            Toast.makeText(mContext, getString(R.string.text_select_item), Toast.LENGTH_SHORT).show();
        } else {
            submitCancelReasonOption(mIdReasonSelect, mVisitId, mReasonOtherText);
        }
    }

    @Override
    public void onRadioButtonChangedReason(int pos, CancelReasonObject cancelReasonObject) {
        // A null or empty id is stored as empty, which submitDataToApi treats as nothing selected;
        // the note flag is true only when includeText reads "true" in any letter case.
        mIdReasonSelect = (cancelReasonObject.getId() == null || TextUtils.isEmpty(cancelReasonObject.getId())) ? "" : cancelReasonObject.getId();
        isSelectElementReasonWithReasonTextNote = cancelReasonObject.getIncludeText().equalsIgnoreCase("true");
    }


    @Override
    public void onAddReasonTextNote(String textNote) {
        // A null note becomes empty, so the comment sent is never null.
        mReasonOtherText = (textNote == null || TextUtils.isEmpty(textNote)) ? "" : textNote;
    }

    /**
     * get Cancel Reason Option
     */
    private void getCancelReasonOption() {
        showProgressBar();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<CancelReasonResponse> call = service.getCancelReasonResponse();
        call.enqueue(new Callback<CancelReasonResponse>() {
            @Override
            public void onResponse(Response<CancelReasonResponse> response, Retrofit retrofit) {
                // Needs a 2xx status and a body; if building the list throws, the screen closes
                // with the slide-out animation, and any other failed status shows the content with
                // no reasons listed.
                if (response.isSuccess() && response.body() != null) {
                    try {
                        mListReason = response.body().getResult();
                        addDataRecycleView();
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                        overridePendingTransition(R.anim.no_change, R.anim.slide_out_up);
                    }
                }
                hideProgressBar();
            }

            @Override
            public void onFailure(Throwable t) {
                // A network failure only logs and restores the content; the user gets no message.
                onFailureApiCall(t, "UserProfileResponse");
            }
        });


    }

    /**
     * Submit the selected cancel reason
     */
    private void submitCancelReasonOption(final String cancelId, final String visitId, final String comment) {
        showProgressBar();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        // The stored auth token is sent as read, with the chosen id, visit id and note.
        Call<VisitApiResponse> call = service.saveVisitCancellationReason(PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN"), cancelId, visitId, comment);
        call.enqueue(new Callback<VisitApiResponse>() {
            @Override
            public void onResponse(Response<VisitApiResponse> response, Retrofit retrofit) {
                // The body's success flag must also be true; otherwise the screen stays open with
                // the content shown again, so the user can submit again.
                if (response.isSuccess() && response.body() != null && response.body().getSuccess()) {
                    try {
                        // The result is set before finish so the caller receives the updated
                        // visit.
                        setResultToParentActivity(response.body().getResult());
                        finish();
                        overridePendingTransition(R.anim.no_change, R.anim.slide_out_up);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                hideProgressBar();
            }

            @Override
            public void onFailure(Throwable t) {
                onFailureApiCall(t, "UserProfileResponse");
            }
        });


    }


    /**
     * Set result and pass data to ParentActivity
     */
    private void setResultToParentActivity(Visit updateVisit) {
        Intent returnIntent = new Intent();
        // The visit may be null here, which is how closing or going back reports no change.
        returnIntent.putExtra("VISIT", updateVisit);
        setResult(Activity.RESULT_OK, returnIntent);
    }

    /**
     * Api call fail
     */
    private void onFailureApiCall(Throwable t, String title) {
        // Every branch and the catch hide the progress bar.
        try {
            if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                    || (t instanceof SocketException && mContext.getResources().getString(R.string
                    .socket_timeout).equalsIgnoreCase(t.getMessage()))) //no connectivity
            {
                Log.i(title, t.getMessage());
                hideProgressBar();
            } else if (t instanceof SocketException && mContext.getResources().getString(R.string
                    .socket_closed).equalsIgnoreCase(t.getMessage())) {
                Log.i(title, t.getMessage());
                hideProgressBar();
            } else {
                Log.i(title, String.valueOf(t.getMessage()));
                hideProgressBar();
            }
        } catch (Exception e) {
            e.getMessage();
            hideProgressBar();
        }
    }


    /**
     * Show progress bar
     */
    private void showProgressBar() {
        // While a request runs, the spinner replaces the reason options and the submit area.
        mContentReasonOption.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hide progress bar
     */
    private void hideProgressBar() {
        mContentReasonOption.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Handles the back press and closes the screen.
     */
    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResultToParentActivity(null);
        super.onBackPressed();
        overridePendingTransition(R.anim.no_change, R.anim.slide_out_up);
    }
}
