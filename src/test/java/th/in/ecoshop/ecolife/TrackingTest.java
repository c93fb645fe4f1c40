/*
 * Runs tracking sessions through the dashboard, the tracking screen and the tracking service with
 * simulated GPS fixes on Robolectric's looper clock. startTracking must run first in each session:
 * it signs in, enables GPS, presses Start, builds the tracking activity and the service it asked
 * for, and stores them in the fields the helpers share. move feeds one fix per simulated second
 * and advances the clock, so elapsed time, distance and speed streaks all follow simulated
 * seconds. result ends a session with the stop button and stopDialog handles the service stopping
 * itself, and the last tests check the result screen's units and sharing.
 */
package th.in.ecoshop.ecolife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import th.in.ecoshop.ecolife.api.LoadUserApi;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Point;
import th.in.ecoshop.ecolife.domain.User;
import th.in.ecoshop.ecolife.service.ActionService;
import th.in.ecoshop.ecolife.service.ServiceDialog;

/** The service and the tracking screen read System.currentTimeMillis, which instrumenting them ties to the looper clock. */
@Config(instrumentedPackages = {"th.in.ecoshop.ecolife.service.ActionService", "th.in.ecoshop.ecolife.ActionActivity"})
public class TrackingTest extends AppTestBase {

	// Used for system services and for checking the services, activities and broadcasts the app
	// starts.
	private final Application app = RuntimeEnvironment.getApplication();
	private LocationManager gps;
	// Kept so a test can drive the tracking screen's lifecycle down to destroy.
	private ActivityController<ActionActivity> tracking;
	private ActionActivity screen;
	// All four session fields are null until startTracking runs and are replaced by each later
	// call.
	private ServiceController<ActionService> service;

	/** Frames run at their vsync time, so the tracking screen's endless background pan advances with the clock. */
	@Before
	public void pauseFrames() {
		// With frames paused, frame callbacks run only when the looper clock reaches their time,
		// so tick moves the animation forward.
		ShadowChoreographer.setPaused(true);
	}

