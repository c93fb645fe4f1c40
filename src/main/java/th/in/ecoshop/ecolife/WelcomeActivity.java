/*
 * Entry screen that first asks the update service whether a newer build exists, then either forces
 * an update choice or tries an automatic login. An existing Facebook session goes through
 * loginToFacebook with its access token; otherwise loginToUser reloads a user id saved in a
 * context file. Either success stores static data and the user, then opens MainActivity as a fresh
 * task. A Facebook token the server does not accept leads to the Facebook sign-up screen,
 * prefilled from the profile.
 */
package th.in.ecoshop.ecolife;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.Session;
import com.solrovik.ppplibrary.FileUtil;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.io.IOException;

import th.in.ecoshop.ecolife.api.FacebookLogin;
import th.in.ecoshop.ecolife.api.LoadUserApi;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.CheckUpdate;
import th.in.ecoshop.ecolife.domain.Result;

public class WelcomeActivity extends Activity implements View.OnClickListener {

	private ProgressDialog progressDlg;
	SimpleFacebook simpleFacebook;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		Permission[] permissions = new Permission[] {
 				Permission.PUBLIC_PROFILE,
 				Permission.USER_BIRTHDAY,
 				Permission.EMAIL,
 				Permission.PUBLISH_ACTION
 				};
 		
         SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
         .setAppId(getResources().getString(R.string.app_id))
         .setPermissions(permissions)
         .build();
         
