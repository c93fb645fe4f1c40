/*
 * Lists redeemable items with a point total in the action bar and a row of category icons that
 * filter the list. onCreate starts one background task that loads the items and the categories,
 * then builds the adapter and the icons when it finishes. Tapping an item stores it in
 * EcolifeApplication.redeem and opens RedeemDetailDialog, which calls setPoint after a redeem.
 * onCreate also shows a promotion dialog at most once per local day.
 */
package th.in.ecoshop.ecolife;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrovik.ppplibrary.view.SquareImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import th.in.ecoshop.ecolife.adapter.RedeemAdapter;
import th.in.ecoshop.ecolife.api.RedeemApi;
import th.in.ecoshop.ecolife.api.RedeemCategoryApi;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Category;
import th.in.ecoshop.ecolife.domain.Redeem;
import th.in.ecoshop.ecolife.domain.User;

public class RedeemListActivity extends FragmentActivity {

	private RedeemAdapter mAdapter;
	private ListView list;
	private DisplayImageOptions options;
	private LinearLayout categoryLayout;
	private List<Category> categoryList;
	private List<Redeem> redeemList;
	private TextView menuEcopointTextView;
	/**
	 * Shared ImageLoader instance, used for both the inactive and active category images.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redeem_list);

		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		categoryLayout = (LinearLayout) findViewById(R.id.category_layout);
		user = EcolifeApplication.getUser(this);

		View view = getLayoutInflater().inflate(R.layout.actionbar_redeem, null);
		ActionBar.LayoutParams p = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		getActionBar().setCustomView(view, p);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// The whole custom action bar acts as a back control.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		menuEcopointTextView = (TextView) view.findViewById(android.R.id.text1);

		// Groups digits with commas, for example 1234567 becomes "1,234,567". The point value must
		// be an integer string, or parseInt throws.
		DecimalFormat df = new DecimalFormat("###,###,###");
		String pointWithComma = df.format(Integer.parseInt(user.getEcopoint()));
		menuEcopointTextView.setText(pointWithComma);
		list = (ListView) findViewById(android.R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog reads its item from this static slot, so it must be set before
				// show().
				EcolifeApplication.redeem = (Redeem) mAdapter.getItem(position);
				RedeemDetailDialog detailDlg = new RedeemDetailDialog();
				detailDlg.show(getSupportFragmentManager(), "redeemdetail");
			}
		});
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// If either call throws, the remaining list stays null. The adapter then gets
					// a null list, the category icons are skipped and an alert tells why.
					redeemList = RedeemApi.excute(EcolifeApplication.getUser(RedeemListActivity.this).getId());
					categoryList  = RedeemCategoryApi.excute();

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void result) {
				findViewById(android.R.id.progress).setVisibility(View.GONE);
				// The adapter is created even when redeemList is null, so the list still has an
				// adapter to attach to.
				mAdapter = new RedeemAdapter(RedeemListActivity.this, redeemList);
				list.setAdapter(mAdapter);
				if (redeemList == null) {
					new AlertDialog.Builder(RedeemListActivity.this).setMessage(R.string.msg_no_connection)
							.setPositiveButton(R.string.btn_ok, null).show();
				}

				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				// Fits five icons across the screen: on a 1080-pixel display this gives (1080 -
				// 20) / 5 - 15 = 197 pixels per icon, plus the 10-pixel margins on each side.
				int categoryWidth = (size.x - 20) / 5 - 15;
				if (categoryList != null) {
					for (final Category c : categoryList) {
						SquareImageView imageView = new SquareImageView(RedeemListActivity.this);
						// The numeric category id doubles as the view id, so the click handler and
						// the default selection can find each icon again; ids must parse as
						// integers.
						imageView.setId(Integer.parseInt(c.getCategoryId()));
				
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(categoryWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(10, 10, 10, 10);
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Sets every other category to its inactive image and the tapped
								// one to its active image.
								for (Category obj : categoryList) {
									if (!obj.getCategoryId().equals(c.getCategoryId()) ) {
										SquareImageView imageView = (SquareImageView) categoryLayout.findViewById(Integer.parseInt(obj.getCategoryId() ));

										imageLoader.displayImage(obj.getImage(), imageView, options);
									} else {
										SquareImageView imageView = (SquareImageView) categoryLayout.findViewById(Integer.parseInt(c.getCategoryId() ));
										imageLoader.displayImage(c.getActiveImage(), imageView, options);
										List<Redeem> filtered  = new ArrayList<Redeem>();
										for (Redeem item : redeemList) {
											// Category "1" keeps every item; any other category
											// keeps only the items with a matching category id.
											if (c.getCategoryId().equals("1") || item.getCategoryId().equals(c.getCategoryId())) {
												filtered.add(item);
											}
										}
										// Filters from the full redeemList each time, so switching
										// categories never narrows an already filtered list.
										mAdapter.changeDataSet(filtered);
									}
								}
							}
						});
						imageLoader.displayImage(c.getImage(), imageView, options);
						categoryLayout.addView(imageView, params);
					}
				}
				if (categoryList != null && categoryList.size() > 0) {
					// The first category is shown as selected, while the adapter still holds the
					// full list.
					Category c = categoryList.get(0);
					SquareImageView imageView = (SquareImageView) categoryLayout.findViewById(Integer.parseInt(c.getCategoryId() ));
					imageLoader.displayImage(c.getActiveImage(), imageView, options);
				}
			}

		}.execute();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		final String DATE_KEY = "lastshowpromotion";
  		long lastShown = settings.getLong(DATE_KEY, 0);
		// day number in UTC+7
		long nomalizedTime = (System.currentTimeMillis() + 7 * 3600 * 1000 ) / ((long) 24 * 3600 * 1000);
		// The stored default of 0 never equals a current day number, so the dialog shows on first
		// launch and then once per day.
		if (lastShown != nomalizedTime) {
			PromotionDialog promotionDialog = new PromotionDialog();
			promotionDialog.show(getSupportFragmentManager(), "promotion");
			settings.edit().putLong(DATE_KEY, nomalizedTime).commit();
		}
	}

	@Override
	protected void onResume() {

		// Reloads the user because points can change while this screen is in the background.
		user = EcolifeApplication.getUser(this);
		if (menuEcopointTextView != null) {
			DecimalFormat df = new DecimalFormat("###,###,###");
			String pointWithComma = df.format(Integer.parseInt(user.getEcopoint()));
			menuEcopointTextView.setText(pointWithComma);
		}
		super.onResume();
	}
	
	/**
	 * Called by RedeemDetailDialog after points are spent, so the total updates while the dialog
	 * is still open.
	 */
	public void setPoint() {
		user = EcolifeApplication.getUser(this);
		DecimalFormat df = new DecimalFormat("###,###,###");
		String pointWithComma = df.format(Integer.parseInt(user.getEcopoint()));
		menuEcopointTextView.setText(pointWithComma);
	}
}
