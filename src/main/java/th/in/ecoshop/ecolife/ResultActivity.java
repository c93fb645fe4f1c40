/*
 * Shows the summary of a finished trip held in the shared EcolifeApplication.point. onCreate fills
 * five dashboard tiles through setUpLayout, which labels each tile with setItemComponent and then
 * writes its number with setItemComponentValue. When the recorded distance is above zero, it also
 * sends the point record to PointApi on a background task and, on success, stores the returned
 * profile and badges. The share button logs in through SimpleFacebook, loads a result image with
 * Picasso and publishes it as a photo. The OK button resets the shared point and returns to
 * MainActivity.
 */
package th.in.ecoshop.ecolife;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.listeners.OnCreateStoryObject;
import com.sromku.simple.fb.listeners.OnLoginListener;

import th.in.ecoshop.ecolife.api.BaseApi;
import th.in.ecoshop.ecolife.api.PointApi;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Point;
import th.in.ecoshop.ecolife.domain.Result;
import th.in.ecoshop.ecolife.domain.User;
import th.in.ecoshop.ecolife.util.EcoUtil;
import th.in.ecoshop.ecolife.util.FontUtil;

public class ResultActivity extends Activity{
	private View totalTimeLayout;
	private View totalDistanceLayout;
	private View totalCalLayout;
	private View totalCo2Layout;
	private View totalTreeLayout;
	private TextView ecopointValueTextView;
	private User user;
	/**
	 * Read from the application-wide slot, not from the intent; bt_ok replaces that slot with a
	 * fresh Point before leaving.
	 */
	private Point point;
	/**
	 * Replaced in every onResume with the instance bound to this activity, which publishResult and
	 * onActivityResult then use.
	 */
	SimpleFacebook simpleFacebook;
	private ProgressDialog progressDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDlg = new ProgressDialog(this, R.style.Theme_Dialog);
		progressDlg.setMessage(getString(R.string.msg_loading));
		progressDlg.setCancelable(false);
		user = EcolifeApplication.getUser(this);
        // Later code assumes this is non-null and that its distance and time fields parse as
        // integers, since setUpLayout and the distance check call Integer.parseInt on them.
        point = EcolifeApplication.point;
		
		setContentView(R.layout.activity_result);

        totalDistanceLayout = findViewById(R.id.dashboard_distance);
        totalTimeLayout = findViewById(R.id.dashboard_time);
        totalCalLayout = findViewById(R.id.dashboard_calories);
        totalCo2Layout = findViewById(R.id.dashboard_saveco2);
        totalTreeLayout = findViewById(R.id.dashboard_tree);
        ecopointValueTextView = (TextView)findViewById(R.id.ecopoint_value);
        
        ecopointValueTextView.setText(point.getEcopoint());
        
		setUpLayout(point);
        
		// Publish rights are requested along with read permissions because publishResult posts a
		// photo using this same configuration.
		Permission[] permissions = new Permission[] {
 				Permission.PUBLIC_PROFILE,
 				Permission.USER_BIRTHDAY,
 				Permission.EMAIL ,
 				Permission.PUBLISH_ACTION
 				};
 		
         SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
         .setAppId(getResources().getString(R.string.app_id))
         .setPermissions(permissions)
         .build();
         
         // The configuration is set before getInstance so the singleton is built with this app id
         // and permission set.
         SimpleFacebook.setConfiguration(configuration);
         simpleFacebook = SimpleFacebook.getInstance();
         
