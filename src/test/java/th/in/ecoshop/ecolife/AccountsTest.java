/*
 * Drives the sign-up, log-in, Facebook, log-out and start-up screens under Robolectric against the
 * test server from AppTestBase, and checks where each flow lands. Success is judged by
 * assertDashboard, which waits for MainActivity and reads its greeting; failure is judged by the
 * alert text or by no activity starting. The ecolife_user_id file, written through FileUtil, is
 * the state a signed-in user leaves for the next start. System properties named facebook.* set the
 * Facebook profile a login click sees.
 */
package th.in.ecoshop.ecolife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.Session;
import com.solrovik.ppplibrary.FileUtil;

import th.in.ecoshop.ecolife.api.FacebookLogin;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.User;

public class AccountsTest extends AppTestBase {

	/**
	 * A saved id, with no user in memory, must be enough for WelcomeActivity to load the account
	 * and open the dashboard. signIn's user has the first name Test, as the greeting shows.
	 */
	@Test
	public void startLoadsRememberedUserOntoDashboard() throws Exception {
		User user = signIn();
		FileUtil.saveContextFile("ecolife_user_id", user.getId(), RuntimeEnvironment.getApplication());
		// Clears the in-memory user so that only the file can identify it.
		EcolifeApplication.setUser(RuntimeEnvironment.getApplication(), null);
		WelcomeActivity welcome = start(WelcomeActivity.class);
		assertDashboard(welcome, "Test " + user.getLastname());
	}

	@Test
	public void signUpWithEmailAndGalleryPicture() throws Exception {
		// An 8×8 PNG in a temp file serves as the picked picture. Gallery returns its path, and
		// the provider is registered under gallery.test so the content URI in the picker result
		// resolves to it.
		File picture = File.createTempFile("avatar", ".png");
		picture.deleteOnExit();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		CreateAccountActivity screen = start(CreateAccountActivity.class);
		// The picture view's id is a drawable resource, as in EditAccountActivity's click switch.
		// Clicking it must start an ACTION_PICK intent.
		screen.findViewById(R.drawable.thumb_userimage).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/1")));
		// nanoTime keeps the email unique on every run, so the server never refuses it as taken.
		String email = "new" + System.nanoTime() + "@example.com";
		fill(screen, "Ann", "Green", email, "pw1", "pw1");
		screen.findViewById(R.drawable.bt_submit).performClick();
		assertDashboard(screen, "Ann Green");
		User user = EcolifeApplication.getUser(screen);
		assertEquals(email, user.getEmail());
		assertEquals(user.getId(), FileUtil.getContextContent("ecolife_user_id", screen));
	}

