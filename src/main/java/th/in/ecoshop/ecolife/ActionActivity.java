/*
 * Shows a trip in progress while ActionService tracks it. onCreate starts the service, and while
 * the activity is resumed a receiver turns the service's broadcasts into elapsed time, distance,
 * ecopoint, an activity label with its animation, and four GPS accuracy bars. Behind them a
 * background image, scaled to the view height once layout is done, pans sideways in a looping
 * ValueAnimator that onDestroy cancels. Back or the stop click asks for confirmation; accepting
 * stops the service and opens ResultActivity.
 */
package th.in.ecoshop.ecolife;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import th.in.ecoshop.ecolife.domain.Result;
import th.in.ecoshop.ecolife.service.ActionService;
import th.in.ecoshop.ecolife.util.FontUtil;

public class ActionActivity extends FragmentActivity {

	/**
	 * Length in milliseconds of one pass of the background pan.
	 */
	private static final int DURATION = 5000;

	/**
	 * Shared by the first scale in onCreate, by updateDisplayRect's mapping and by every animation
	 * frame; each frame resets and rebuilds it.
	 */
	private final Matrix bgMatrix = new Matrix();

	private static final int RightToLeft = 1;
	private static final int LeftToRight = 2;

	private ImageView bgAnimationImageView;
	private ImageView objectAnimationImageView;

	/**
	 * View height divided by the drawable's height, so the image fills the height: a 400 px
	 * drawable in an 800 px view gives 2.0.
	 */
	private float bgScaleFactor;
	/**
	 * animate() reads this to choose the pan target.
	 */
	private int bgDirection = RightToLeft;
	/**
	 * Drawable bounds mapped through bgMatrix, giving the image's extent in view pixels.
	 */
	private RectF bgDisplayRect = new RectF();
	private ValueAnimator bgCurrentAnimator;


	private TextView timeTextView;
	private TextView distanceTextView;
	private TextView ecopointTextView;
	private TextView actionTypeTextView;
	private TextView welcomeTextView;
	@SuppressWarnings("unused")
	private ProgressDialog progressDlg;

	/**
	 * Four signal bars; index 0 is the first to light and the only one lit on a poor fix.
	 */
	private ImageView gpsStatus[] = new ImageView[4];

	private Intent serviceIntent;
	private TravelChoiceDialog choiceDialog;

