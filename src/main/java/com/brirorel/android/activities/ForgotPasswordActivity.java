/*
 * Lets the user ask for a password reset email for an address they type. A tap on the reset button
 * validates the address, shows the spinner and starts resetPassword, which enqueues one Retrofit
 * call and records it in apiCalls. The call's callbacks hide the spinner, show a toast, and close
 * the screen only on success. apiCalls is the state the request path shares with onStop and
 * onDestroy, which cancel any recorded calls and empty the list.
 */
package com.brirorel.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.Validator;
import com.brirorel.android.api.response.ResetPasswordApiResponse;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;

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
public class ForgotPasswordActivity extends AppCompatActivity {

	@ViewById(R.id.tool_bar)
	Toolbar toolbar;

	@ViewById(R.id.btnResetPassword)
	Button btnResetPassword;

	@ViewById(R.id.progress)
	ProgressBar progress;

	@ViewById(R.id.emailEditText)
	EditText emailEditText;

	private Tracker mTracker;

	/**
	 * Holds enqueued calls so they can be cancelled later; it is guarded by synchronized because
	 * resetPassword adds to it off the main thread while the lifecycle methods clear it on the
	 * main thread.
	 */
	private List<Call> apiCalls = new ArrayList<Call>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		// Setup below still runs after a restart is requested, because this branch does not
		// return.
		if(AppResourcesManager.isAppResourcesKilled())
		{
			AppResourcesManager.restartApp(ForgotPasswordActivity.this);
		}
		setSupportActionBar(toolbar);
		GlobalApplication application = (GlobalApplication) getApplication();
		mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

		ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.forgot_password));
		// The custom up arrow closes the screen with the same slide-right transition as the home
		// item and the back key.
		ImageView mUpImg = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);
		mUpImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ForgotPasswordActivity.this.finish();
				ForgotPasswordActivity.this.overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
			}
		});


	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Sent on every resume, so returning to this screen counts as another view.
		GoogleAnalyticsManager.sendScreenView(ForgotPasswordActivity.this,mTracker,"Reset Password");
	}
	
	@Click(R.id.btnResetPassword)
	void resetPasswordPressed()
	{
		UIUtils.hideVirtualKeyboard(ForgotPasswordActivity.this);
		// When validation fails, the only effect of the tap is the hidden keyboard.
		if(isValidInput())
		{
			progress.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
			resetPassword();
		}
		
		
	}
	
	
	@Background
	public void resetPassword()
	{
		GoogleAnalyticsManager.sendScreenEvent(ForgotPasswordActivity.this,mTracker,"Backend Action","Operation Success","User - Reset Password Request");
		// A new Retrofit client and service are built for every reset request.
		Retrofit retrofit = new Retrofit.Builder()
	    .baseUrl(BrirorelAPIV2.END_POINT)
	    .addConverterFactory(GsonConverterFactory.create())
	    .build();
				
		BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
		Call<ResetPasswordApiResponse> call;
		
		// The address is trimmed here, and the success toast trims the field again so both show
		// the same text.
		call = service.resetPassword(emailEditText.getText().toString().trim());
		// The call is recorded before it is enqueued, so a cancel that runs after this point can
		// still reach it.
		synchronized (apiCalls)
		{
			apiCalls.add(call);
		}
		call.enqueue(new Callback<ResetPasswordApiResponse>()
		{
			@Override
			public void onResponse(Response<ResetPasswordApiResponse> response, Retrofit retrofit1)
			{
				// The spinner is hidden in every case, and the screen closed only when the server
				// accepted the address; with no body an error message is shown.
				if (response.body() != null)
				{
					// When the server answers with success false, its own error text is shown and
					// the screen stays open for another try.
					if(!response.body().getSuccess())
					{
						Toast.makeText(ForgotPasswordActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
						progress.setVisibility(View.GONE);
						return;
					}
					progress.setVisibility(View.GONE);
					// The message is email_sent_part1, then the trimmed address, then
					// email_sent_part2, joined with no added spaces.
					Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.email_sent_part1) + emailEditText.getText().toString().trim() + getResources().getString(R.string.email_sent_part2), Toast.LENGTH_LONG).show();
					ForgotPasswordActivity.this.finish();
				}
				else
				{
					progress.setVisibility(View.GONE);
					Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onFailure(Throwable t)
			{
				progress.setVisibility(View.GONE);
				// An unknown host, a timeout, or a SocketException whose message matches the
				// socket_timeout string all count as no connectivity.
				if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
				{
					Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
				}
				else if(t instanceof SocketException && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))
				{
					// closed socket: nothing to report
				}
				else
				{
					Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.error_occured),Toast.LENGTH_LONG).show();
				}
			}
			
		});
	}
	
	private boolean isValidInput()
	{
		// Short-circuit evaluation means isValidEmail runs only when the field is not empty.
		return !Validator.haveEmptyFields(ForgotPasswordActivity.this, emailEditText) && Validator.isValidEmail(ForgotPasswordActivity.this, emailEditText);
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) 
	    {
	        case android.R.id.home:
	            this.finish();
				this.overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onBackPressed() 
	{
		this.finish();
		this.overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
	    super.onBackPressed();
	}
	
	@Override
	protected void onStop()
	{
	   super.onStop();
	   cancelActiveApiCalls();
	}
	
	@Override
	protected void onDestroy()
	{
	   super.onDestroy();
	   cancelActiveApiCalls();
	}
	
	/**
	 * Cancels every recorded call and empties the list; it runs from both onStop and onDestroy, so
	 * the second run usually finds nothing left.
	 */
	private void cancelActiveApiCalls()
	{
		synchronized (apiCalls)
		{
			for (Call call : apiCalls)
			{
				call.cancel();
			}
			apiCalls.clear();
		}
		
	}
}