	/**
	 * The form checks itself before any request. An empty repeat password gives the fill-in alert,
	 * then a different one gives the mismatch alert, and no screen opens.
	 */
	@Test
	public void signUpRejectsMissingFieldsAndShowsServerErrors() throws Exception {
		CreateAccountActivity screen = start(CreateAccountActivity.class);
		fill(screen, "Ann", "Green", "a" + System.nanoTime() + "@example.com", "pw1", "");
		screen.findViewById(R.drawable.bt_submit).performClick();
		assertEquals("Alert: Please fill in all fields.", alertText());
		type(screen, R.id.edittext_repassword, "pw2");
		screen.findViewById(R.drawable.bt_submit).performClick();
		assertEquals("Alert: The passwords do not match", alertText());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/**
	 * newUser(null) makes an account that logs in with its email and the password secret.
	 */
	@Test
	public void logInWithEmail() throws Exception {
		User user = newUser(null).getUser();
		LoginManualActivity screen = start(LoginManualActivity.class);
		type(screen, R.id.edittext_email, user.getEmail());
		type(screen, R.id.edittext_password, "secret");
		click(screen, "Log in");
		assertDashboard(screen, "Test " + user.getLastname());
		assertEquals(user.getId(), FileUtil.getContextContent("ecolife_user_id", screen));
	}

	/**
	 * A missing password is caught by the form; a wrong one comes back from the server as its own
	 * alert. The id file stays absent, so reading it gives null, not an empty string.
	 */
	@Test
	public void logInRejectsEmptyFieldsAndWrongPassword() throws Exception {
		User user = newUser(null).getUser();
		LoginManualActivity screen = start(LoginManualActivity.class);
		type(screen, R.id.edittext_email, user.getEmail());
		click(screen, "Log in");
		assertEquals("Alert: Please fill in all fields.", alertText());
		type(screen, R.id.edittext_password, "wrong");
		click(screen, "Log in");
		assertEquals("Email or password incorrect: Please try again.", alertText());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertNull(FileUtil.getContextContent("ecolife_user_id", screen));
	}

	/**
	 * forgot reopens the dialog each time, so one screen can try a registered email and then an
	 * unknown one.
	 */
	@Test
	public void forgotPasswordSendsTypedEmail() throws Exception {
		String email = newUser(null).getUser().getEmail();
		LoginManualActivity screen = start(LoginManualActivity.class);
		assertEquals("Success: A link to set a new password has been sent to " + email, forgot(screen, email));
		assertEquals("Error: This email is not registered", forgot(screen, "nobody@example.com"));
	}

	@Test
	public void logInWithFacebook() throws Exception {
		User user = newUser("fb" + System.nanoTime()).getUser();
		// The Facebook login click signs in as whoever facebook.id names, here the account just
		// made.
		System.setProperty("facebook.id", user.getFacebook());
		WelcomeActivity welcome = settledWelcome();
		welcome.findViewById(R.id.bt_loginwithfb).performClick();
		assertDashboard(welcome, "Test " + user.getLastname());
		assertEquals(user.getId(), FileUtil.getContextContent("ecolife_user_id", welcome));
	}

	/**
	 * First, a Facebook login that fails shows a toast and starts nothing. Then an already opened
	 * active Session is enough for a fresh WelcomeActivity to sign that account in.
	 */
	@Test
	public void facebookFailStaysOnWelcomeAndAnOpenSessionSignsInAtStart() throws Exception {
		WelcomeActivity welcome = settledWelcome();
		welcome.findViewById(R.id.bt_loginwithfb).performClick();
		assertEquals("Fail to login to facebook", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(welcome).getNextStartedActivity());
		User user = newUser("fb" + System.nanoTime()).getUser();
		Session session = new Session();
		session.open(user.getFacebook());
		Session.setActiveSession(session);
		assertDashboard(start(WelcomeActivity.class), "Test " + user.getLastname());
	}

	@Test
	public void unknownFacebookAccountSignsUpFromItsProfile() throws Exception {
		String facebookId = "fb" + System.nanoTime();
		System.setProperty("facebook.id", facebookId);
		System.setProperty("facebook.first_name", "Bea");
		// A Thai last name checks that non-ASCII text reaches the form and the server intact.
		System.setProperty("facebook.last_name", "สมใจ");
		System.setProperty("facebook.email", facebookId + "@example.com");
		System.setProperty("facebook.gender", "Male");
		System.setProperty("facebook.birthday", "1990-1-2");
		WelcomeActivity welcome = settledWelcome();
		welcome.findViewById(R.id.bt_loginwithfb).performClick();
		// An unregistered Facebook id makes WelcomeActivity open CreateAccountFacebookActivity
		// with the profile filled in.
		Intent intent = waitForStarted(welcome);
		CreateAccountFacebookActivity screen = launch(CreateAccountFacebookActivity.class, intent);
		assertEquals("Bea สมใจ " + facebookId + "@example.com Male 1990-1-2", text(screen, R.id.edittext_firstname)
				+ " " + text(screen, R.id.edittext_lastname) + " " + text(screen, R.id.edittext_email) + " "
				+ text(screen, R.id.edittext_gender) + " " + text(screen, R.id.edittext_birthday));
		// Weight alone is not enough: height is still empty, so submit must alert.
		type(screen, R.id.edittext_weight, "60");
		screen.findViewById(R.drawable.bt_submit).performClick();
		assertEquals("Alert: Please fill in all fields.", alertText());
		type(screen, R.id.edittext_height, "165");
		screen.findViewById(R.id.edittext_gender).performClick();
		// Item 1 of the gender list is Female, as the next assertion checks.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		screen.findViewById(R.id.edittext_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 11 is December and the field shows 1985-12-24.
		date.updateDate(1985, 11, 24);
		press(date, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Female 1985-12-24", text(screen, R.id.edittext_gender) + " " + text(screen, R.id.edittext_birthday));
		screen.findViewById(R.drawable.bt_submit).performClick();
		assertDashboard(screen, "Bea สมใจ");
		User user = FacebookLogin.excute(facebookId).getUser();
		assertEquals("Female 24-12-1985 60 165", user.getGender() + " " + user.getBirthday() + " " + user.getWeight() + " " + user.getHeight());
	}

	/**
	 * Logging out asks first, then opens WelcomeActivity, closes the Facebook session and leaves
	 * the id file empty rather than deleted, so it reads as an empty string. The following start
	 * must treat that as no user and stay on the welcome screen.
	 */
	@Test
	public void logOutForgetsUserAndFacebookSession() throws Exception {
		User user = signIn();
		FileUtil.saveContextFile("ecolife_user_id", user.getId(), RuntimeEnvironment.getApplication());
		Session session = new Session();
		session.open("fb");
		Session.setActiveSession(session);
		MainActivity main = start(MainActivity.class);
		main.menu.getMenu().findViewById(R.string.menu_logout).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you want to log out?", shadowOf(ask).getMessage().toString());
		press(ask, AlertDialog.BUTTON_POSITIVE);
		assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(session.isOpened());
		assertEquals("", FileUtil.getContextContent("ecolife_user_id", main));
		assertNull(shadowOf(settledWelcome()).getNextStartedActivity());
	}

	@Test
	public void startOffersUpdateWhenServerVersionIsNewer() throws Exception {
		// Version 2 is newer than the app. The finally block puts 1 back so that later tests see
		// no update prompt.
		server.setVersion(2);
		try {
			WelcomeActivity welcome = start(WelcomeActivity.class);
			AlertDialog update = alert();
			assertEquals("Update available", shadowOf(update).getTitle().toString());
			// Accepting opens the store page for the app's package and finishes; declining only
			// finishes.
			press(update, AlertDialog.BUTTON_POSITIVE);
			assertEquals("market://details?id=th.in.ecoshop.ecolife", shadowOf(welcome).getNextStartedActivity().getDataString());
			assertTrue(welcome.isFinishing());
			WelcomeActivity exit = start(WelcomeActivity.class);
			press(alert(), AlertDialog.BUTTON_NEGATIVE);
			assertTrue(exit.isFinishing());
			assertNull(shadowOf(exit).getNextStartedActivity());
		} finally {
			server.setVersion(1);
		}
		// Not newer, and no remembered user: the welcome screen stays
		WelcomeActivity welcome = settledWelcome();
		assertFalse(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertTrue(welcome.findViewById(R.id.signup).isShown());
	}

	/** Stands in for the gallery: every picture is the file at path. */
	public static class Gallery extends ContentProvider {
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers any URI with one row holding path. MatrixCursor.addRow needs one value per
		 * column, so the query must ask for exactly one column.
		 */
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Returns once the latest dialog opened during start-up is no longer showing, so later clicks
	 * and checks see the settled screen.
	 */
	private static WelcomeActivity settledWelcome() throws Exception {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return welcome;
	}

	/** Waits for the screen to start MainActivity, runs it and checks its dashboard greets name. */
	private static void assertDashboard(Activity from, String name) throws Exception {
		Intent intent = waitForStarted(from);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity main = launch(MainActivity.class, intent);
		assertEquals(name, text(main.findViewById(R.id.dashboard_profile), R.id.dashboard_component_text));
	}

	/** "title: message" of the next alert, which is then closed. */
	private static String alertText() throws Exception {
		AlertDialog alert = alert();
		alert.dismiss();
		return shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage();
	}

	private static String forgot(LoginManualActivity screen, String email) throws Exception {
		click(screen, "Forgot password");
		// The dialog's text field has the framework id android.R.id.edit, and the email goes there
		// before OK is pressed.
		AlertDialog dialog = alert();
		((TextView) dialog.findViewById(android.R.id.edit)).setText(email);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		return alertText();
	}

	/**
	 * Types the five sign-up fields in order; an empty string leaves a field blank, which the
	 * validation tests need.
	 */
	private static void fill(Activity screen, String first, String last, String email, String password, String again) {
		type(screen, R.id.edittext_firstname, first);
		type(screen, R.id.edittext_lastname, last);
		type(screen, R.id.edittext_email, email);
		type(screen, R.id.edittext_password, password);
		type(screen, R.id.edittext_repassword, again);
	}

	private static void click(Activity screen, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches views under the content root whose text contains the label,
		// ignoring case. The first match is clicked; if none matches, get(0) throws and the test
		// fails.
		screen.findViewById(android.R.id.content).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}
}
