/*
 * Drives the redeem screens end to end in Robolectric: each test signs in with a chosen ecopoint
 * balance, opens the redeem list from the dashboard, and taps rows to get the item's detail
 * dialog, then checks both the screen and the server's copy read back through RedeemApi. The
 * helpers at the bottom form that shared path: signInWith sets the balance, openRedeemList
 * launches the list and waits out its progress view, and openItem clicks a row and returns the
 * dialog of the "redeemdetail" fragment. Images are checked by their first pixel's colour and web
 * views by the HTML last loaded into them. Two tests point the "ecolife.server" system property at
 * a refused port to check the offline paths.
 */
package th.in.ecoshop.ecolife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import th.in.ecoshop.ecolife.api.RedeemApi;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Redeem;
import th.in.ecoshop.ecolife.domain.User;

public class RedeemTest extends AppTestBase {

	@Test
	public void redeemListShowsBalanceItemsAndFiltersByCategory() throws Exception {
		// A four-digit balance checks that the action bar formats it with a thousands separator,
		// "1,234".
		signInWith(1234);
		RedeemListActivity list = openRedeemList();
		View bar = list.getActionBar().getCustomView();
		assertEquals("1,234", text(bar, android.R.id.text1));
		ListView items = (ListView) list.findViewById(android.R.id.list);
		// All four items are listed before any category is picked; position 2 is used again after
		// filtering.
		assertEquals(4, items.getAdapter().getCount());
		View row = items.getAdapter().getView(2, null, items);
		assertEquals("Green Cafe cake", text(row, R.id.name));
		assertEquals("80 ecopoints", text(row, R.id.point));
		// Row images arrive asynchronously, so the test waits for the colour instead of asserting
		// it at once.
		waitFor(() -> colour(row, R.id.image) == 0xec407a);
		LinearLayout icons = (LinearLayout) list.findViewById(R.id.category_layout);
		// Index 0 is the icon that restores all four items, as the click on it below shows.
		assertEquals(4, icons.getChildCount());
		// Icons 1 and 2 are checked together because both pictures change when index 1 is clicked
		// and each loads on its own.
		waitFor(() -> colour(icons, 1) == 0x616161 && colour(icons, 2) == 0xffcc80);
		icons.getChildAt(1).performClick();
		waitFor(() -> colour(icons, 2) == 0xef6c00 && colour(icons, 1) == 0xbdbdbd);
		// The filter keeps two of the four items in list order, and the cake that sat at position
		// 2 becomes position 1.
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("Free organic coffee", ((Redeem) items.getAdapter().getItem(0)).getRedeemName());
		assertEquals("Green Cafe cake", ((Redeem) items.getAdapter().getItem(1)).getRedeemName());
		// The filtered cake item opens a detail whose button starts the partner flow rather than a
		// points button.
		assertEquals("Add partner", text(openItem(list, 1).getWindow().getDecorView(), R.id.redeem_button));
		icons.getChildAt(0).performClick();
		assertEquals(4, items.getAdapter().getCount());
		// Tapping the action bar's custom view is the way back out of the list.
		bar.performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void dailyPromotionShowsOnTheFirstVisitOfTheDayOnly() throws Exception {
		// A zero balance makes signInWith skip earning, so the plain signed-in user is used.
		signInWith(0);
		RedeemListActivity list = openRedeemList();
		// The promotion is a dialog fragment tagged "promotion", and its content loads behind a
		// progress view.
		Dialog promotion = dialog(list, "promotion");
		waitFor(() -> promotion.findViewById(R.id.progress).getVisibility() == View.GONE);
		String name = html(promotion, R.id.title);
		// The server may return either of two promotions, so the test accepts both and uses the
		// one it got to choose the expected detail and image colour.
		boolean walk = name.equals("<b>Walk to work week</b>");
		assertTrue(name, walk || name.equals("<b>Bike day</b>"));
		assertEquals(walk ? "<p>Walk to work and earn ecopoints on every trip.</p>" : "<p>Ride a bike today and save CO2.</p>",
				html(promotion, R.id.detail));
		waitFor(() -> colour(promotion.getWindow().getDecorView(), R.id.image) == (walk ? 0x7cb342 : 0x039be5));
		promotion.findViewById(R.id.close).performClick();
		waitFor(() -> !promotion.isShowing());
		list.finish();
		RedeemListActivity again = openRedeemList();
		// A second list opened after the first one is finished adds no "promotion" fragment, which
		// shows the dialog is limited to the first visit.
		assertNull(again.getSupportFragmentManager().findFragmentByTag("promotion"));
	}

	@Test
	public void redeemDetailUsesPointsShowsTheCodeAndKeepsIt() throws Exception {
		// The user is kept so the server's record of the items can be read by id after redeeming.
		User user = signInWith(1234);
		RedeemListActivity list = openRedeemList();
		Dialog detail = openItem(list, 0);
		// Cover image and web view content load separately, so both are waited for.
		waitFor(() -> colour(detail.getWindow().getDecorView(), R.id.cover) == 0xa1887f);
		waitFor(() -> detail.findViewById(android.R.id.progress).getVisibility() == View.GONE);
		assertTrue(html(detail, R.id.webview).contains("Free organic coffee<p>One cup of organic coffee at any Ecoshop corner.</p>"));
		WebView page = (WebView) detail.findViewById(R.id.webview);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://shop.example/coffee");
		assertEquals("https://shop.example/coffee", waitForStarted(list).getDataString());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "shop.example/coffee");
		assertEquals("http://shop.example/coffee", waitForStarted(list).getDataString());
		Button use = (Button) detail.findViewById(R.id.redeem_button);
		// The button label carries the item's cost, 50 points.
		assertEquals("use 50 ecopoints", use.getText().toString());
		use.performClick();
		// Pressing Use only asks first; the redeem is sent when the positive button is pressed.
		AlertDialog ask = alert();
		assertEquals("Use 50 ecopoints?", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Button code = (Button) detail.findViewById(R.id.code_button);
		waitFor(() -> code.getVisibility() == View.VISIBLE);
		String redeemed = code.getText().toString();
		// A code is "EC" followed by six digits.
		assertTrue(redeemed, redeemed.matches("EC\\d{6}"));
		assertEquals(View.GONE, use.getVisibility());
		String time = text(detail.getWindow().getDecorView(), R.id.date);
		assertFalse(time.isEmpty());
		// 1,234 − 50 = 1,184, and the list's action bar shows it without being reopened.
		assertEquals("1,184", text(list.getActionBar().getCustomView(), android.R.id.text1));
		// The code and time the dialog shows must match what the server stored for item 0.
		Redeem held = RedeemApi.excute(user.getId()).get(0);
		assertEquals(redeemed, held.getLastCode());
		assertEquals(time, held.getRedeemTime());

		// With a code shown, Back asks for confirmation and the dialog stays up until OK is
		// pressed.
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog sure = alert();
		assertTrue(detail.isShowing());
		assertEquals("Are you sure you want to close?", shadowOf(sure).getMessage().toString());
		sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !detail.isShowing());

		// Reopening from the same list shows the stored code and keeps the use button hidden.
		Dialog reopened = openItem(list, 0);
		assertEquals(redeemed, text(reopened.getWindow().getDecorView(), R.id.code_button));
		assertEquals(View.GONE, reopened.findViewById(R.id.redeem_button).getVisibility());
		list.finish();
		// A new list activity loads from the server, so the code and time survive beyond the first
		// activity.
		Dialog fromServer = openItem(openRedeemList(), 0);
		assertEquals(redeemed, text(fromServer.getWindow().getDecorView(), R.id.code_button));
		assertEquals(time, text(fromServer.getWindow().getDecorView(), R.id.date));
	}