         // Only trips with a positive distance are submitted, so a distance of "0" skips the
         // server call entirely.
         if(Integer.parseInt(EcolifeApplication.point.getDistance())>0) {
        	 	// This dialog is separate from the field and has a title; it is shown only while
        	 	// the points upload runs.
        	 	final ProgressDialog progressDlg = new ProgressDialog(this, R.style.Theme_Dialog);
        	 	progressDlg.setTitle(R.string.app_name);
     			progressDlg.setMessage(getString(R.string.msg_loading));
     			progressDlg.setCancelable(false);
        	 	
        	 	new AsyncTask<Void, Result, Result>() {

    				@Override
    				protected void onPreExecute() {
    					super.onPreExecute();
    					progressDlg.show();
    				}
    				
    				@Override
    				protected Result doInBackground(Void... params) {
    					Result result = null;
    					try {
    						// Any exception leaves result null, which onPostExecute reports as
    						// points not saved.
    						result = PointApi.excute(EcolifeApplication.point);
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    					return result;
    				}
    				@Override
    				protected void onPostExecute(Result result) {
    					super.onPostExecute(result);
    					progressDlg.dismiss();
    					// A non-null result whose success flag is anything other than the string
    					// "true" is dropped without a message; only a null result shows the
    					// not-saved alert.
    					if(result != null && "true".equals(result.getSuccess())) {
    						// Stores the refreshed profile returned by the server, then hands the
    						// whole result to EcoUtil to record earned badges.
    						EcolifeApplication.setUser(ResultActivity.this, result.getProfile());
    						EcoUtil.saveBadge(result);
    					} else if (result == null) {
    						new AlertDialog.Builder(ResultActivity.this, R.style.Theme_Dialog).setTitle(R.string.app_name)
    								.setMessage(R.string.msg_points_not_saved).setPositiveButton(R.string.btn_ok, null).show();
    					}
    				}
        	 		
        	 	}.execute();
         }
	}
	
	protected void onResume() {
		super.onResume();
		// Rebinding on each resume keeps the SimpleFacebook instance tied to the current activity
		// before the share flow or result callbacks use it.
		simpleFacebook = SimpleFacebook.getInstance(this);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Facebook login results arrive here, so SimpleFacebook handles them first and the active
		// Session also receives them; the slide-right animation mirrors the slide-left used when
		// opening RedeemListActivity.
		simpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
		Session.getActiveSession().onActivityResult(this, requestCode,resultCode, data);
	}
	
