/*
 * Drives MainActivity and the screens it opens through Robolectric as a user would, with a freshly
 * registered user and real calls to the backend that AppTestBase starts. Tests sign in, build the
 * main screen, and reach sidebar screens through open, which taps the action bar's home view,
 * picks a menu entry and waits until a new fragment with a view sits in android.R.id.content.
 * Activities a screen starts are read from its shadow's queue and then built by hand from that
 * intent, and replies are handed back with receiveResult, because Robolectric does not run one
 * activity from another. Every wait goes through waitFor, since network and image loads finish on
 * other threads.
 */
package th.in.ecoshop.ecolife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import java.net.ServerSocket;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import th.in.ecoshop.ecolife.api.*;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Result;
import th.in.ecoshop.ecolife.domain.User;
import th.in.ecoshop.ecolife.service.ActionService;
import th.in.ecoshop.ecolife.sidebar.*;
import th.in.ecoshop.ecolife.sidebarfragment.*;
import th.in.ecoshop.ecolife.util.EcoUtil;

/** The main screen and its sidebar, run as a user does against the backend stand-in. */
public class MainScreenTest extends AppTestBase {

	@Test
	public void menuOpensEachScreenAndBackExitsOnSecondPress() throws Exception {
		signIn();
		MainActivity main = start(MainActivity.class);
		// Both views come from MainActivity's custom action bar view and its sidebar menu; tapping
		// the home view once shows the menu and tapping it again hides it.
		View title = bar(main, android.R.id.home), menu = main.menu.getMenu();
		title.performClick();
		assertTrue(menu.isShown());
		title.performClick();
		assertFalse(menu.isShown());
		// entries and screens are parallel arrays, so entry i must open a fragment of class
		// screens[i]; home comes last, which leaves the dashboard on screen for the right-button
		// check after the loop.
		int[] entries = {R.string.menu_user_profile, R.string.menu_rank, R.string.menu_badge, R.string.menu_member_card,
				R.string.menu_help, R.string.menu_home};
		Class<?>[] screens = {UserProfileFragment.class, RankFragment.class, BadgeFragment.class, MemberCardFragment.class,
				HelpFragment.class, DashboardFragment.class};
		for (int i = 0; i < entries.length; i++) {
			assertTrue(screens[i].isInstance(open(main, entries[i])));
			assertFalse(menu.isShown());
			if (!BaseSidebarFragment.class.isAssignableFrom(screens[i])) {
				// a screen without a right button ignores a tap on its place
				bar(main, R.id.action_right).performClick();
				// getNextStartedActivity also takes the intent off the queue, so null here means
				// the tap started nothing.
				assertNull(shadowOf(main).getNextStartedActivity());
			}
		}
		// the right button goes to the dashboard: the redeem list
		bar(main, R.id.action_right).performClick();
		// DashboardFragment is still shown from the last loop round, so this tap is the
		// dashboard's right button.
		assertEquals(".RedeemListActivity", started(main));

		// Exit takes two presses: the first only shows the toast and leaves the activity running.
		main.onBackPressed();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());

