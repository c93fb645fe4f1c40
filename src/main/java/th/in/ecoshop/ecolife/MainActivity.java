/*
 * Hosts the signed-in app's screens. A left sliding menu swaps sidebar fragments into the window
 * content. A custom action bar toggles that menu and forwards its right button to the fragment on
 * show, and fragments set the bar's title, logo and right icon through setActionbar. Logout closes
 * any Facebook session, overwrites the stored user id and restarts at WelcomeActivity. Back
 * presses are first offered to a UserProfileFragment; otherwise a second press within two seconds
 * is needed to exit.
 */
package th.in.ecoshop.ecolife;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.solrovik.ppplibrary.FileUtil;

import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.service.ActionService;
import th.in.ecoshop.ecolife.sidebarfragment.BadgeFragment;
import th.in.ecoshop.ecolife.sidebarfragment.BaseSidebarFragment;
import th.in.ecoshop.ecolife.sidebarfragment.DashboardFragment;
import th.in.ecoshop.ecolife.sidebarfragment.HelpFragment;
import th.in.ecoshop.ecolife.sidebarfragment.MemberCardFragment;
import th.in.ecoshop.ecolife.sidebarfragment.RankFragment;
import th.in.ecoshop.ecolife.sidebarfragment.UserProfileFragment;

public class MainActivity extends FragmentActivity implements OnClickListener {
	/**
	 * Time in ms of the previous back press; starting at 0 makes the first press always show the
	 * exit hint.
	 */
	long lastBackPress = 0;
	
	protected SlidingMenu menu;

	Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		View v = getLayoutInflater().inflate(R.layout.actionbar_global, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		bar.setCustomView(v, params);
		// Both the title text and the right action route to onClick below.
		v.findViewById(android.R.id.home).setOnClickListener(this);
		v.findViewById(R.id.action_right).setOnClickListener(this);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		double percent = 0.3;
		// The menu takes 30% of the screen width, and the behind offset is the rest. For example,
		// width 1080 gives menuSize 324 and an offset of 756, leaving 324 px of menu.
		int menuSize = (int) (width * percent);

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		// Touching above the content never opens the menu; it opens only through toggle.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setBehindOffset(width - menuSize);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.sliding_menu_layout);
		
		// Every menu entry shares one listener that forwards to menuClick.
		View.OnClickListener click = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menuClick(v);
			}
		};
		
		menu.getMenu().findViewById(R.string.menu_home).setOnClickListener(click);
		menu.getMenu().findViewById(R.string.menu_user_profile).setOnClickListener(click);
		menu.getMenu().findViewById(R.string.menu_rank).setOnClickListener(click);
		menu.getMenu().findViewById(R.string.menu_badge).setOnClickListener(click);
		menu.getMenu().findViewById(R.string.menu_member_card).setOnClickListener(click);
		menu.getMenu().findViewById(R.string.menu_help).setOnClickListener(click);
		menu.getMenu().findViewById(R.string.menu_logout).setOnClickListener(click);
		
		// Starts on the dashboard, placed in android.R.id.content, the container every later swap
		// replaces.
		getSupportFragmentManager()
			.beginTransaction()
			.replace(android.R.id.content, new DashboardFragment())
			.commit();
		
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		//for loop all service for check this service
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (ActionService.class.getName().equals(service.service.getClassName())) {
				Intent ac = new Intent(this, ActionActivity.class);
				ac.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(ac);
			} 
		}
	}

	/**
	 * Builds the fragment for the picked entry, swaps it in with a fade and closes the menu.
	 * Logout instead asks for confirmation and returns early, leaving the menu as it is.
	 */
	private void menuClick(View v) {
		Fragment fragment = null;
		switch (v.getId()) {
		case R.string.menu_home:
			fragment = new DashboardFragment();
			break;
		case R.string.menu_user_profile:
			fragment = new UserProfileFragment();
			break;
		case R.string.menu_badge:
			fragment = new BadgeFragment();
			break;
		case R.string.menu_rank:
			fragment = new RankFragment();
			break;
		case R.string.menu_member_card:
			fragment = new MemberCardFragment();
			break;
		case R.string.menu_help:
			fragment = new HelpFragment();
			break;
		case R.string.menu_logout:
			new AlertDialog.Builder(this)
					.setTitle("Log out")
					.setMessage(R.string.logout)
					.setPositiveButton("Log out",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Closes the active Facebook session, if there is one, and
									// removes its token.
									Session session = Session.getActiveSession();

									if (session != null) {
										session.closeAndClearTokenInformation();
									}
									
									// Overwrites the stored user id with an empty string.
									FileUtil.saveContextFile(EcolifeApplication.LOGIN_U_ID, "", MainActivity.this);
									
									Intent intent = new Intent(MainActivity.this,
											WelcomeActivity.class);
									// Starts WelcomeActivity as a new task that replaces this one,
									// with no transition animation.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									overridePendingTransition(0, 0);
								}
							}).setNegativeButton("Cancel", null)
					.show();
			return;
		}
		// An id with no case leaves fragment null, so nothing is replaced, but the menu still
		// toggles.
		if(fragment != null){
			getSupportFragmentManager()
				.beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.replace(android.R.id.content, fragment)
				.commit();
		}
		menu.toggle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.home:
			menu.toggle();
			break;
		case R.id.action_right:
			Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
			if (fragment instanceof BaseSidebarFragment) {
				((BaseSidebarFragment) fragment).onRightMenuClick();
			}
			break;
		}
	}

	public void setActionbar(String title) {
		setActionbar(title, false, 0);
	}

	/**
	 * Does nothing when the action bar has no custom view; a rightIcon of 0 leaves the right
	 * button without an image.
	 */
	public void setActionbar(String title, boolean showLogo, int rightIcon) {
		View v = getActionBar().getCustomView();
		if (v != null) {
			((TextView) v.findViewById(android.R.id.home)).setText(title);
			v.findViewById(R.id.icon).setVisibility(
					showLogo ? View.VISIBLE : View.GONE);
			((ImageView) v.findViewById(R.id.action_right))
					.setImageResource(rightIcon);
		}
	}
	
	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
		// A UserProfileFragment that reports consuming the press gets it, and the exit timer is
		// not touched.
		if (fragment instanceof UserProfileFragment && ((UserProfileFragment) fragment).isConsumeBackPress()) {
			return;
		}
		long now = System.currentTimeMillis();
		long duration = now - lastBackPress;
		// A second press within 2000 ms exits; otherwise a hint is shown. Presses at 0 and 1500 ms
		// exit, while presses at 0 and 2500 ms both show the hint, since lastBackPress moves on
		// every press.
		if (duration > 2000) {
			Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
		lastBackPress = now;
	}
}
