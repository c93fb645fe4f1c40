/*
 * Shows the long description of the shared EcolifeApplication.redeem. onCreate starts a background
 * task that fetches the detail text by the offer's id. When the task finishes, the progress view
 * is hidden and the text is rendered as HTML. The cancel flag set in onDestroy stops a late result
 * from touching the views of a closed activity.
 */
package th.in.ecoshop.ecolife;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import th.in.ecoshop.ecolife.api.RedeemDetailApi;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Redeem;

public class PopupRedeemDetailActivity extends Activity {
	/**
	 * Both the write in onDestroy and the read in onPostExecute run on the main thread.
	 */
	boolean cancel = false;

	private TextView detailTextView;
	private TextView doneTextView;

	private Redeem redeem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_detail);
		
		// Declared final so the anonymous task can hide it when the fetch ends.
		final View progressBar = findViewById(R.id.progress);
		
		redeem = EcolifeApplication.redeem;
		
		detailTextView = (TextView) findViewById(R.id.detail);
		doneTextView = (TextView) findViewById(R.string.btn_done);

		doneTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		new AsyncTask<Void, String, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (!cancel) {
					// A failed fetch returns null, shown as the connection message.
					detailTextView.setText(result != null ? Html.fromHtml(result) : getString(R.string.msg_no_connection));
					progressBar.setVisibility(View.GONE);
					detailTextView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				String detail = null;
				try {
					// Any exception is printed and leaves detail null.
					detail = RedeemDetailApi.excute(redeem.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return detail;
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		// The task keeps running and still finishes, but onPostExecute then skips all view
		// updates.
		cancel = true;
		super.onDestroy();
	}
}
