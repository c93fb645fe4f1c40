package th.in.ecoshop.ecolife;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

import com.facebook.Session;

import th.in.ecoshop.ecolife.api.PointApi;
import th.in.ecoshop.ecolife.api.RegisterApi;
import th.in.ecoshop.ecolife.api.UserLoginApi;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Point;
import th.in.ecoshop.ecolife.domain.Register;
import th.in.ecoshop.ecolife.domain.Result;
import th.in.ecoshop.ecolife.domain.User;

/**
 * Runs the app under Robolectric against the backend stand-in, started once for all tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static BackendServer server;
	private static int users = 0;

	@Before
	public void startBackend() throws Exception {
		if (server == null) {
			server = new BackendServer(0);
			server.start();
		}
		System.setProperty("ecolife.server", server.getBaseUrl());
		for (String property : new String[] {"id", "first_name", "last_name", "email", "birthday", "gender"}) {
			System.clearProperty("facebook." + property);
		}
		// The Facebook stand-in keeps its session in a static, which outlives a test
		Session.setActiveSession(null);
		EcolifeApplication.setUser(RuntimeEnvironment.getApplication(), null);
		EcolifeApplication.badges = null;
		EcolifeApplication.point = null;
	}

	/** Runs the main looper until the condition holds; AsyncTasks and Picasso run on real threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The latest alert once it shows; a ProgressDialog, which is an AlertDialog too, does not count. */
	protected static AlertDialog alert() throws Exception {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static Intent waitForStarted(Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Presses a dialog button; the dialog hands the click to the main looper. */
	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	protected static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	protected static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	/** A dashboard tile's value and unit, e.g. "1.5 km". */
	protected static String tile(View parent, int id) {
		View tile = parent.findViewById(id);
		return text(tile, R.id.dashboard_component_text) + " " + text(tile, R.id.dashboard_component_unit);
	}

	protected static String tile(Activity activity, int id) {
		return tile(activity.getWindow().getDecorView(), id);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Registers a new email user on the backend and returns the login reply. */
	protected static Result newUser(String facebookId) throws Exception {
		Register register = new Register();
		register.setFirstname("Test");
		register.setLastname("User" + (++users));
		register.setEmail("user" + users + "_" + System.nanoTime() + "@example.com");
		register.setPassword("secret");
		register.setPassword2("secret");
		register.setGender("Male");
		register.setBirthday("1990-3-5");
		register.setWeight("70");
		register.setHeight("175");
		register.setFacebook(facebookId);
		Result registered = facebookId == null ? RegisterApi.excuteManual(register) : RegisterApi.excuteFb(register);
		if (!"true".equals(registered.getSuccess())) {
			fail(String.valueOf(registered.getError()));
		}
		return UserLoginApi.excute(register);
	}

	/** Saves a trip and keeps the reply's profile, as the result screen does. */
	protected static Result earn(User user, String... totals) throws Exception {
		String[] t = Arrays.copyOf(totals, 6);
		Point trip = new Point();
		trip.setUserId(user.getId());
		trip.setEcopoint(t[0]);
		trip.setDistance(t[1]);
		trip.setTime(t[2]);
		trip.setBurn(t[3]);
		trip.setSaveCo2(t[4]);
		trip.setTree(t[5]);
		Result saved = PointApi.excute(trip);
		EcolifeApplication.setUser(RuntimeEnvironment.getApplication(), saved.getProfile());
		return saved;
	}

	/** Signs a new user in as the screens do after a login, and returns it. */
	protected static User signIn() throws Exception {
		Result result = newUser(null);
		new Constant(RuntimeEnvironment.getApplication()).setData(result.staticdata);
		EcolifeApplication.setUser(RuntimeEnvironment.getApplication(), result.getUser());
		return result.getUser();
	}

	protected static <T extends Activity> T start(Class<T> activityClass) {
		return Robolectric.buildActivity(activityClass).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