	/** Signs in, presses Start on the dashboard, and runs the service the tracking screen starts. */
	private void startTracking() throws Exception {
		signIn();
		gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before the dashboard starts, so the session starts with GPS on.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.drawable.bt_start).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActionActivity.class.getName(), next.getComponent().getClassName());
		tracking = Robolectric.buildActivity(ActionActivity.class, next).setup();
		screen = tracking.get();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ActionService.class.getName(), started.getComponent().getClassName());
		// Robolectric doesn't run a started service by itself, so it is built from the recorded
		// intent with flags 0 and start id 1.
		service = Robolectric.buildService(ActionService.class, started).create().startCommand(0, 1);
	}

	/** One fix a second at speed (m/s) and accuracy (m), each followed by the service's tick. */
	private void move(double speed, float accuracy, int seconds) {
		// The loop ends early once the service stops itself, so later fixes never reach a stopped
		// service.
		for (int i = 0; i < seconds && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			// Every fix has the same position, so any distance the screen shows comes from the
			// reported speed, not from moving between coordinates.
			fix.setLatitude(13.75);
			fix.setLongitude(100.5);
			fix.setSpeed((float) speed);
			fix.setAccuracy(accuracy);
			// Both timestamps follow the looper clock, so fix ages match the service's view of
			// time.
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(gps).simulateLocation(fix);
			// One second per fix drives the service's tick once for each fix.
			tick(1000);
		}
		// The extra 50 ms delivers messages posted by the last tick.
		tick(50);
	}

	/** Runs the main looper for millis in short steps: a pending layout pass holds later messages back to the next frame. */
	private static void tick(int millis) {
		// Splits the time into 100 ms steps; 250 ms runs as 100, 100 and 50.
		for (int done = 0; done < millis; done += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - done)));
		}
	}

	private String text(int id) {
		return text(screen, id);
	}

	private int[] bars() {
		int[] ids = {R.id.gps_status_1, R.id.gps_status_2, R.id.gps_status_3, R.id.gps_status_4};
		int[] bars = new int[4];
		for (int i = 0; i < 4; i++) {
			// Each bar is identified by the drawable resource its image was created from.
			bars[i] = shadowOf(((ImageView) screen.findViewById(ids[i])).getDrawable()).getCreatedFromResId();
		}
		return bars;
	}

	/** Presses OK on a dialog; its click arrives through the main looper. */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The 50 ms tick delivers the button's click to its listener.
		tick(50);
	}

	/** The stop dialog the service opened after stopping itself; returns it shown. */
	private AlertDialog stopDialog() throws Exception {
		// Only valid after the service has stopped itself; destroying it must then start
		// ServiceDialog, whose alert is returned.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ServiceDialog.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(ServiceDialog.class, next).setup();
		return alert();
	}

	/** Stops a session with the stop button and opens its result. */
	private ResultActivity result() throws Exception {
		screen.findViewById(R.drawable.bt_stop).performClick();
		ok(alert());
		// Robolectric leaves the stopped service alive, so it is destroyed here before the result
		// screen is expected.
		service.destroy();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
		return launch(ResultActivity.class, next);
	}

	@Test
	public void trackingWalkCountsTimeDistanceAndPoints() throws Exception {
		startTracking();
		float[] pan = new float[9], later = new float[9];
		ImageView bg = (ImageView) screen.findViewById(R.id.animation_bg);
		move(1.5, 5, 1);
		bg.getImageMatrix().getValues(pan);
		move(1.5, 5, 20);
		bg.getImageMatrix().getValues(later);
		// A Y scale above 1 means the background is zoomed, and a changed X translation between
		// the 1 s and 21 s readings shows the pan follows the clock.
		assertTrue(pan[Matrix.MSCALE_Y] > 1 && pan[Matrix.MTRANS_X] != later[Matrix.MTRANS_X]);
		assertEquals("00:00:21", text(R.id.action_time));
		// Still classifying at 21 s, no distance is counted; between 21 s and 41 s, 20 s at 1.5
		// m/s gives the 30.0 m shown next.
		assertEquals("0.0 m", text(R.id.action_distance));
		assertEquals(app.getString(R.string.msg_thinking), text(R.id.action_type));
		move(1.5, 5, 20);
		assertEquals("00:00:41", text(R.id.action_time));
		assertEquals("Walking...", text(R.id.action_type));
		assertEquals("30.0 m", text(R.id.action_distance));
		assertEquals(R.drawable.anim_walking, shadowOf(screen.findViewById(R.id.animation_object).getBackground()).getCreatedFromResId());
		assertTrue(screen.findViewById(R.id.action_ecopoint).isShown());
		Point point = EcolifeApplication.point;
		// Point fields are strings, and walking is stored as activity "1".
		assertEquals("1", point.getActivity());
		assertEquals("30", point.getDistance());
		assertTrue(Integer.parseInt(point.getEcopoint()) > 0);
		assertTrue(Integer.parseInt(point.getBurn()) > 0);
		assertEquals(text(R.id.action_ecopoint), point.getEcopoint());
		// Takes the last update the service broadcast.
		Intent update = shadowOf(app).getBroadcastIntents().stream().filter(i -> ActionService.BROADCAST_ACTION.equals(i.getAction())).reduce((a, b) -> b).get();
		assertEquals(15.0, update.getDoubleExtra(ActionService.EXTRA_WALKING_COUNTER, 0), 0);
		tracking.pause().stop().destroy();
		// Destroying the screen must leave its private background animator stopped.
		assertFalse(((ValueAnimator) ReflectionHelpers.getField(screen, "bgCurrentAnimator")).isRunning());
	}

	@Test
	public void stopAsksThenStopsTheServiceAndOpensTheResult() throws Exception {
		startTracking();
		move(1.5, 5, 25);
		screen.onBackPressed();
		AlertDialog ask = alert();
		assertEquals(app.getString(R.string.msg_confirm_stop), shadowOf(ask).getMessage().toString());
		// Cancelling keeps tracking: no service is stopped and no screen opened.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		tick(50);
		assertNull(shadowOf(app).getNextStoppedService());
		assertNull(shadowOf(screen).getNextStartedActivity());
		ResultActivity result = result();
		assertEquals(ActionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("6 m", tile(result, R.id.dashboard_distance));
	}

	@Test
	public void travelChoiceAfterDrivingSetsTheChosenMode() throws Exception {
		startTracking();
		move(15, 5, 31);
		assertEquals("Driving...", text(R.id.action_type));
		// Ten slow fixes after driving don't ask yet; the eleventh starts ServiceDialog with the
		// travel-choice type.
		move(1.5, 5, 10);
		assertNull(shadowOf(app).getNextStartedActivity());
		move(1.5, 5, 1);
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(ServiceDialog.class.getName(), ask.getComponent().getClassName());
		assertEquals(ServiceDialog.TYPE_TRAVELCHOICE, ask.getIntExtra("type", 0));
		// ShadowMediaPlayer needs media info for a data source before playing it, so the
		// notification sound is given a 500 ms length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.noti),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		ServiceDialog dialog = launch(ServiceDialog.class, ask);
		DialogFragment choice = (DialogFragment) dialog.getSupportFragmentManager().findFragmentByTag("travel_selection");
		// Choosing bike closes the dialog, and the next fix switches the session to mode "2".
		choice.getDialog().findViewById(R.id.bt_bike).performClick();
		assertTrue(dialog.isFinishing());
		move(1.5, 5, 1);
		assertEquals("Bicyling...", text(R.id.action_type));
		assertEquals("2", EcolifeApplication.point.getActivity());
	}

	@Test
	public void resultShowsTheSessionPostsItAndTheDashboardShowsTotalsAndBadges() throws Exception {
		startTracking();
		move(8, 5, 101);
		ResultActivity result = result();
		assertEquals("640 m", tile(result, R.id.dashboard_distance));
		int time = Integer.parseInt(EcolifeApplication.point.getTime());
		assertTrue(time >= 100);
		// Under an hour time shows as minutes and seconds; 101 s gives "01:41 min".
		assertEquals(String.format("%02d:%02d min", time / 60, time % 60), tile(result, R.id.dashboard_time));
		assertEquals("0 kcal", tile(result, R.id.dashboard_calories));
		assertEquals(EcolifeApplication.point.getSaveCo2() + " g", tile(result, R.id.dashboard_saveco2));
		assertEquals("1 trees", tile(result, R.id.dashboard_tree));
		assertEquals(EcolifeApplication.point.getEcopoint(), text(result, R.id.ecopoint_value));
		// The session is posted asynchronously, so the test waits for the stored user's total
		// before reading the server's copy.
		waitFor(() -> "640".equals(EcolifeApplication.getUser(app).getTotalDistance()));
		User held = LoadUserApi.excute(EcolifeApplication.getUser(app).getId()).getUser();
		assertEquals("640", held.getTotalDistance());
		assertEquals(EcolifeApplication.point.getEcopoint(), held.getEcopoint());
		result.findViewById(R.id.bt_ok).performClick();
		Intent home = shadowOf(result).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// OK returns to the dashboard with CLEAR_TOP and resets the session distance to "0".
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("0", EcolifeApplication.point.getDistance());
		MainActivity main = launch(MainActivity.class, home);
		assertEquals("640 m", tile(main, R.id.dashboard_distance));
		// The new total leads the dashboard to open a badge popup for "First Steps".
		Intent badge = shadowOf(main).getNextStartedActivity();
		assertEquals(PopupBadgeActivity.class.getName(), badge.getComponent().getClassName());
		assertEquals("First Steps", badge.getStringExtra("name"));
	}

	@Test
	public void shareSignsInLoadsTheImageAndPublishes() throws Exception {
		startTracking();
		move(8, 5, 3);
		ResultActivity result = result();
		// The property is set before the share button is pressed.
		System.setProperty("facebook.id", "fb-share-1");
		result.findViewById(R.id.bt_sharefb).performClick();
		AlertDialog done = alert();
		assertEquals("Share to Facebook success", shadowOf(done).getTitle().toString());
	}

	@Test
	public void redeemListOpensFromTheResultAndComesBack() throws Exception {
		startTracking();
		move(8, 5, 3);
		ResultActivity result = result();
		result.findViewById(R.id.bt_redeemlist).performClick();
		// The list is opened for a result, and a cancelled result leaves the result screen open.
		ShadowActivity.IntentForResult open = shadowOf(result).getNextStartedActivityForResult();
		assertEquals(RedeemListActivity.class.getName(), open.intent.getComponent().getClassName());
		RedeemListActivity list = launch(RedeemListActivity.class, open.intent);
		waitFor(() -> ((ListView) list.findViewById(android.R.id.list)).getCount() > 0);
		list.getActionBar().getCustomView().performClick();
		assertTrue(list.isFinishing());
		shadowOf(result).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
		assertFalse(result.isFinishing());
	}

	@Test
	public void gpsBarsFollowTheFixAccuracyAndClearWhenFixesStop() throws Exception {
		startTracking();
		int g = R.drawable.gps_green, y = R.drawable.gps_yellow, r = R.drawable.gps_red, w = R.drawable.gps_white;
		// Accuracy 5 m lights four green bars, 30 m three green, 100 m two yellow, 500 m one red.
		move(0, 5, 1);
		assertArrayEquals(new int[] {g, g, g, g}, bars());
		move(0, 30, 1);
		assertArrayEquals(new int[] {g, g, g, w}, bars());
		move(0, 100, 1);
		assertArrayEquals(new int[] {y, y, w, w}, bars());
		move(0, 500, 1);
		assertArrayEquals(new int[] {r, w, w, w}, bars());
		// Seven seconds without fixes clears every bar to white.
		tick(7000);
		assertArrayEquals(new int[] {w, w, w, w}, bars());
	}

	@Test
	public void speedsClassifyOnlyAfterTheirStreaks() throws Exception {
		startTracking();
		// 31 fixes at 3.5 m/s still show thinking; the 32nd classifies running, stored as "1" like
		// walking.
		move(3.5, 5, 31);
		assertEquals(app.getString(R.string.msg_thinking), text(R.id.action_type));
		move(3.5, 5, 1);
		assertEquals("Running...", text(R.id.action_type));
		assertEquals("1", EcolifeApplication.point.getActivity());
		// At 6 m/s bicycling needs eleven fixes in a row, and at 12 m/s driving needs ten.
		move(6, 5, 10);
		assertEquals("Running...", text(R.id.action_type));
		move(6, 5, 1);
		assertEquals("Bicyling...", text(R.id.action_type));
		assertEquals("2", EcolifeApplication.point.getActivity());
		move(12, 5, 9);
		assertEquals("Bicyling...", text(R.id.action_type));
		move(12, 5, 1);
		assertEquals("Driving...", text(R.id.action_type));
		assertEquals("3", EcolifeApplication.point.getActivity());
		assertEquals("224.5 m", text(R.id.action_distance));
	}

	@Test
	public void tooFastSoundsTheAlarmAndStopsAfterTenFixesInARow() throws Exception {
		startTracking();
		// At 25 m/s the session shows driving, turns the points text red and plays the alarm
		// through the service's private sound pool.
		move(25, 5, 36);
		assertEquals("Driving...", text(R.id.action_type));
		assertEquals(app.getColor(R.color.default_red), ((TextView) screen.findViewById(R.id.action_ecopoint)).getCurrentTextColor());
		SoundPool sounds = ReflectionHelpers.getField(service.get(), "soundPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.alarm));
		// One fix at 15 m/s breaks the fast streak; nine more fast fixes leave the service running
		// and the next two reach the stop.
		move(15, 5, 1);
		move(25, 5, 9);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		move(25, 5, 2);
		AlertDialog stop = stopDialog();
		assertEquals("You drive too fast!\nTry again later.", shadowOf(stop).getMessage().toString());
		ok(stop);
		assertEquals(ResultActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stopsWithoutFixesOrMovement() throws Exception {
		startTracking();
		// 120 s with no fixes keeps the service running; one more second stops it with the
		// cannot-locate message.
		tick(120000);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		tick(1000);
		AlertDialog stop = stopDialog();
		assertEquals("Sorry, Cannot locate your location. Please try again later.", shadowOf(stop).getMessage().toString());
		ok(stop);
		assertEquals(ResultActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Each new session reassigns the shared fields.
		startTracking();
		// 121 stationary fixes keep running; the 122nd stops the session with the stop message.
		move(0, 5, 121);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		move(0, 5, 1);
		assertEquals(app.getString(R.string.msg_stop), shadowOf(stopDialog()).getMessage().toString());

		startTracking();
		// Fixes that begin and then cease for 22 s give the unstable-GPS message.
		move(1.5, 5, 25);
		tick(22000);
		assertEquals("Sorry, your GPS is unstable. Please try again later.", shadowOf(stopDialog()).getMessage().toString());
	}

	@Test
	public void resultSwitchesToKilometresAndHoursAtTheirBoundaries() throws Exception {
		signIn();
		// Each case is distance, seconds, then expected tiles: 999 m and 3599 s stay metres and
		// "59:59 min", while 1000 and 3600 switch to "1 km" and "01:00 hr".
		String[][] cases = {{"999", "3599", "999 m", "59:59 min"}, {"1000", "3600", "1 km", "01:00 hr"}};
		for (String[] c : cases) {
			// ResultActivity reads the static point, so each case sets a fresh one first.
			EcolifeApplication.point = new Point();
			EcolifeApplication.point.setDistance(c[0]);
			EcolifeApplication.point.setTime(c[1]);
			ResultActivity result = start(ResultActivity.class);
			assertEquals(c[2], tile(result, R.id.dashboard_distance));
			assertEquals(c[3], tile(result, R.id.dashboard_time));
			// Each result screen's dialog must close before the next case starts.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void resultWithoutDistancePostsNothingAndFailedShareShowsWhy() throws Exception {
		startTracking();
		move(1.5, 5, 5);
		ResultActivity result = result();
		assertEquals("0 m", tile(result, R.id.dashboard_distance));
		// A zero-distance session shows no progress dialog, so nothing is posted.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog));
		result.findViewById(R.id.bt_sharefb).performClick();
		// Without a facebook.id the share only creates a progress dialog that never shows.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		System.setProperty("facebook.id", "fb-share-2");
		// With an id set but the server unreachable, the share ends in the failure message.
		System.setProperty("ecolife.server", "http://127.0.0.1:1");
		result.findViewById(R.id.bt_sharefb).performClick();
		assertEquals("Could not share to facebook", shadowOf(alert()).getMessage().toString());
	}
}
