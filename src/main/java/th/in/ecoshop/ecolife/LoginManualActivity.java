/*
 * Signs a user in with email and password and offers a forgot-password request. login validates
 * both fields, then calls UserLoginApi.excute on a background thread behind a non-cancelable
 * progress dialog. On success it stores the returned static data, user and user id, then starts
 * MainActivity as a fresh task. forgot shows a dialog whose Submit sends the typed email through
 * ForgotPasswordApi.execute and reports the server's message.
 */
package th.in.ecoshop.ecolife;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovik.ppplibrary.FileUtil;

import th.in.ecoshop.ecolife.api.ForgotPasswordApi;
import th.in.ecoshop.ecolife.api.UserLoginApi;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Register;
import th.in.ecoshop.ecolife.domain.Result;

public class LoginManualActivity extends Activity {

	private EditText emailEditText;
	private EditText passwordEditText;
	
	/**
	 * Used by login only; the forgot flow creates its own progress dialog.
	 */
	private ProgressDialog progressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_manually);
		
		progressDlg = new ProgressDialog(this);
		progressDlg.setMessage(getString(R.string.msg_loading));
		progressDlg.setCancelable(false);
		
		emailEditText = (EditText) findViewById(R.id.edittext_email);
		passwordEditText = (EditText) findViewById(R.id.edittext_password);
		
		// Custom action bar whose title text acts as the back button.
		ActionBar bar = getActionBar();
		bar.setCustomView(R.layout.actionbar_back);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView textView = (TextView) bar.getCustomView().findViewById(android.R.id.home);
		textView.setText(getString(R.string.title_login_manual));
		textView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Both fields must be non-empty before any request is made; otherwise an alert asks the user
	 * to fill them.
	 */
	public void login(View v) {
		if(emailEditText.getText().toString().length() < 1 ||
			passwordEditText.getText().toString().length() < 1){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_alert);
        	builder.setMessage(getString(R.string.msg_fill_all));
			builder.setPositiveButton("OK", null);
			builder.create().show();
		} else {
			
			new AsyncTask<Void, Result, Result>(){

				@Override
				protected Result doInBackground(Void... params) {
					// Exceptions from building the request or from the API are printed and yield
					// null. onPostExecute then shows the connection message.
					Result re = null;
					Register reg = null;
					try {
						reg = new Register();
						reg.setEmail(emailEditText.getText().toString());
						reg.setPassword(passwordEditText.getText().toString());
						
			            re = UserLoginApi.excute(reg);
			        } catch (Exception e) {
			        	e.printStackTrace();
					}
					return re;
				}
				
				protected void onPreExecute() {
					super.onPreExecute();
					progressDlg.show();
				}
				
				@SuppressWarnings("deprecation")
				protected void onPostExecute(Result re) {
					super.onPostExecute(re);
					if(re != null){
						if("true".equals(re.getSuccess())){
							
							// Static data from the reply is handed to Constant before the user is
							// saved and MainActivity starts.
							new Constant(getApplicationContext()).setData(re.staticdata);
							
							EcolifeApplication.setUser(LoginManualActivity.this, re.getUser());
							FileUtil.saveContextFile(EcolifeApplication.LOGIN_U_ID, re.getUser().getId(), LoginManualActivity.this);

							Intent intent = new Intent(getApplicationContext(), MainActivity.class);
							// CLEAR_TASK with NEW_TASK removes this screen and the rest of the
							// back stack, so back from MainActivity does not return to login.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else {
							// Any non-success reply is reported as a wrong email or password.
							AlertDialog.Builder builder = new AlertDialog.Builder(LoginManualActivity.this);
							builder.setTitle("Email or password incorrect");
							builder.setMessage(getString(R.string.msg_try_again));
							builder.setPositiveButton("OK", null);
							builder.create().show();
						}
					} else {
						new AlertDialog.Builder(LoginManualActivity.this).setTitle(R.string.title_alert)
								.setMessage(R.string.msg_no_connection).setPositiveButton("OK", null).show();
					}
					progressDlg.dismiss();

				};
				
			}.execute();
		}
	}
	
	public void forgot(View v) {
		Log.i("BANK", "forgot");
		// The dialog layout must contain an EditText with id android.R.id.edit; its text is read
		// when Submit is pressed.
		final View view = LayoutInflater.from(this).inflate(R.layout.dialog_forgotpassword, null);
		
		final EditText email = (EditText) view.findViewById(android.R.id.edit);
		
		new AlertDialog.Builder(this)
			.setTitle("Forgot Password")
			.setView(view)
			.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Indeterminate and non-cancelable; shown before the task starts and dismissed
					// first thing in onPostExecute.
					final ProgressDialog progressDialog = ProgressDialog.show(LoginManualActivity.this, "Loading...", "", true, false);
					
					new AsyncTask<Void, Result, Result>(){
						@Override
						protected Result doInBackground(Void... params) {
							Result re = null;
							try {
								re = ForgotPasswordApi.execute(email.getText().toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
							return re;
						}
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}
						@Override
						protected void onPostExecute(Result result) {
							super.onPostExecute(result);
							progressDialog.dismiss();
							// A null result, from an exception or no reply, shows the connection
							// message.
							if (result != null) {
								AlertDialog.Builder builder = new AlertDialog.Builder(LoginManualActivity.this);
								builder.setTitle("true".equals(result.getSuccess()) ? "Success" : "Error")
									.setMessage(result.getMessage())
									.setPositiveButton("OK", null)
									.create().show();
							} else {
								new AlertDialog.Builder(LoginManualActivity.this).setTitle("Error")
									.setMessage(R.string.msg_no_connection).setPositiveButton("OK", null).show();
							}
						}
					}.execute();
				}
			})
			.setNegativeButton("Cancel", null)
			.show();
		
			
	}
	
	
}
