/*
 * Fetches restaurants similar to the place whose id comes in the PLACE_ID extra and shows them in
 * a fragment. A spinner replaces the main layout while the request runs. Each request is tracked
 * in apiCalls, and its callbacks act only if the call is still in that list, so a call cancelled
 * in onStop is ignored when its callback arrives. Stopping with a call in flight sets
 * reloadPending, and onRestart then sends the request again. Failures lead to a connectivity
 * message, no message, or a generic error.
 */
package com.brirorel.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.EActivity;
import com.brirorel.android.R;
import com.brirorel.android.api.response.SimilarRestaurantsApiResponse;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.ApplicationFragmentManager;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

@EActivity
public class OfflineSimilarRestaurantsActivity extends AppCompatActivity{
    private List<Call> apiCalls = new ArrayList<Call>();

    /**
     * Read once in onCreate and reused by every request, including the reload after a restart.
     */
    private String placeId;
    /**
     * True only when onStop cancelled an unfinished request. onRestart clears it before fetching
     * again, so the reload happens once.
     */
    private boolean reloadPending;
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before the resource check, so PLACE_ID must be present even when the
        // app is about to restart.
        getExtras();
        if(AppResourcesManager.isAppResourcesKilled()){
            AppResourcesManager.restartApp(this);
        } else{
            setContentView(R.layout.activity_similar_restaurants);
            toolbar = (Toolbar) findViewById(R.id.tool_bar);
            setSupportActionBar(toolbar);
            ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.similar_restaurants));
            ImageView upImg = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);

            upImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
                }
            });
            getSimilarRestaurants();
        }


    }

    private void getExtras(){
        placeId = getIntent().getExtras().getString("PLACE_ID");
    }

    private void getSimilarRestaurants(){
        showProgress();
        // A new Retrofit client is built for each request, with Gson turning the JSON body into
        // SimilarRestaurantsApiResponse.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        final Call<SimilarRestaurantsApiResponse> call = service.getPlaceSimilarDetails(placeId, "20");
        // Adding the call before enqueue lets onStop find and cancel it; the callbacks remove it
        // again.
        apiCalls.add(call);
        call.enqueue(new Callback<SimilarRestaurantsApiResponse>() {
            @Override
            public void onResponse(Response<SimilarRestaurantsApiResponse> response, Retrofit retrofit) {
                // remove returns false when cancelActiveApiCalls has already cleared the list, so
                // a result arriving after onStop is dropped and the UI is left alone.
                if(!apiCalls.remove(call)){
                    return;
                }
                hideProgress();
                // A response with no parsed body, such as a non-success status, gets the generic
                // error toast and no fragment.
                if(response.body() == null){
                    Toast.makeText(OfflineSimilarRestaurantsActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    return;
                }
                ApplicationFragmentManager.addOfflineSimilarRestaurantFragment(OfflineSimilarRestaurantsActivity.this, getSupportFragmentManager(), R.id.restaurantsContainer, response.body().getResult());

            }

            @Override
            public void onFailure(Throwable t) {
                if(!apiCalls.remove(call)){
                    return;
                }
                hideProgress();
                // A SocketException counts as lost connectivity only when its message matches the
                // socket_timeout string, ignoring case. An UnknownHostException, for example,
                // shows no_connectivity.
                if(t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))){
                    Toast.makeText(OfflineSimilarRestaurantsActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if(t instanceof SocketException && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())){
                    // closed socket: no message is shown
                } else{
                    // Anything else, including a SocketException with any other message, gets the
                    // generic error.
                    Toast.makeText(OfflineSimilarRestaurantsActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }




    /**
     * showProgress and hideProgress look up both views on every call and set their visibility
     * directly, so repeating a call leaves the same state.
     */
    private void showProgress(){
        ProgressBar spinner = (ProgressBar) findViewById(R.id.loading_spinner);
        RelativeLayout loginLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        loginLayout.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
    }

    private void hideProgress(){
        ProgressBar spinner = (ProgressBar) findViewById(R.id.loading_spinner);
        RelativeLayout loginLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        loginLayout.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The system calls onRestart when a stopped screen comes back, after the onStop that may
        // have set reloadPending.
        if(reloadPending){
            reloadPending = false;
            getSimilarRestaurants();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
               finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStop() {
        // Only onStop cancels calls. A cancelled call is sent again in onRestart when the screen
        // comes back.
        super.onStop();
        cancelActiveApiCalls();
    }

    private void cancelActiveApiCalls() {
        // Only a non-empty list means a request was cut short and must be sent again.
        if(!apiCalls.isEmpty()){
            reloadPending = true;
        }
        for (Call call: apiCalls) {
            System.out.println("call cancelled");
            call.cancel();
        }
        apiCalls.clear();
    }

}
