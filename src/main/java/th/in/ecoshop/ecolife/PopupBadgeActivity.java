/*
 * Shows a badge popup. It reads the badge fields from the launching intent's extras under the key
 * constants below, and shows the badge name in quotes. It loads the badge image in the background
 * with Universal Image Loader and hides the progress bar once the bitmap arrives.
 */
package th.in.ecoshop.ecolife;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PopupBadgeActivity extends Activity {
	
	/**
	 * Extra keys a caller must use when putting the badge values into the intent; onCreate reads
	 * each with getString, so a missing key gives null.
	 */
	public static final String ID = "id";
	public static final String IMAGE = "image";
	public static final String NAME = "name";
	public static final String DETAIL = "detail";
	public static final String ECOPOINT = "ecopoint";
	
	private TextView detailTextView;
	private ImageView iconImageView;
	private ProgressBar progressBar;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	private String id;
	private String image;
	private String badgeName;
	private String badgeDetail;
	private String ecopoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_badge_alert);
		
		// Caches the loaded image in memory and on disk, so reopening the popup for the same image
		// URL can reuse it.
		options = new DisplayImageOptions.Builder()
								.cacheInMemory()
								.cacheOnDisc()
								.build();
		
		// getExtras() returns null when the intent has no extras at all, so the caller must supply
		// extras or these reads throw.
		id = getIntent().getExtras().getString(ID);
		image = getIntent().getExtras().getString(IMAGE);
		badgeName = getIntent().getExtras().getString(NAME);
		badgeDetail = getIntent().getExtras().getString(DETAIL);
		ecopoint = getIntent().getExtras().getString(ECOPOINT);
		
		detailTextView = (TextView) findViewById(R.id.detail);
		iconImageView = (ImageView) findViewById(R.id.icon);
		progressBar = (ProgressBar) findViewById(android.R.id.progress);
	
		// The name is wrapped in literal double quotes; a missing NAME extra shows as the text
		// null inside the quotes.
		detailTextView.setText("\"" + badgeName + "\"");
		
		// The listener overrides only completion, so if loading fails the progress bar stays
		// visible.
		imageLoader.displayImage(image, iconImageView, options, new SimpleImageLoadingListener() {  
			
			@Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                ((ImageView) view).setImageBitmap(loadedImage );
            }
        });
	}
	
	/**
	 * Finishes the activity when the clicked view's id matches the cancel case; any other id does
	 * nothing.
	 */
	public void onClick(View view){
		switch (view.getId()) {
			case R.drawable.bt_cancel : this.finish();
		}
	}

}