		// with the tracking service running, the tracking screen reopens
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		// setServices makes the ActivityManager list ActionService as running, so a second
		// MainActivity built afterwards is expected to start ActionActivity at once.
		running.service = new ComponentName(main, ActionService.class);
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		assertEquals(".ActionActivity", started(start(MainActivity.class)));
	}

	@Test
	public void dashboardShowsTotalsStartsTrackingAndPopsEachNewBadgeOnce() throws Exception {
		User user = signIn();
		// The controller is kept so pause and resume can be replayed later, which makes the
		// dashboard read the saved totals again.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View page = shown(main).getView();
		// The profile tile's unit is empty, so tile's joining space leaves a trailing blank after
		// the name.
		assertEquals(name(user) + " ", tile(page, R.id.dashboard_profile));
		assertEquals("0 m", tile(page, R.id.dashboard_distance));
		// the avatar is cropped round
		ImageView avatar = (ImageView) page.findViewById(R.id.dashboard_profile).findViewById(R.id.dashboard_component_icon);
		// centre returns 0 until a BitmapDrawable is set, so this waits for the avatar to load; a
		// corner pixel of 0 is fully transparent, which shows the corners were cut away.
		waitFor(() -> centre(avatar) == 0xff9e9e9e);
		assertEquals(0, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0));

		// a trip saved as the result screen does shows on return; each new badge pops up once
		EcoUtil.saveBadge(earn(user, "40", "1534", "5400", "250000", "1234", "3"));
		controller.pause().resume();
		int[] tiles = {R.id.dashboard_distance, R.id.dashboard_time, R.id.dashboard_calories, R.id.dashboard_saveco2, R.id.dashboard_tree};
		// earn's totals map to these tiles in order: 1534 shows as 1.5 km, 5400 as 1.5 hr, 250000
		// as 250 kcal, 1234 as 1.23 kg and 3 as 3 trees.
		String[] shows = {"1.5 km", "1.5 hr", "250 kcal", "1.23 kg", "3 trees"};
		for (int i = 0; i < tiles.length; i++) {
			assertEquals(shows[i], tile(page, tiles[i]));
		}
		// The loop empties the started-activity queue; the TreeSet sorts the popups so start order
		// does not matter, and the last intent is kept to launch one popup.
		Set<String> popped = new TreeSet<>();
		Intent last = null;
		for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; last = next) {
			popped.add(next.getComponent().getShortClassName() + " " + next.getStringExtra("name"));
		}
		assertEquals("[.PopupBadgeActivity First Steps, .PopupBadgeActivity Green Hour]", popped.toString());
		controller.pause().resume();
		// A second resume with the same badges starts nothing, which shows each badge pops up only
		// once.
		assertNull(shadowOf(main).getNextStartedActivity());
		PopupBadgeActivity popup = launch(PopupBadgeActivity.class, last);
		// The popup quotes the badge name; bt_cancel is a drawable id used as the view id of the
		// close button.
		assertEquals("\"" + last.getStringExtra("name") + "\"", text(popup, R.id.detail));
		click(popup, R.drawable.bt_cancel);
		assertTrue(popup.isFinishing());

		// Start: the location dialog until GPS is on, then the tracking screen
		LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, Start raises an alert and starts nothing until it is confirmed.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		page.findViewById(R.drawable.bt_start).performClick();
		alert();
		assertNull(shadowOf(main).getNextStartedActivity());
		ok();
		// Confirming opens the system location settings; once the provider is on, Start goes
		// straight to the tracking screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, waitForStarted(main).getAction());
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		page.findViewById(R.drawable.bt_start).performClick();
		assertEquals(".ActionActivity", started(main));
	}

	@Test
	public void profileShowsPartnersGrayUntilJoined() throws Exception {
		User user = signIn();
		MainActivity main = start(MainActivity.class);
		UserProfileFragment profile = openProfile(main);
		View page = profile.getView();
		// The signed-up birthday 1990-3-5 shows as day-month-year, "05-03-1990", and a new user's
		// tree count is 0.
		assertEquals(name(user) + " " + user.getEmail() + " Born 05-03-1990 0", text(page, R.id.name)
				+ " " + text(page, R.id.email) + " " + text(page, R.id.dob) + " " + text(page, R.id.tree));
		// Partner indexes map to grid cells through cell; index 2 is invisible, so the backend
		// gives two partners and the third cell of the row is unused.
		View cafe = cell(profile, 0), club = cell(profile, 1);
		assertEquals("Green Cafe", text(((ViewGroup) cafe).getChildAt(1)));
		assertEquals(View.VISIBLE, ((ViewGroup) ((ViewGroup) club).getChildAt(0)).getChildAt(1).getVisibility());
		assertEquals(View.INVISIBLE, cell(profile, 2).getVisibility());
		// Both partner pictures must load before the join, and each not-joined picture has its own
		// expected centre pixel.
		waitFor(() -> pixel(cafe) == 0xff545454 && pixel(club) == 0xff5b5b5b);

		// the popup of a partner with an event joins it; back first closes the popup
		Button button = (Button) page.findViewById(R.id.popup_button);
		club.performClick();
		// Tapping a partner fills the popup in the page itself; a partner with an event offers
		// Join.
		assertEquals("City Bike Club Join", text(page, R.id.partner_name) + " " + text(button));
		button.performClick();
		// Joining changes the button to Joined and reloads the club picture; the server's partner
		// list is checked next so the change is known to be saved.
		waitFor(() -> "Joined".equals(text(button)) && pixel(club) == 0xff0277bd);
		assertTrue(PartnerListApi.execute(user.getId()).get(1).isPartner());
		main.onBackPressed();
		// The first back press only closes the popup, so no exit toast appears yet.
		assertNull(ShadowToast.getTextOfLatestToast());
		main.onBackPressed();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editProfileNeedsEveryFieldAndShowsTheSavedProfile() throws Exception {
		// A unique Facebook id per run makes RegisterApi.excuteFb register a new Facebook user,
		// whose edits go through EditAccountFacebookActivity.
		Result facebook = newUser("fb" + System.nanoTime());
		EcolifeApplication.setUser(RuntimeEnvironment.getApplication(), facebook.getUser());
		editProfile(EditAccountFacebookActivity.class);
		// The profile is read back from the server, so the test checks the edit was saved and not
		// only shown.
		User saved = LoadUserApi.excute(facebook.getUser().getId()).getUser();
		assertEquals("Edited Smith 021234567", saved.getFirstname() + " " + saved.getLastname() + " " + saved.getTelephone());

		// and an email user
		User user = signIn();
		editProfile(EditAccountActivity.class);
		assertEquals("Edited", LoadUserApi.excute(user.getId()).getUser().getFirstname());
	}

	@Test
	public void ranksShowWeekFirstAndSwitchToAllAndBack() throws Exception {
		User user = signIn();
		// An ecopoint total this large puts the new user first in both the week and the all-time
		// list.
		earn(user, "1000000000");
		RankFragment ranks = (RankFragment) open(start(MainActivity.class), R.string.menu_rank);
		View page = ranks.getView(), progress = page.findViewById(android.R.id.progress);
		Button week = (Button) page.findViewById(R.id.rankweek), all = (Button) page.findViewById(R.id.rankall);
		ListView list = ranks.getListView();
		// null checks the first view without a click, then all, then back to week; each round
		// waits for the progress view to hide before reading the list.
		for (Button pressed : new Button[] {null, all, week}) {
			if (pressed != null) {
				pressed.performClick();
			}
			waitFor(() -> progress.getVisibility() == View.GONE);
			assertEquals(pressed != all, week.isSelected());
			assertEquals(pressed == all, all.isSelected());
			// Both tabs are compared with the all-time count, so both lists are expected to hold
			// every user.
			assertEquals(RankApi.excuteAll().size(), list.getAdapter().getCount());
			View first = list.getAdapter().getView(0, null, list);
			assertEquals("1 " + name(user) + " 1000000000",
					text(first, R.id.rank) + " " + text(first, R.id.name) + " " + text(first, R.id.point));
		}
	}

	@Test
	public void badgesMarkTheLockedOnesAndOpenTheirDetail() throws Exception {
		// earn pads its totals to six with nulls, so this saves ecopoint 0 and distance 10 with
		// the rest left null.
		earn(signIn(), "0", "10");
		MainActivity main = start(MainActivity.class);
		GridView grid = (GridView) open(main, R.string.menu_badge).getView().findViewById(R.id.main_gridview);
		waitFor(() -> grid.getAdapter() != null);
		// The grid holds six badges; position 0 is earned and position 1 is still locked after
		// this trip.
		assertEquals(6, grid.getAdapter().getCount());
		View earned = grid.getAdapter().getView(0, null, grid), locked = grid.getAdapter().getView(1, null, grid);
		assertEquals("First Steps 10 ecopoints", text(earned, R.id.badge_component_label) + " " + text(earned, R.id.badge_component_point));
		assertEquals(View.GONE, earned.findViewById(R.id.badge_component_lock_icon).getVisibility());
		assertEquals(View.VISIBLE, locked.findViewById(R.id.badge_component_lock_icon).getVisibility());
		grid.performItemClick(earned, 0, 0);
		// Clicking a badge starts BadgeDetailActivity, which is then launched from the captured
		// intent.
		BadgeDetailActivity detail = launch(BadgeDetailActivity.class, waitForStarted(main));
		assertEquals("First Steps", text(detail, R.id.name));
	}

	@Test
	public void memberCardShowsTheUsersCard() throws Exception {
		User user = signIn();
		earn(user, "1234");
		View card = open(start(MainActivity.class), R.string.menu_member_card).getView();
		String created = user.getCreatedTime();
		// Characters 8-10, 5-7 and 2-4 of the created time become day.month.two-digit year, and
		// the 1234 points show with a grouping comma as "1,234".
		assertEquals(name(user) + " " + user.getCardCode() + " " + created.substring(8, 10) + "."
				+ created.substring(5, 7) + "." + created.substring(2, 4) + " 1,234", text(card, R.id.name) + " "
				+ text(card, R.id.code) + " " + text(card, R.id.member_since) + " " + text(card, R.id.point));
	}

	@Test
	public void helpPagesFollowNextAndPreviousWithTheIndicator() throws Exception {
		signIn();
		View help = open(start(MainActivity.class), R.string.menu_help).getView();
		ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
		ViewGroup indicator = (ViewGroup) help.findViewById(R.id.indicator);
		// next on every page but the last, whose button goes back
		for (int page : new int[] {1, 2, 3, 4, 5, 6, 5}) {
			pager.getChildAt(0).findViewById(R.id.button).performClick();
			assertEquals(page, pager.getCurrentItem());
			for (int i = 0; i < 7; i++) {
				assertEquals(i == page ? 1f : 0.3f, indicator.getChildAt(i).getAlpha(), 0.001);
			}
		}
	}

	@Test
	public void userProfileScreenShowsTheProfileAndEditsIt() throws Exception {
		User user = signIn();
		UserProfileActivity profile = start(UserProfileActivity.class);
		assertEquals(name(user) + " " + user.getEmail(), text(profile, R.id.name) + " " + text(profile, R.id.email));
		// The edit menu item starts the edit screen; this pass saves without first leaving a field
		// empty.
		shadowOf(profile).clickMenuItem(R.id.action_edit);
		edit(profile, EditAccountActivity.class, false);
		assertEquals("Edited Smith", text(profile, R.id.name));
		// The picked 1988-7-21 shows as "Born Jul 21, 1988"; the lines after it hold weight,
		// height, address and phone in that order.
		assertTrue(text(profile, R.id.dob).startsWith("Born Jul 21, 1988\n"));
		assertTrue(text(profile, R.id.dob).endsWith("\n70 Kg.\n175 cm.\n1 Green Road\n021234567"));
	}

	@Test
	public void wrongCodeStaysAndRegistrationMakesAPartner() throws Exception {
		User user = signIn();
		MainActivity main = start(MainActivity.class);
		UserProfileFragment profile = openProfile(main);
		View cafe = cell(profile, 0);
		PromotionUseCode codeScreen = addPartner(profile, cafe);
		type(codeScreen, R.id.promotion_code, "WRONG");
		click(codeScreen, R.id.promotion_add);
		// A wrong code gets the server's message; after OK the code screen must stay open.
		assertEquals("This code is not valid for this partner", message());
		ok();
		// A condition that is already true makes waitFor idle the main looper once, so any finish
		// queued by the dismissal would have run.
		waitFor(() -> true);
		assertFalse(codeScreen.isFinishing());

		// registration: the server's message while a field is missing, then a partner
		click(codeScreen, R.id.promotion_register);
		Intent intent = waitForStarted(codeScreen);
		PromotionRegister register = launch(PromotionRegister.class, intent);
		click(register, R.drawable.bt_submit);
		// Submitting empty fields shows the server's message and keeps the form open.
		assertEquals("Please fill in name", message());
		assertFalse(register.isFinishing());
		ok();
		for (int id : new int[] {R.id.edittext_firstname, R.id.edittext_lastname, R.id.edittext_email, R.id.edittext_tel}) {
			type(register, id, "Ann");
		}
		click(register, R.drawable.bt_submit);
		waitFor(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// The register screen's OK is handed to the code screen, which then finishes with OK
		// itself.
		shadowOf(codeScreen).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(codeScreen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(codeScreen).getResultCode());
		assertTrue(PartnerListApi.execute(user.getId()).get(0).isPartner());
		// MainActivity gets the code screen's result and reloads the partners, so the cafe picture
		// changes to its joined pixel.
		shadowOf(main).receiveResult(codeScreen.getIntent(), Activity.RESULT_OK, null);
		waitFor(() -> pixel(cafe) == 0xff6d4c41);
	}

	@Test
	public void unreachableServerLeavesPartnersAndRanksEmpty() throws Exception {
		signIn();
		MainActivity main = start(MainActivity.class);
		// Set after the activity is built, so only loads begun from here go to this address, which
		// the test expects to refuse connections.
		System.setProperty("ecolife.server", "http://127.0.0.1:1");
		assertEquals(View.VISIBLE, openProfile(main).getView().findViewById(R.id.partner_empty).getVisibility());
		RankFragment ranks = (RankFragment) open(main, R.string.menu_rank);
		waitFor(() -> ranks.getView().findViewById(android.R.id.progress).getVisibility() == View.GONE);
		assertEquals(0, ranks.getListView().getAdapter().getCount());

		// leaving the profile before its failing load ends
		ServerSocket silent = new ServerSocket(0);
		System.setProperty("ecolife.server", "http://127.0.0.1:" + silent.getLocalPort());
		View progress = open(main, R.string.menu_user_profile).getView().findViewById(android.R.id.progress);
		open(main, R.string.menu_rank);
		silent.close();
		waitFor(() -> progress.getVisibility() == View.GONE);
	}

	/** Saves the edit screen host started, its picker opened on the signed-up 1990-3-5, with 1988-7-21 picked, first with a field missing if asked. */
	private static void edit(Activity host, Class<? extends EditAccountFacebookActivity> screen, boolean missing) throws Exception {
		// The host's next started intent must name the requested edit screen before it is
		// launched.
		Intent intent = waitForStarted(host);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		EditAccountFacebookActivity edit = launch(screen, intent);
		type(edit, R.id.edittext_lastname, "Smith");
		if (missing) {
			click(edit, R.drawable.bt_submit);
			assertEquals("Please fill in all fields.", message());
			ok();
		}
		click(edit, R.id.edittext_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		DatePicker shown = date.getDatePicker();
		// DatePicker months count from 0, so March 5 shows as month 2; updateDate(1988, 6, 21)
		// likewise picks July 21.
		assertEquals("1990 2 5", shown.getYear() + " " + shown.getMonth() + " " + shown.getDayOfMonth());
		date.updateDate(1988, 6, 21);
		press(date, AlertDialog.BUTTON_POSITIVE);
		type(edit, R.id.edittext_firstname, "Edited");
		type(edit, R.id.edittext_address, "1 Green Road");
		type(edit, R.id.edittext_tel, "021234567");
		click(edit, R.drawable.bt_submit);
		waitFor(edit::isFinishing);
		// The edit screen finishes with result code 0x1000, and the same code is handed to the
		// host so it refreshes the shown profile.
		assertEquals(0x1000, shadowOf(edit).getResultCode());
		shadowOf(host).receiveResult(intent, 0x1000, null);
	}

	private static void editProfile(Class<? extends EditAccountFacebookActivity> screen) throws Exception {
		MainActivity main = start(MainActivity.class);
		UserProfileFragment profile = openProfile(main);
		// On the profile page the right action bar button starts the edit screen.
		bar(main, R.id.action_right).performClick();
		edit(main, screen, true);
		assertEquals("Edited Smith", text(profile.getView(), R.id.name));
	}

	private static Fragment open(MainActivity main, int entry) throws Exception {
		// The fragment shown before is kept so the wait can tell the new one apart, and it also
		// waits until the new fragment has created its view.
		Fragment before = shown(main);
		bar(main, android.R.id.home).performClick();
		main.menu.getMenu().findViewById(entry).performClick();
		waitFor(() -> shown(main) != before && shown(main).getView() != null);
		return shown(main);
	}

	private static UserProfileFragment openProfile(MainActivity main) throws Exception {
		UserProfileFragment profile = (UserProfileFragment) open(main, R.string.menu_user_profile);
		View progress = profile.getView().findViewById(android.R.id.progress);
		// The profile loads partners over the network; the progress view hides once the load ends.
		waitFor(() -> progress.getVisibility() == View.GONE);
		return profile;
	}

	/** Taps a partner not joined, then Add partner, and opens the code screen. */
	private static PromotionUseCode addPartner(UserProfileFragment profile, View partner) throws Exception {
		// The popup's button reads Add partner only for a partner the user has not joined, and it
		// starts PromotionUseCode.
		partner.performClick();
		Button button = (Button) profile.getView().findViewById(R.id.popup_button);
		assertEquals("Add partner", text(button));
		button.performClick();
		return launch(PromotionUseCode.class, waitForStarted(profile.getActivity()));
	}

	/** The grid cell of partner index; the partner list's first child is its header. */
	private static View cell(Fragment profile, int index) {
		ViewGroup list = (ViewGroup) profile.getView().findViewById(R.id.partner_list);
		// Cells run three to a row after the header: index 4 gives child 4 / 3 + 1 = 2, cell 4 % 3
		// = 1.
		return ((ViewGroup) list.getChildAt(index / 3 + 1)).getChildAt(index % 3);
	}

	private static int pixel(View cell) {
		// A cell's first child is a group whose first child is the partner picture.
		return centre((ImageView) ((ViewGroup) ((ViewGroup) cell).getChildAt(0)).getChildAt(0));
	}

	/** The centre pixel of a picture, or 0 before it has loaded. */
	private static int centre(ImageView image) {
		if (!(image.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The centre is sampled so the shape of the picture's edges does not change the value.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** The message of the latest alert once shown, progress dialogs left out. */
	private static String message() throws Exception {
		// String.valueOf turns a missing message into "null" instead of throwing.
		return String.valueOf(shadowOf(alert()).getMessage());
	}

	private static void ok() {
		// Unlike press, this clicks without idling the main looper; callers wait afterwards where
		// needed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static String started(Activity activity) throws Exception {
		return waitForStarted(activity).getComponent().getShortClassName();
	}

	private static Fragment shown(MainActivity main) {
		// MainActivity's fragments sit directly in android.R.id.content, so this is whichever
		// screen the sidebar last opened.
		return main.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private static View bar(MainActivity main, int id) {
		// The home and right buttons live in the action bar's custom view, not in its menu.
		return main.getActionBar().getCustomView().findViewById(id);
	}

	private static void click(Activity activity, int id) {
		// Some ids passed here are drawable ids used as view ids, such as bt_submit.
		activity.findViewById(id).performClick();
	}

	private static String name(User user) {
		return user.getFirstname() + " " + user.getLastname();
	}
}
