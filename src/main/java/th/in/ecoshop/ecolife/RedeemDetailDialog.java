/*
 * Shows the details of one redeemable item, read from the shared EcolifeApplication.redeem slot
 * that the list screen fills before showing this dialog, and drives the actions for that item.
 * onCreateDialog builds the view, loads the cover image and fetches the detail HTML in the
 * background, then picks one of four button states: an existing code, Join, Add partner or spend
 * points. Join and spend-points run their API calls in AsyncTasks and update the views and the
 * shared Redeem when they finish. Add partner goes through another activity, and onActivityResult
 * applies its outcome. After a successful redeem, the back key asks for confirmation before
 * closing.
 */
package th.in.ecoshop.ecolife;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;

import th.in.ecoshop.ecolife.api.JoinEventApi;
import th.in.ecoshop.ecolife.api.RedeemDetailApi;
import th.in.ecoshop.ecolife.api.UsePointApi;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Redeem;
import th.in.ecoshop.ecolife.domain.Result;
import th.in.ecoshop.ecolife.domain.User;
import th.in.ecoshop.ecolife.sidebarfragment.UserProfileFragment;
import th.in.ecoshop.ecolife.util.EcoUtil;

public class RedeemDetailDialog extends DialogFragment {

	private Redeem redeem;
	private Button redeemButton;
	private Button codeButton;
	private TextView textDate;
	private View codewarning;
	private View progress;

