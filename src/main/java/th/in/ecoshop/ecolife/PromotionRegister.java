/*
 * Collects first name, last name, email and phone from four fields. On click it sends them, with
 * the signed-in user's id and the current redeem's partner id, to PromotionRegisterApi on a
 * background thread. A modal progress dialog covers the screen until the reply arrives, and the
 * reply decides between finishing with RESULT_OK and showing an alert.
 */
package th.in.ecoshop.ecolife;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import th.in.ecoshop.ecolife.api.PromotionRegisterApi;
import th.in.ecoshop.ecolife.api.PromotionRegisterApi.ResponsePartnerRegister;
import th.in.ecoshop.ecolife.app.EcolifeApplication;

/**
 * Registers the user with the partner of EcolifeApplication.redeem; success finishes with
 * RESULT_OK, failure shows the server's message.
 */
public class PromotionRegister extends Activity {

	/**
	 * These are set in onCreate and read by onClick, so a click can only be handled after the
	 * layout is in place.
	 */
	private EditText nameEditText;
	private EditText lastNameEditText;
	private EditText emailEditText;
	private EditText telEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_register);

		nameEditText = (EditText) findViewById(R.id.edittext_firstname);
		lastNameEditText = (EditText) findViewById(R.id.edittext_lastname);
		emailEditText = (EditText) findViewById(R.id.edittext_email);
		telEditText = (EditText) findViewById(R.id.edittext_tel);
	}

	public void onClick(View v) {
		// The dialog is indeterminate and not cancelable, so the user cannot send again while the
		// request runs.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.msg_loading), true, false);
		new AsyncTask<Void, Void, ResponsePartnerRegister>() {
			@Override
			protected ResponsePartnerRegister doInBackground(Void... params) {
				try {
					return PromotionRegisterApi.excute(EcolifeApplication.getUser(PromotionRegister.this).getId(),
							String.valueOf(EcolifeApplication.redeem.getParnerId()), nameEditText.getText().toString(),
							lastNameEditText.getText().toString(), emailEditText.getText().toString(),
							telEditText.getText().toString());
				} catch (Exception e) {
					// Any failure, network or parsing, ends as a null result, which onPostExecute
					// turns into the generic alert text.
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ResponsePartnerRegister result) {
				progressDialog.dismiss();
				if (result != null && result.success) {
					setResult(RESULT_OK);
					finish();
				} else {
					new AlertDialog.Builder(PromotionRegister.this)
							.setMessage(result != null ? result.message : "Error registering.\nPlease try again.")
							.setPositiveButton(R.string.btn_ok, null)
							.show();
				}
			}
		}.execute();
	}
}
