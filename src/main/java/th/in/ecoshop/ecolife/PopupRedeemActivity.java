/*
 * Shows a redeem offer taken from the shared EcolifeApplication.redeem and lets the user spend
 * ecopoints on it. The redeem button opens a confirmation dialog through showDialog. Confirming
 * runs UsePointApi in a background task with the current user's id, the offer's point cost and its
 * id. On success the redeem button is swapped for a code button showing the returned redeem code,
 * and the stored user and badges are updated. On failure an alert shows the server's message or a
 * connection message. The detail button opens PopupRedeemDetailActivity, which reads the same
 * shared offer.
 */
package th.in.ecoshop.ecolife;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import th.in.ecoshop.ecolife.api.UsePointApi;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Redeem;
import th.in.ecoshop.ecolife.domain.Result;
import th.in.ecoshop.ecolife.util.EcoUtil;

public class PopupRedeemActivity extends Activity {
	/**
	 * Id passed to showDialog and matched in onCreateDialog; it only has to differ from other
	 * dialog ids used by this activity.
	 */
	public static final int CONFIRM_DLG_ID = 0x1000;
	private TextView titleTextView;
	private ImageView coverImageView;
	private ProgressDialog progressDlg;

	private Button codeButton;
	private Button redeemButton;

	private Redeem redeem;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_redeem);

		// One non-cancelable progress dialog is built once and then shown and dismissed around
		// each redeem call.
		progressDlg = new ProgressDialog(this, R.style.Theme_Dialog);
		progressDlg.setMessage(getString(R.string.msg_loading));
		progressDlg.setCancelable(false);
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();

		// The launching screen must set this shared offer before starting the popup, or the calls
		// below throw a NullPointerException.
		redeem = EcolifeApplication.redeem;
		titleTextView = (TextView) findViewById(R.id.title);
		coverImageView = (ImageView) findViewById(R.id.cover);
		redeemButton = (Button) findViewById(R.id.redeem_button);
		codeButton = (Button) findViewById(R.id.code_button);

		imageLoader.displayImage(redeem.getImageDetail(), coverImageView);
		// The name is parsed as HTML, so tags from the server are rendered rather than shown as
		// text.
		titleTextView.setText(Html.fromHtml(redeem.getRedeemName()));
		// For example, an ecopoint value of "50" gives the label "Use 50 ecopoints".
		redeemButton.setText("Use " + redeem.getEcopoint() + " ecopoints");
		// The code button stays hidden until a redeem succeeds and returns a code.
		codeButton.setVisibility(View.GONE);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.drawable.bt_detail:
			Intent detailIntent = new Intent(this, PopupRedeemDetailActivity.class);
			startActivity(detailIntent);
				break;
		case R.id.redeem_button:
			showDialog(CONFIRM_DLG_ID);
			break;
		// After a successful redeem, the code button takes the redeem button's place, and tapping
		// it closes the popup.
		case R.id.code_button:
			finish();
			break;
		}

	}

	/**
	 * showDialog builds the dialog here on first use for an id and then reuses it, so the title
	 * with the point cost is computed once per activity instance.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case CONFIRM_DLG_ID:
			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					R.style.Theme_Dialog);
			// The #POINT placeholder in the title string is replaced with the offer's cost; with a
			// cost of "50", the title shows 50 where #POINT stood.
			builder.setTitle(getString(R.string.dlg_redeem_title).replace(
					"#POINT", redeem.getEcopoint()));
			builder.setMessage(getString(R.string.dlg_redeem_msg))
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// The network call runs in doInBackground off the main thread;
									// the button and dialog changes run in onPostExecute on the
									// main thread.
									new AsyncTask<Void, Result, Result>() {
										@Override
										protected void onPreExecute() {
											super.onPreExecute();
											progressDlg.show();
										}
										@Override
										protected void onPostExecute(Result result) {
											super.onPostExecute(result);
											progressDlg.dismiss();
											// Success is the string "true" from the server, not a
											// boolean. result is null when the call threw, and
											// the connection message is shown.
											if (result != null && "true".equals(result.getSuccess())) {
												redeemButton.setVisibility(View.GONE);
												codeButton.setVisibility(View.VISIBLE);
												codeButton.setText(result.getRedeemCode());
												// Replaces the stored user with the profile the
												// server returned alongside the redeem code.
												EcolifeApplication.setUser(
														PopupRedeemActivity.this, result
																.getProfile());
												EcoUtil.saveBadge(result);
											} else {
												AlertDialog.Builder builder = new AlertDialog.Builder(
														PopupRedeemActivity.this,
														R.style.Theme_Dialog);
												builder.setMessage(result != null ? result.getMessage() : getString(R.string.msg_no_connection));
												builder.setTitle(getString(R.string.app_name));
												AlertDialog dialog = builder.create();
												dialog.show();
											}
										}
										@Override
										protected Result doInBackground(Void... params) {
											// Any exception leaves result null, which
											// onPostExecute reports with the no-connection
											// message.
											Result result = null;
											try {
												result = UsePointApi
														.excute(EcolifeApplication
																.getUser(PopupRedeemActivity.this)
																.getId(), redeem.getEcopoint()
																, redeem.getId());
											} catch (Exception e) {

												e.printStackTrace();
											}
											return result;
										}
									}.execute();
								}
							})
							.setNegativeButton(R.string.btn_cancel,
									new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int which) {
									// Cancel only closes the dialog; no request is sent.
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			break;
		}
		return dialog;
	}
}
