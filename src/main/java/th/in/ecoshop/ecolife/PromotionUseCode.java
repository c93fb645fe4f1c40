/*
 * Screen where the user enters a promotion code. The add button trims the text and sends it, with
 * the current user's id and the shared redeem's partner id, to PromotionCheckApi in a background
 * task behind a blocking progress dialog. The server's message is then shown, and on success
 * confirming it closes this screen with RESULT_OK. The register button opens PromotionRegister for
 * a result, and a RESULT_OK from it is passed up the same way. The home view in the custom action
 * bar closes the screen.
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
import android.view.View;
import android.widget.EditText;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import th.in.ecoshop.ecolife.api.PromotionCheckApi;
import th.in.ecoshop.ecolife.api.PromotionCheckApi.ResponseUseCode;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.User;

public class PromotionUseCode extends Activity implements View.OnClickListener {

	/**
	 * Callers may pass TYPE_REDEEM or TYPE_PROFILE under this key; onCreate falls back to
	 * TYPE_REDEEM when it is absent.
	 */
	public static final String EXTRA_TYPE = "TYPE";
	public static final int TYPE_REDEEM = 0;
	public static final int TYPE_PROFILE = 1;

	EditText code;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_REDEEM);

		ActionBar ab = getActionBar();
		// Only the custom view is shown, so the home id comes from the inflated layout, and its
		// click is routed to onClick here.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		View customActionBar = getLayoutInflater().inflate(
				R.layout.actionbar_promotion_usecode, null);
		ab.setCustomView(customActionBar, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		customActionBar.findViewById(android.R.id.home).setOnClickListener(this);

		setContentView(R.layout.promotion_usecode);

		findViewById(R.id.promotion_add).setOnClickListener(this);
		findViewById(R.id.promotion_register).setOnClickListener(this);

		code = (EditText) findViewById(R.id.promotion_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.promotion_add:
			// Trimming drops surrounding spaces; an empty code is still sent to the server.
			final String code_text = code.getText().toString().trim();
			
			final User user = EcolifeApplication.getUser(this);

			// Indeterminate and not cancelable, so the user cannot act until the response arrives.
			final ProgressDialog progressDialog = ProgressDialog.show(this, "Loading", "Checking promotion code", true, false);

			new AsyncTask<Void, Void, ResponseUseCode>() {
				@Override
				protected ResponseUseCode doInBackground(Void... voids) {
					ResponseUseCode response = null;
					try {
						// Needs EcolifeApplication.redeem to be set; its partner id is sent as a
						// string.
						response = PromotionCheckApi.excute(user.getId(), String.valueOf(EcolifeApplication.redeem.getParnerId()), code_text);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return response;
				}

				@Override
				protected void onPostExecute(final ResponseUseCode result) {
					super.onPostExecute(result);
					progressDialog.dismiss();

					// Null means an exception was thrown and caught in doInBackground.
					if (result == null) {
						new AlertDialog.Builder(PromotionUseCode.this)
								.setMessage("Error checking code.\nPlease try again.")
								.setPositiveButton(R.string.btn_ok, null)
								.show();
					} else {
						// Not cancelable, so the user must press OK, which is the only place where
						// a successful check closes the screen.
						new AlertDialog.Builder(PromotionUseCode.this)
								.setCancelable(false)
								.setMessage(result.message)
								.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// When the check fails, OK only closes the alert and
										// leaves the typed code for editing.
										if (result.success) {
											PromotionUseCode.this.setResult(RESULT_OK);
											PromotionUseCode.this.finish();
										}
									}
								})
								.show();
					}
				}
			}.execute();


			break;
		case R.id.promotion_register:
			// Request code 1000 is matched in onActivityResult.
			startActivityForResult(new Intent(this, PromotionRegister.class), 1000);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful registration counts like a valid code: the caller sees RESULT_OK from this
		// screen too.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