	public void onClick(View v) {
		Intent intent = null;
		// Dispatches on the clicked view's id to share, open the redeem list or finish the trip
		// flow.
		switch(v.getId()) {
		case R.id.bt_sharefb:
				publishResult();
			break;
			
		case R.id.bt_redeemlist:
			intent = new Intent(ResultActivity.this, RedeemListActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			break;
			
		case R.id.bt_ok:
			// Clears the shared trip so the next recording starts from an empty Point. CLEAR_TOP
			// with SINGLE_TOP brings back an existing MainActivity instance and drops the screens
			// above it, instead of stacking a new one.
			EcolifeApplication.point = new Point();
			intent = new Intent(ResultActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
			default:break;
		}
	}
	
	/**
	 * Back is swallowed, so the user must leave through bt_ok, which also resets the shared point.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Unit labels are chosen from the raw values before the numbers are formatted, so label and
	 * number switch together; for example 1500 m gets the km unit and shows 1.
	 */
	private void setUpLayout(Point data) {
		
		if(Integer.parseInt(data.getDistance()) >=1000)
			setItemComponent(R.drawable.ic_distance,
					R.string.label_dashboard_distance,
					R.string.label_dashboard_distance_unit, totalDistanceLayout);
		else 	setItemComponent(R.drawable.ic_distance,
				R.string.label_dashboard_distance,
				R.string.label_dashboard_distance_m_unit, totalDistanceLayout);
		int timeHrC=0;
		// Whole hours from seconds, e.g. 5400 s gives 1; EcoUtil.checkTimeIsHour decides from that
		// count whether the hour unit or the minute unit is shown.
		timeHrC = Integer.parseInt(data.getTime())/3600;
		if(EcoUtil.checkTimeIsHour(String.valueOf(timeHrC))) {
			setItemComponent(R.drawable.ic_time,
					R.string.label_dashboard_time,
					R.string.label_dashboard_time_unit, totalTimeLayout);
		} else {
			setItemComponent(R.drawable.ic_time,
					R.string.label_dashboard_time,
					R.string.label_dashboard_time_min_unit, totalTimeLayout);
		}
		
		setItemComponent(R.drawable.ic_calories_burning,
				R.string.label_dashboard_calories,
				R.string.label_dashboard_calories_unit, totalCalLayout);
		
		setItemComponent(R.drawable.ic_saveco2,
				R.string.label_dashboard_saveco2,
				R.string.label_dashboard_saveco2_unit_g, totalCo2Layout);
		
		setItemComponent(R.drawable.ic_tree,
				R.string.label_dashboard_tree,
				R.string.label_dashboard_tree_unit, totalTreeLayout);
		
		
		// setting values...
		int distanceRaw = Integer.parseInt(data.getDistance());
		// Integer division drops the remainder, so 1500 becomes 1 and 2999 becomes 2; below 1000
		// the value stays in metres.
		int finalDistance = 0;
		if(distanceRaw>=1000) {
			finalDistance= distanceRaw/1000;
		} else {
			finalDistance = distanceRaw;
		}
		String finalTime = "";
		int timeRaw = Integer.parseInt(data.getTime());	
		// Splits seconds into parts: 3725 s gives 1 h, remainder 125, then 2 min and 5 s.
		int hours = timeRaw / 3600;
		int remainder = timeRaw % 3600;
		int minutes = remainder / 60;
		int seconds = remainder % 60;
		// Each part is zero-padded to two digits; 100 hours or more keeps all its digits.
		String hrString = (hours < 10 ? "0" : "")+hours;
		String minutesString = (minutes < 10 ? "0" : "")+minutes;
		String secondsString = (seconds < 10 ? "0" : "")+seconds;
		
		// An hour or more shows hh:mm (3725 s gives "01:02"), otherwise mm:ss (125 s gives
		// "02:05"), so seconds are dropped for long trips.
		if(timeRaw >= 3600) {
			finalTime = hrString+":"+minutesString;
		} else {
			finalTime = minutesString+":"+secondsString;
		}
		
		setItemComponentValue(String.valueOf(finalDistance),totalDistanceLayout);
		setItemComponentValue(finalTime,totalTimeLayout);
		// Burn is divided by 1000 and floored, e.g. "2500.7" shows 2; CO2 is floored without
		// scaling, and tree is shown as given.
		setItemComponentValue(String.valueOf((int)Math.floor(Double.parseDouble(data.getBurn())/1000)),totalCalLayout);
		setItemComponentValue(String.valueOf((int)Math.floor(Double.parseDouble(data.getSaveCo2()))),totalCo2Layout);
		setItemComponentValue(data.getTree(),totalTreeLayout);
	}
	

	/**
	 * Each tile view must contain icon, unit and label children with the shared
	 * dashboard_component ids. The label string goes through Html.fromHtml so markup in the
	 * resource is rendered.
	 */
	private void setItemComponent(int iconId, int labelId, int unitId, View view) {
		ImageView icon = (ImageView)view.findViewById(R.id.dashboard_component_icon);
		icon.setImageResource(iconId);
        TextView unit = (TextView)view.findViewById(R.id.dashboard_component_unit);
        unit.setText(getString(unitId));
        TextView label = (TextView)view.findViewById(R.id.dashboard_component_label);
        label.setText(Html.fromHtml(getString(labelId)));
        FontUtil.setRobotoBlackFont(this, unit);
        FontUtil.setRobotoBlackFont(this, label);
	}
	
	/**
	 * Writes only the number child of a tile; setUpLayout calls it after setItemComponent, so the
	 * tile already has its label and unit.
	 */
	private void setItemComponentValue(String value,View view) {
		TextView text = (TextView)view.findViewById(R.id.dashboard_component_text);
        text.setText(value);
        FontUtil.setRobotoRegularFont(this, text);
	}
	
	/**
	 * The progress dialog stays up across login, image download and publish; each listed failure
	 * callback dismisses it, while onThinking and onPrepareLoad leave it showing.
	 */
	public void publishResult() {
		
		final ProgressDialog p = new ProgressDialog(this,R.style.Theme_Dialog);
		p.setTitle(R.string.app_name);
		p.setMessage("Sharing to facebook");
		p.setCancelable(false);
		p.show();
		// onLogin is where the image fetch starts, so nothing is loaded until login succeeds.
		simpleFacebook.login(new OnLoginListener()
		{
			@Override
			public void onLogin()
			{
				// Picasso delivers the rendered bitmap to this target, which wraps it in a Photo
				// and publishes it.
				Target target = new Target() {

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap,Picasso.LoadedFrom from) {
                        Photo photo = new Photo.Builder()
                                .setImage(bitmap)
                                       .build();

                               // The story listener reports the outcome: success shows a
                               // confirmation, onFail shows the reason text, and onException shows
                               // a fixed message.
                               simpleFacebook.publish(photo, false, new OnCreateStoryObject()
                               {
                                   @Override
                                   public void onComplete(String id) {
                                	 super.onComplete(id);
	                             	p.dismiss();
 		                    		new AlertDialog.Builder(ResultActivity.this,R.style.Theme_Dialog)
 			                    		.setTitle("Share to Facebook success")
 			                    		.setPositiveButton(R.string.btn_ok, null)
 			                    		.show();
                                   }
                                   
                                   @Override
                                   public void onFail(String reason) {
                                	   super.onFail(reason);
                                	   p.dismiss();
  		                    		new AlertDialog.Builder(ResultActivity.this,R.style.Theme_Dialog)
  			                    		.setTitle(R.string.app_name)
  			                    		.setMessage(reason)
  			                    		.setPositiveButton(R.string.btn_ok, null)
  			                    		.show();
                                   }
                                   
                                   @Override
                                   public void onException(Throwable throwable) {
                                	   super.onException(throwable);
                                	   p.dismiss();
  		                    		new AlertDialog.Builder(ResultActivity.this,R.style.Theme_Dialog)
  			                    		.setTitle(R.string.app_name)
  			                    		.setMessage("Could not share to facebook")
  			                    		.setPositiveButton(R.string.btn_ok, null)
  			                    		.show();
                                   }
                               });
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    	p.dismiss();
                    	new AlertDialog.Builder(ResultActivity.this,R.style.Theme_Dialog)
		                    .setTitle(R.string.app_name)
		                    .setMessage("Could not share to facebook")
		                    .setPositiveButton(R.string.btn_ok, null)
		                    .show();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                }; 
                // keep a strong reference so the target is not garbage collected while loading
                findViewById(R.id.bt_sharefb).setTag(target);

                // This local name p refers to the Picasso instance only from here on; the Target
                // callbacks above still reach the progress dialog.
                Picasso p = Picasso.with(ResultActivity.this);

                // Every displayed metric is sent as a raw query value, so the shared image is
                // built from the same point data; the address passes through BaseApi.resolveUrl
                // before loading.
                p.load(BaseApi.resolveUrl("https://app.sharehost.example/ecolife/api/share/getimage?tree="+point.getTree()+"&ecopoint="
                		+point.getEcopoint()+"&distance="
                		+point.getDistance()+"&time="
                		+point.getTime()+"&calories="
                		+point.getBurn()+"&co2="+point.getSaveCo2())).into(target);
			
			}

			// Declined permissions, exceptions and failures during login only close the dialog,
			// with no message shown.
			@Override
			public void onNotAcceptingPermissions(Permission.Type type)
			{
				p.dismiss();
			}
			
			@Override
			public void onException(Throwable throwable)
			{
				p.dismiss();
			}
			
			@Override
			public void onFail(String reason)
			{
				p.dismiss();
			}
			
			@Override
			public void onThinking()
			{
			}
		});
	}

}