	private Result.Static constant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action);

		// Kept so that the confirmation dialog stops the same service that was started here.
		serviceIntent = new Intent(this, ActionService.class);

		// retriving calculation constant from SharePerference
		Constant c = new Constant(this);
		constant = c.getData();

		timeTextView = (TextView) findViewById(R.id.action_time);
		distanceTextView = (TextView) findViewById(R.id.action_distance);
		ecopointTextView = (TextView) findViewById(R.id.action_ecopoint);
		actionTypeTextView = (TextView) findViewById(R.id.action_type);
		welcomeTextView = (TextView) findViewById(R.id.action_welcome);

		bgAnimationImageView = (ImageView) findViewById(R.id.animation_bg);
		objectAnimationImageView = (ImageView) findViewById(R.id.animation_object);

		gpsStatus[0] = (ImageView) findViewById(R.id.gps_status_1);
		gpsStatus[1] = (ImageView) findViewById(R.id.gps_status_2);
		gpsStatus[2] = (ImageView) findViewById(R.id.gps_status_3);
		gpsStatus[3] = (ImageView) findViewById(R.id.gps_status_4);

		// Posted so it runs after layout; before that getHeight() is 0 and the scale factor would
		// be 0.
		bgAnimationImageView.post(new Runnable() {
			@Override
			public void run() {

				bgScaleFactor = (float) bgAnimationImageView.getHeight()
						/ (float) bgAnimationImageView.getDrawable()
								.getIntrinsicHeight();

				bgMatrix.postScale(bgScaleFactor, bgScaleFactor);

				bgAnimationImageView.setImageMatrix(bgMatrix);

				animate();

			}
		});

		progressDlg = new ProgressDialog(this, R.style.Theme_Dialog);
		progressDlg.setMessage(getString(R.string.msg_loading));
		progressDlg.setCancelable(false);

		FontUtil.setRobotoBoldFont(this, ecopointTextView);

		startService(serviceIntent);
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter f = new IntentFilter();
		f.addAction(ActionService.BROADCAST_ACTION);
		f.addAction(ActionService.BROADCAST_GPS_UPDATE);

		// Registered on every resume and unregistered on every pause, so the receiver is
		// active only while the screen shows.
		registerReceiver(broadcastReceiver, f);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume.
		unregisterReceiver(broadcastReceiver);
	}

	private void updateGPS(Intent data) {
		float accuracy = data.getFloatExtra(ActionService.EXTRA_ACCURACY, -1);
		long lastupdate = data.getLongExtra(ActionService.EXTRA_LASTUPDATE, 0);

		boolean gpsavailable;

		// A fix counts only if the last update is at most 5 whole seconds old and accuracy is not
		// the -1 default. Integer division lets ages up to 5999 ms pass, and a missing timestamp
		// (0) always fails.
		if (((System.currentTimeMillis() - lastupdate) / 1000) <= 5
				&& accuracy != -1) {
			gpsavailable = true;
		} else {
			gpsavailable = false;
		}

		int img0, img1, img2, img3;

		// Lower accuracy values mean a better fix. Below 10 lights four green bars, below 50 three
		// green, below 150 two yellow, anything larger one red, and no fix leaves all four white;
		// for example, 30 gives three green bars and one white.
		if (gpsavailable && accuracy < 10) {
			img3 = img2 = img1 = img0 = R.drawable.gps_green;
		} else if (gpsavailable && accuracy < 50) {
			img3 = R.drawable.gps_white;
			img2 = img1 = img0 = R.drawable.gps_green;
		} else if (gpsavailable && accuracy < 150) {
			img3 = img2 = R.drawable.gps_white;
			img1 = img0 = R.drawable.gps_yellow;
		} else if (gpsavailable) {
			img3 = img2 = img1 = R.drawable.gps_white;
			img0 = R.drawable.gps_red;
		} else {
			img0 = img1 = img2 = img3 = R.drawable.gps_white;
		}

		gpsStatus[0].setImageResource(img0);
		gpsStatus[1].setImageResource(img1);
		gpsStatus[2].setImageResource(img2);
		gpsStatus[3].setImageResource(img3);
	}

	/**
	 * Elapsed seconds from the latest broadcast, which is also shown as the trip time.
	 */
	private long counter = 0;
	
	private void updateUI(Intent intent) {

		// Getting values from the broadcast intent
		counter = intent.getLongExtra(ActionService.EXTRA_COUNTER, 0);
		double distance = intent.getDoubleExtra(ActionService.EXTRA_DISTANCE, 0);
		double ecopoint = intent.getDoubleExtra(ActionService.EXTRA_ECOPOINT, 0);
		int actionType = intent.getIntExtra(ActionService.EXTRA_TYPE, 0);

		// The first second shows the thinking label, and the switch below replaces it once a known
		// type arrives. After 20 seconds the welcome text gives way to the ecopoint; from 2 to 20
		// nothing changes here.
		if (counter == 1) {
			actionTypeTextView.setText(getResources().getString(
					R.string.msg_thinking));
		} else if (counter > 20) {
			welcomeTextView.setVisibility(View.GONE);
			ecopointTextView.setVisibility(View.VISIBLE);
		}

		timeTextView.setText(convertSecound2HourString(counter));

		// Distance is in metres. From 1000 up it is rounded to whole km, so 1499 shows "1 km" and
		// 1500 shows "2 km"; below that it shows one decimal, so 12.34 shows "12.3 m", with the
		// default locale's separator.
		if (distance >= 1000) {
			distanceTextView.setText(Math.round(distance / 1000) + " km");
		} else {
			distanceTextView.setText(String.format("%.1f m", distance));
		}

		// The cast truncates, so 9.9 shows "9".
		ecopointTextView.setText(String.valueOf((int) ecopoint));

		// Stop any animation that not belong to this action type
		if (objectAnimationImageView.getBackground() != null
				&& ((AnimationDrawable) objectAnimationImageView
						.getBackground()).isRunning()) {
			((AnimationDrawable) objectAnimationImageView.getBackground())
					.stop();
		}

		// Color is reset to green each update so only non-eco driving leaves it red.
		ecopointTextView.setTextColor(getResources().getColor(
				R.color.default_green));
		// Set object animation according to the action type
		switch (actionType) {
		// Each case sets a fresh AnimationDrawable background and starts it. A type that matches
		// no case keeps the old, now stopped, background and the previous label.
		case ActionService.ACTION_TYPE_WALKING:
			actionTypeTextView.setText("Walking...");
			objectAnimationImageView
					.setBackgroundResource(R.drawable.anim_walking);
			((AnimationDrawable) objectAnimationImageView.getBackground()).start();
			break;
		case ActionService.ACTION_TYPE_RUNNING:
			actionTypeTextView.setText("Running...");
			objectAnimationImageView
					.setBackgroundResource(R.drawable.anim_running);
			((AnimationDrawable) objectAnimationImageView.getBackground()).start();
			break;
		case ActionService.ACTION_TYPE_BICYCLING:
			actionTypeTextView.setText("Bicyling...");
			objectAnimationImageView
					.setBackgroundResource(R.drawable.anim_bicycling);
			((AnimationDrawable) objectAnimationImageView.getBackground()).start();
			break;
		case ActionService.ACTION_TYPE_DRIVING_ECO:
			actionTypeTextView.setText("Driving...");
			objectAnimationImageView
					.setBackgroundResource(R.drawable.anim_driving);
			((AnimationDrawable) objectAnimationImageView.getBackground()).start();
			break;
		// Non-eco driving shows the same label as eco driving but with a red ecopoint and the
		// non-eco animation.
		case ActionService.ACTION_TYPE_DRIVING_NONECO:
			actionTypeTextView.setText("Driving...");
			ecopointTextView.setTextColor(getResources().getColor(
					R.color.default_red));
			objectAnimationImageView
					.setBackgroundResource(R.drawable.anim_driving_noneco);
			((AnimationDrawable) objectAnimationImageView.getBackground()).start();
			break;
		}

	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any IllegalStateException from the updates is caught and ignored, so that broadcast
			// leaves the screen as it was.
			try {
				if (intent.getAction().equals(
						ActionService.BROADCAST_ACTION)) {
					updateUI(intent);
				} else if (intent.getAction().equals(
						ActionService.BROADCAST_GPS_UPDATE)) {
					updateGPS(intent);
				}
			} catch (IllegalStateException e) {
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The pan repeats without end; its listener is removed first, since cancelling ends it and
		// onAnimationEnd would start the next one.
		if (bgCurrentAnimator != null) {
			bgCurrentAnimator.removeAllListeners();
			bgCurrentAnimator.cancel();
		}
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Only a view whose id equals this constant opens the confirmation; other clicks do
		// nothing.
		case R.drawable.bt_stop:
			confirmStopDialog();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly; it goes through the same confirmation as stop.
		confirmStopDialog();
	}

	private void confirmStopDialog() {
		new AlertDialog.Builder(this, R.style.Theme_Dialog)
				.setTitle(R.string.app_name)
				.setMessage(getString(R.string.msg_confirm_stop))
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The service is stopped before the result screen opens. This
								// activity is not finished here, and Cancel only dismisses the
								// dialog.
								stopService(serviceIntent);

								startActivity(new Intent(ActionActivity.this,
										ResultActivity.class));
							}
						}).setNegativeButton(R.string.btn_cancel, null)
				.show();
	}

	/**
	 * For right-to-left, the target shifts the image until its right edge meets the view's: a 2000
	 * px scaled image in a 720 px view with left 0 pans from 0 to -1280. The other direction pans
	 * back to 0.
	 */
	private void animate() {
		// Called before any frame runs, so the rect reflects only the scale set in onCreate.
		updateDisplayRect();
		if (bgDirection == RightToLeft) {
			animate(bgDisplayRect.left,
					bgDisplayRect.left
							- (bgDisplayRect.right - bgAnimationImageView
									.getWidth()));
		} else {
			animate(bgDisplayRect.left, 0);
		}
	}

	private void animate(float left, float right) {

		// Repeats without end, so onAnimationEnd and the chained animate() only run if the
		// animator is ended from elsewhere; onDestroy cancels it.
		bgCurrentAnimator = ValueAnimator.ofFloat(left, right);
		bgCurrentAnimator.setRepeatCount(ValueAnimator.INFINITE);
		bgCurrentAnimator.setRepeatMode(ValueAnimator.RESTART);
		bgCurrentAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// The matrix is rebuilt from scratch (reset, scale, then translate) so
						// translations do not add up across frames.
						float value = ((Float) (animation.getAnimatedValue()))
								.floatValue();
						bgMatrix.reset();
						bgMatrix.postScale(bgScaleFactor, bgScaleFactor);
						bgMatrix.postTranslate(value, 0.0f);
						bgAnimationImageView.setImageMatrix(bgMatrix);
					}
				});

		bgCurrentAnimator.setDuration(DURATION);

		bgCurrentAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animate();
			}
		});

		bgCurrentAnimator.start();

	}

	private void updateDisplayRect() {
		// The drawable's intrinsic bounds are mapped through the current matrix to get where the
		// image sits in the view.
		bgDisplayRect.set(0, 0, bgAnimationImageView.getDrawable()
				.getIntrinsicWidth(), bgAnimationImageView.getDrawable()
				.getIntrinsicHeight());
		bgMatrix.mapRect(bgDisplayRect);
	}

	// convert long type of seconds to a string representation of 00:00:00
	// format
	public static String convertSecound2HourString(long secound) {
		// Pads each field to at least two digits while hours may grow longer: 3725 gives
		// "01:02:05" and 360000 gives "100:00:00".
		return String.format("%02d:%02d:%02d", secound / 3600,
				(secound % 3600) / 60, (secound % 60));
	}

}