	@Test
	public void tooFewPointsShowsTheServersMessage() throws Exception {
		User user = signInWith(0);
		// Item 3 costs 30 points (the popup test goes from 100 to 70), which a zero balance can't
		// cover.
		Dialog detail = openItem(openRedeemList(), 3);
		detail.findViewById(R.id.redeem_button).performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The alert's text is the message the server sends back with the refusal.
		waitFor(() -> "Not enough ecopoints".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.redeem_button).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.code_button).getVisibility());
		assertEquals("", RedeemApi.excute(user.getId()).get(3).getLastCode());
	}

	@Test
	public void eventItemAsksToJoinThenOffersThePoints() throws Exception {
		// Item 1 is an event item: its button reads "Join" until the user has joined.
		User user = signInWith(500);
		Dialog detail = openItem(openRedeemList(), 1);
		Button join = (Button) detail.findViewById(R.id.redeem_button);
		assertEquals("Join", join.getText().toString());
		join.performClick();
		AlertDialog ask = alert();
		// The prompt names the event in quotes on the first line.
		assertEquals("Please join \"Bike rental day pass\"\nbefore using this promotion.", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Joining relabels the same button with the item's cost, sets the joined status image and
		// marks the item as partner on the server.
		waitFor(() -> join.getText().toString().equals("use 120 ecopoints"));
		ImageView status = (ImageView) detail.findViewById(R.id.joinstatus);
		assertEquals(R.drawable.dialog_joined, shadowOf(status.getDrawable()).getCreatedFromResId());
		assertTrue(RedeemApi.excute(user.getId()).get(1).isPartner());
		// Now joined, a second click goes straight to the points confirmation.
		join.performClick();
		assertEquals("Use 120 ecopoints?", shadowOf(alert()).getTitle().toString());
	}

	@Test
	public void partnerItemTakesAValidCodeThenOffersThePoints() throws Exception {
		User user = signInWith(500);
		RedeemListActivity list = openRedeemList();
		Dialog detail = openItem(list, 2);
		Button add = (Button) detail.findViewById(R.id.redeem_button);
		assertEquals("Add partner", add.getText().toString());
		add.performClick();
		// "Add partner" starts PromotionUseCode from the list activity, and the list later
		// receives its result.
		Intent intent = waitForStarted(list);
		assertEquals(PromotionUseCode.class.getName(), intent.getComponent().getClassName());
		PromotionUseCode useCode = launch(PromotionUseCode.class, intent);
		// The server accepts "GREENCAFE" and replies with a message starting "You are now".
		type(useCode, R.id.promotion_code, "GREENCAFE");
		useCode.findViewById(R.id.promotion_add).performClick();
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("You are now"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> useCode.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(useCode).getResultCode());
		// Handing the RESULT_OK back to the list relabels the open detail's button right away with
		// the 80-point cost.
		shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("use 80 ecopoints", add.getText().toString());
		assertTrue(RedeemApi.excute(user.getId()).get(2).isPartner());
		add.performClick();
		assertEquals("Use 80 ecopoints?", shadowOf(alert()).getTitle().toString());
	}

	@Test
	public void popupRedeemGivesACodeAndShowsTheDetail() throws Exception {
		User user = signInWith(100);
		// PopupRedeemActivity takes its item from the static EcolifeApplication.redeem, so it must
		// be set before the activity starts.
		EcolifeApplication.redeem = RedeemApi.excute(user.getId()).get(3);
		PopupRedeemActivity popup = start(PopupRedeemActivity.class);
		assertEquals("Reusable shopping bag", text(popup.getWindow().getDecorView(), R.id.title));
		popup.findViewById(R.id.redeem_button).performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Button code = (Button) popup.findViewById(R.id.code_button);
		waitFor(() -> code.getVisibility() == View.VISIBLE);
		assertEquals(RedeemApi.excute(user.getId()).get(3).getLastCode(), code.getText().toString());
		// 100 − 30 = 70, and the stored user's ecopoint holds it as a string.
		assertEquals("70", EcolifeApplication.getUser(popup).getEcopoint());
		popup.findViewById(R.drawable.bt_detail).performClick();
		Intent intent = waitForStarted(popup);
		PopupRedeemDetailActivity detail = launch(PopupRedeemDetailActivity.class, intent);
		TextView text = (TextView) detail.findViewById(R.id.detail);
		// The detail text becomes visible once its content has loaded.
		waitFor(() -> text.getVisibility() == View.VISIBLE);
		assertEquals("A cotton bag to carry your shopping.", text.getText().toString().trim());
		detail.findViewById(R.string.btn_done).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void unreachableServerLeavesTheScreensUsable() throws Exception {
		// The list loads before the server is made unreachable, so the later dialogs have items to
		// open.
		signInWith(1500);
		RedeemListActivity list = openRedeemList();
		// Port 1 on loopback refuses connections, so every request from here on fails.
		System.setProperty("ecolife.server", "http://127.0.0.1:1");
		Dialog event = openItem(list, 1);
		Button join = (Button) event.findViewById(R.id.redeem_button);
		join.performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ImageView status = (ImageView) event.findViewById(R.id.joinstatus);
		waitFor(() -> status.getDrawable() != null);
		// A failed join shows the fail status image and leaves the button enabled and still
		// reading "Join".
		assertEquals(R.drawable.dialog_join_fail, shadowOf(status.getDrawable()).getCreatedFromResId());
		assertTrue(join.isEnabled());
		assertEquals("Join", join.getText().toString());
		event.dismiss();

		Dialog item = openItem(list, 0);
		item.findViewById(R.id.redeem_button).performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A failed redeem shows the no-connection message and no code.
		waitFor(() -> offline().equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(View.GONE, item.findViewById(R.id.code_button).getVisibility());
		item.dismiss();

		openItem(list, 2).findViewById(R.id.redeem_button).performClick();
		PromotionUseCode useCode = launch(PromotionUseCode.class, waitForStarted(list));
		type(useCode, R.id.promotion_code, "GREENCAFE");
		useCode.findViewById(R.id.promotion_add).performClick();
		// A failed code check shows its own retry message, and the code screen stays open after OK
		// so the user can try again.
		waitFor(() -> "Error checking code.\nPlease try again.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(useCode.isFinishing());

		list.finish();
		// A list opened offline still shows the stored 1,500 balance but has no items, no category
		// icons, and shows the no-connection alert.
		RedeemListActivity empty = openRedeemList();
		assertEquals("1,500", text(empty.getActionBar().getCustomView(), android.R.id.text1));
		assertEquals(0, ((ListView) empty.findViewById(android.R.id.list)).getAdapter().getCount());
		assertEquals(0, ((LinearLayout) empty.findViewById(R.id.category_layout)).getChildCount());
		assertEquals(offline(), shadowOf(alert()).getMessage().toString());
	}

	@Test
	public void popupRedeemWithTheServerUnreachableSaysSo() throws Exception {
		User user = signInWith(100);
		EcolifeApplication.redeem = RedeemApi.excute(user.getId()).get(3);
		PopupRedeemActivity popup = start(PopupRedeemActivity.class);
		// The server is made unreachable only after the popup has its item, so just the redeem
		// request fails.
		System.setProperty("ecolife.server", "http://127.0.0.1:1");
		popup.findViewById(R.id.redeem_button).performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> offline().equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(View.VISIBLE, popup.findViewById(R.id.redeem_button).getVisibility());
		popup.findViewById(R.drawable.bt_detail).performClick();
		PopupRedeemDetailActivity detail = launch(PopupRedeemDetailActivity.class, waitForStarted(popup));
		TextView text = (TextView) detail.findViewById(R.id.detail);
		waitFor(() -> text.getVisibility() == View.VISIBLE);
		// Offline, the detail screen shows the no-connection message in place of the item text.
		assertEquals(offline(), text.getText().toString());
	}

	// ---- helpers

	/** Signs a user in with the given balance on the backend, as after a trip. */
	private static User signInWith(int points) throws Exception {
		User user = signIn();
		// For a positive balance, earn's updated profile is returned; for zero or less, the
		// signed-in user is returned as is.
		return points > 0 ? earn(user, String.valueOf(points)).getProfile() : user;
	}

	/** Opens the redeem list from the dashboard's right button and waits for its items. */
	private static RedeemListActivity openRedeemList() throws Exception {
		MainActivity main = start(MainActivity.class);
		// The list is reached through the dashboard's right action-bar button.
		main.getActionBar().getCustomView().findViewById(R.id.action_right).performClick();
		Intent intent = waitForStarted(main);
		assertEquals(RedeemListActivity.class.getName(), intent.getComponent().getClassName());
		RedeemListActivity list = launch(RedeemListActivity.class, intent);
		// Waiting for the progress view to go means callers always get a list whose items are
		// loaded.
		waitFor(() -> list.findViewById(android.R.id.progress).getVisibility() == View.GONE);
		return list;
	}

	/** Taps the item at position in the list and returns the detail dialog it opens. */
	private static Dialog openItem(RedeemListActivity list, int position) throws Exception {
		ListView items = (ListView) list.findViewById(android.R.id.list);
		// The row view comes from the adapter, and position and id are both passed as position.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		// The fragment is added and its dialog created asynchronously; checking the fragment first
		// keeps dialog() from dereferencing a missing fragment before the dialog is asked for.
		waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("redeemdetail") != null
				&& dialog(list, "redeemdetail") != null && dialog(list, "redeemdetail").isShowing());
		return dialog(list, "redeemdetail");
	}

	private static Dialog dialog(RedeemListActivity list, String tag) {
		// No fragment with the tag means a null cast and a NullPointerException, so callers must
		// know the fragment exists.
		return ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private static String offline() {
		// The offline text is read from the app's resources, so the assertions follow its wording.
		return RuntimeEnvironment.getApplication().getString(R.string.msg_no_connection);
	}

	private static String html(Dialog dialog, int id) {
		// Returns the HTML string last passed to the web view, not rendered text.
		return shadowOf((WebView) dialog.findViewById(id)).getLastLoadData().data;
	}

	/** The colour of the picture an image view shows, or -1 while it shows none. */
	private static int colour(View parent, int id) {
		ImageView view = (ImageView) parent.findViewById(id);
		// No drawable, or one that isn't a bitmap, gives -1, which can never equal a masked colour
		// in the range 0 to 0xffffff.
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return -1;
		}
		// Masking drops alpha, so an opaque pixel 0xffec407a compares equal to 0xec407a.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) & 0xffffff;
	}
}