         // The configuration is set here, before onResume calls getInstance and assigns
         // simpleFacebook, which checkVersion's result handler then reads.
         SimpleFacebook.setConfiguration(configuration);
		progressDlg = new ProgressDialog(this);
		progressDlg.setMessage(getString(R.string.msg_loading));
		progressDlg.setCancelable(false);
		findViewById(R.id.signup).setOnClickListener(this);
		checkVersion();
	}

	public void onResume() {
		super.onResume();
		simpleFacebook = SimpleFacebook.getInstance(this);
		
	}
	
	/**
	 * Forwards login results to SimpleFacebook so its OnLoginListener callbacks fire.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		simpleFacebook.onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		// A screen is started after the switch only when an intent was built; the Facebook case
		// builds none and continues in the login callback.
		switch (v.getId()) {
			case R.id.signup:
				intent = new Intent(getApplicationContext(), CreateAccountActivity.class);
		        break;
			case R.id.bt_loginwithemail:
				intent = new Intent(getApplicationContext(), LoginManualActivity.class);
		        break;
			case R.id.bt_loginwithfb:
				simpleFacebook.login(new OnLoginListener()
				{
					@Override
					public void onLogin()
					{
						loginToFacebook(simpleFacebook.getSession());
					}

					// Declined permissions and exceptions are ignored; only onFail shows a toast.
					@Override
					public void onNotAcceptingPermissions(Permission.Type type)
					{
					}
					
					@Override
					public void onException(Throwable throwable)
					{
					}
					
					@Override
					public void onFail(String reason)
					{
						Toast.makeText(getApplicationContext(), "Fail to login to facebook", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onThinking()
					{
					}
				});
				break;
		}
		
		if(intent!=null) {
			startActivity(intent);
		}
		
	}
	
	private void checkVersion() {
		new AsyncTask<Void, Void, CheckUpdate>() {

			@Override
			protected CheckUpdate doInBackground(Void... params) {
				CheckUpdate result = null;
				try {
					// The fully qualified name is needed because the domain CheckUpdate imported
					// above shares the simple name. An IOException leaves result null, which skips
					// the update prompt.
					result = th.in.ecoshop.ecolife.api.CheckUpdate.excute();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDlg.show();
			}
			
			protected void onPostExecute(CheckUpdate result) {
				super.onPostExecute(result);
				progressDlg.dismiss();
				
				// The build number stays 0 if the package lookup fails, which also skips the
				// prompt.
				int pBuildNumber = 0;
				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					pBuildNumber = pInfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				// The update prompt appears only when both versions are known and the installed
				// versionCode is lower, e.g. installed 12 and server 13.
				if (pBuildNumber > 0 && result != null && pBuildNumber < result.version) {
					new AlertDialog.Builder(WelcomeActivity.this)
					.setTitle(R.string.update_title)
					.setMessage(R.string.update_message)
					.setCancelable(false)
					.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// Opens the store page for this package; both buttons finish the
							// activity, so the old build does not go on to log in.
							intent.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
							startActivity(intent);
							finish();
						}
					}).show();
				} else {
					// With no update needed, an existing Facebook session takes priority over the
					// saved user id.
					if(simpleFacebook.isLogin()) {
						loginToFacebook(simpleFacebook.getSession());
					}
					else {
						loginToUser();
					}
				}
			}
			
		}.execute();
	}
	
	/**
	 * Sends the session's access token to FacebookLogin; an exception leaves a null result, which
	 * only closes the dialog.
	 */
	private void loginToFacebook(final Session session) {
		new AsyncTask<Void, Result, Result>() {

			@Override
			protected Result doInBackground(Void... params) {
				Result result = null;
				try {
					result = FacebookLogin.excute(session.getAccessToken());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPreExecute() {
				progressDlg.show();
			}
			
			protected void onPostExecute(Result result) {
				super.onPostExecute(result);
				progressDlg.dismiss();
				if(result != null&&"true".equals(result.getSuccess())) {
					Constant constant = new Constant(getApplicationContext());
					constant.setData(result.staticdata);
					EcolifeApplication.setUser(WelcomeActivity.this,result.getUser());
					// Saves the user id to the context file that loginToUser reads when no
					// Facebook session exists on a later start.
					FileUtil.saveContextFile(EcolifeApplication.LOGIN_U_ID, result.getUser().getId(), WelcomeActivity.this);
					Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
					// CLEAR_TASK with NEW_TASK makes MainActivity the root and removes this
					// welcome screen from the back stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				else if(result != null) {
					simpleFacebook.getProfile(new OnProfileListener() {
						@Override
						public void onComplete(Profile profile) {
							Intent intent = new Intent(WelcomeActivity.this, CreateAccountFacebookActivity.class);
							intent.putExtra(CreateAccountFacebookActivity.EXTRA_FIRSTNAME, profile.getFirstName());
							intent.putExtra(CreateAccountFacebookActivity.EXTRA_LASTNAME, profile.getLastName());
							intent.putExtra(CreateAccountFacebookActivity.EXTRA_EMAIL, profile.getEmail());
							intent.putExtra(CreateAccountFacebookActivity.EXTRA_BIRTHDAY, profile.getBirthday());
							intent.putExtra(CreateAccountFacebookActivity.EXTRA_GENDER, profile.getGender());
							intent.putExtra(CreateAccountFacebookActivity.EXTRA_FB_ID, profile.getId());
							startActivity(intent);
						}
					});
				}
			}
			
		}.execute();
		
	}
	
	private void loginToUser() {
		new AsyncTask<Void, Result, Result>() {

			@Override
			protected Result doInBackground(Void... params) {
				Result result = null;
				try {
					String userId = FileUtil.getContextContent(EcolifeApplication.LOGIN_U_ID, WelcomeActivity.this);
					// A missing or empty saved id skips the server call and returns null, leaving
					// the user on this screen.
					if(userId!=null&&!userId.isEmpty()) {
						result = LoadUserApi.excute(userId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDlg.show();
			}
			
			protected void onPostExecute(Result result) {
				super.onPostExecute(result);
				progressDlg.dismiss();
				// Unlike loginToFacebook, the user id is not saved again here, and a failed result
				// shows nothing.
				if(result != null&&"true".equals(result.getSuccess())) {
					Constant constant = new Constant(getApplicationContext());
					constant.setData(result.staticdata);
					EcolifeApplication.setUser(WelcomeActivity.this,result.getUser());
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				
			}
			
		}.execute();
		
	}
}