	private ImageView coverImageView;
	private WebView webView;
	private boolean isRedeemed = false;
	private View joinProgress;
	private ImageView joinStatus;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A translucent full-screen theme with a 0.7 dim behind it; the curtain view covers the
		// area outside the content, so a tap there closes the dialog like the close button does.
		Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
		wlp.dimAmount = 0.7f;
		window.setAttributes(wlp);
		window.getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		View d = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_redeem, null);
		
		View.OnClickListener closeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		
		d.findViewById(R.id.bt_close).setOnClickListener(closeListener);
		d.findViewById(R.id.curtain).setOnClickListener(closeListener);
		
		dialog.setContentView(d);
		progress = d.findViewById(android.R.id.progress);
		// The item must already be stored here by the caller; every later step reads this field
		// instead of a fragment argument.
		redeem = EcolifeApplication.redeem;

		webView = (WebView) d.findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				String loadUrl = url.trim();
				if (Uri.parse(loadUrl).getScheme() == null) {
					loadUrl = "http://" + loadUrl;
				}
		        i.setData(Uri.parse(loadUrl));
		        startActivity(i);  
		        return true;
			}
		});
		coverImageView = (ImageView) d.findViewById(R.id.cover);
		redeemButton = (Button) d.findViewById(R.id.redeem_button);
		codeButton = (Button) d.findViewById(R.id.code_button);
		textDate = (TextView) d.findViewById(R.id.date);
		codewarning = d.findViewById(R.id.warning_show);
		
		joinProgress = d.findViewById(R.id.join_progress);
		joinStatus = (ImageView) d.findViewById(R.id.joinstatus);

		// Posted so it runs after layout, when getWidth() returns the real width and not 0.
		coverImageView.post(new Runnable() {

			@Override
			public void run() {
				final int width = coverImageView.getWidth();
				Log.i("BANK", "show image");
				Picasso.with(getActivity()).load(redeem.getImageDetail()).transform(new Transformation() {

					@Override
					public Bitmap transform(Bitmap source) {
						// Scales to the view width and keeps the aspect ratio: an 800x400 source
						// in a 600-pixel view gives 600x300. The source is recycled because a new
						// bitmap is returned in its place.
						Bitmap bmp =  Bitmap.createScaledBitmap(source, width, (int) ((1.0f * source.getHeight() / source.getWidth()) * width), true);
						source.recycle();
						return bmp;
					}

					@Override
					public String key() {
						// A fixed string, so the same cache key is used for every item.
						return "redeemdetailimg";
					}
				}).into(coverImageView);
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
				
				// A failed request shows the connection message after the name.
				webView.loadData(
						"<div style='font-family: sans-serif !important;'>" + redeem.getRedeemName()
								+ (result != null ? result : "<p>" + webView.getContext().getString(R.string.msg_no_connection) + "</p>") + "</div>",
						"text/html; charset=utf-8", "UTF-8");
				progress.setVisibility(View.GONE);
			}

			@Override
			protected String doInBackground(Void... params) {
				String detail = null;
				try {
					// Any exception leaves detail null, which onPostExecute turns into the
					// connection message.
					detail = RedeemDetailApi.excute(redeem.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return detail;
			}

		}.execute();

		// A non-empty last code means this item was already redeemed, so the code and its time are
		// shown instead of an action button.
		if (!redeem.getLastCode().isEmpty()) {
			redeemButton.setVisibility(View.GONE);
			codeButton.setVisibility(View.VISIBLE);
			codeButton.setText(redeem.getLastCode());
			textDate.setText(redeem.getRedeemTime());
			textDate.setVisibility(View.VISIBLE);
		} else {

			// Event items come before partner items: an item that has both an event and a partner
			// id is treated as an event until isPartner() is true.
			if (redeem.event_status > 0 && !redeem.isPartner()) {
				redeemButton.setText("Join");
			} else if (redeem.getParnerId() > 0 && !redeem.isPartner()) {
				redeemButton.setText("Add partner");
			} else {
				redeemButton.setText("use " + redeem.getEcopoint() + " ecopoints");
				codewarning.setVisibility(View.VISIBLE);
			}
		}

		redeemButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// These branches use the same conditions as the label choice above, so the action
				// always matches the text on the button.
				if (redeem.event_status > 0 && !redeem.isPartner()) {
					new AlertDialog.Builder(getActivity())
							.setMessage("Please join " + "\"" + Html.fromHtml(redeem.getRedeemName()) + "\"" + "\n" +"before using this promotion.")
							.setNegativeButton("Cancel", null)
							.setPositiveButton("Join", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Disabled while the join request runs so a second tap cannot
									// send it again; only a failed join enables it again.
									redeemButton.setEnabled(false);
									joinProgress.setVisibility(View.VISIBLE);
									final User user = EcolifeApplication.getUser(getActivity());
									new AsyncTask<Void, Void, JoinEventApi.JoinEventResult>() {

										@Override
										protected JoinEventApi.JoinEventResult doInBackground(Void... params) {
											JoinEventApi.JoinEventResult result = null;
											try {
												// An IOException leaves the result null, which is
												// read as a failed join.
												result = JoinEventApi.execute(user.getId(), redeem.event_id);
											} catch (IOException e) {
											}
											return result;
										}

										@Override
										protected void onPostExecute(final JoinEventApi.JoinEventResult joinEventResult) {
											super.onPostExecute(joinEventResult);
											joinProgress.setVisibility(View.GONE);
											if (joinEventResult == null) {
												redeemButton.setEnabled(true);
												joinStatus.setImageResource(R.drawable.dialog_join_fail);
											} else {
												// After a successful join the button turns into the
												// spend-points button and the item is marked as a
												// partner for the rest of this dialog.
												redeemButton.setText("use " + redeem.getEcopoint() + " ecopoints");
												codewarning.setVisibility(View.VISIBLE);
												redeem.isPartner = true;
												joinStatus.setImageResource(R.drawable.dialog_joined);
											}
											joinStatus.setVisibility(View.VISIBLE);
											// The status icon fades in over 300 ms after 500 ms,
											// then, because the set plays the two in sequence,
											// waits 2000 ms more and fades out over 800 ms.
											ObjectAnimator p1 = ObjectAnimator.ofFloat(joinStatus, "alpha", 0, 1);
											p1.setDuration(300);
											p1.setStartDelay(500);
											ObjectAnimator p2 = ObjectAnimator.ofFloat(joinStatus, "alpha", 1, 0);
											p2.setStartDelay(2000);
											p2.setDuration(800);
											p2.addListener(new Animator.AnimatorListener() {
												@Override
												public void onAnimationStart(Animator animation) {
												}

												@Override
												public void onAnimationEnd(Animator animation) {
													// Hidden at the end so the fully transparent icon
													// takes no space and is ready for the next join
													// attempt.
													joinStatus.setVisibility(View.GONE);
												}

												@Override
												public void onAnimationCancel(Animator animation) {
												}

												@Override
												public void onAnimationRepeat(Animator animation) {
												}
											});
											AnimatorSet set = new AnimatorSet();
											set.playSequentially(p1, p2);
											set.start();
										}
									}.execute();
								}
							}).show();
				} else if (redeem.getParnerId() > 0 && !redeem.isPartner()) {
					// Request code 1000 is the one onActivityResult checks to mark the item as a
					// partner.
					startActivityForResult(new Intent(getActivity(), PromotionUseCode.class), 1000);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					// The "#POINT" placeholder in the title string is replaced with this item's
					// point cost.
					builder.setTitle(getString(R.string.dlg_redeem_title).replace("#POINT", redeem.getEcopoint()));
					builder.setMessage(getString(R.string.dlg_redeem_msg));
					builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Not cancelable, so the user cannot leave while points are being
							// spent; it is dismissed in onPostExecute.
							final ProgressDialog progressDlg = ProgressDialog.show(getActivity(), null,
									getString(R.string.msg_loading), false, false);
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
									// If the request threw, result is null and the connection
									// message is shown.
									if (result != null && "true".equals(result.getSuccess())) {
										// Only a success value of exactly "true" counts; any other
										// value shows the server's message.
										redeemButton.setVisibility(View.GONE);
										codeButton.setVisibility(View.VISIBLE);
										codeButton.setText(result.getRedeemCode());
										textDate.setVisibility(View.VISIBLE);
										textDate.setText(result.redeem_time);
										codewarning.setVisibility(View.GONE);
										// From here on the back key asks before closing, so the
										// new code is not dismissed by accident.
										isRedeemed = true;
										EcolifeApplication.setUser(getActivity(), result.getProfile());
										// The shared Redeem gets the code and time so the item
										// shows as redeemed when the dialog is opened again.
										redeem.setLastCode(result.getRedeemCode());
										redeem.setRedeemTime(result.redeem_time);
										Activity activity = getActivity();
										// Refreshes the point total in the list screen's action
										// bar right away.
										if (activity instanceof RedeemListActivity) {
											((RedeemListActivity) activity).setPoint();
										}
										EcoUtil.saveBadge(result);
									} else {
										AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
										builder.setMessage(result != null ? result.getMessage() : getString(R.string.msg_no_connection));
										builder.setTitle(getString(R.string.app_name));
										AlertDialog dialog = builder.create();
										dialog.show();
									}
								}

								@Override
								protected Result doInBackground(Void... params) {
									Result result = null;
									try {
										result = UsePointApi.excute(EcolifeApplication.getUser(getActivity()).getId(),
												redeem.getEcopoint(), redeem.getId());
									} catch (Exception e) {
										e.printStackTrace();
									}
									return result;
								}
							}.execute();
						}
					}).setNegativeButton(R.string.btn_cancel, null);
					builder.show();
				}
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(final DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the ACTION_UP of the back key is checked, so one press opens one
				// confirmation. Returning true consumes it so the dialog stays open until Close is
				// chosen.
				if (isRedeemed && (keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
					new AlertDialog.Builder(getActivity()).setTitle("Warning")
							.setMessage("Are you sure you want to close?").setNegativeButton("Cancel", null)
							.setPositiveButton("Close", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialog.dismiss();
								}
							}).show();
					return true;
				}
				return false;
			}
		});
		return dialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Add partner request with RESULT_OK changes state; a cancelled result leaves the
		// Add partner button as it was.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			redeem.setPartner(true);
			// Switches the button to the spend-points label, in the same way as a successful join.
			redeemButton.setText("use " + redeem.getEcopoint() + " ecopoints");
			codewarning.setVisibility(View.VISIBLE);
			if (getActivity() instanceof MainActivity) {
				((UserProfileFragment) getFragmentManager().findFragmentById(android.R.id.content)).fixPartnerImage(redeem.getParnerId());
				redeem.setPartner(true);
			}
		}
	}

}
