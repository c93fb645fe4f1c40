/*
 * Sets up crash reporting and the shared image loader when the process starts, and holds app-wide
 * state in static fields. The current user lives both in memory and as Gson JSON under the "user"
 * key of the default SharedPreferences, so it survives a process restart. The other static fields
 * (badges, redeem, badge, point) are shared in memory only and are not persisted here.
 */
package th.in.ecoshop.ecolife.app;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import th.in.ecoshop.ecolife.domain.Badge;
import th.in.ecoshop.ecolife.domain.Point;
import th.in.ecoshop.ecolife.domain.Redeem;
import th.in.ecoshop.ecolife.domain.User;
import th.in.ecoshop.ecolife.domain.UserBadge;

public class EcolifeApplication extends Application {
	/**
	 * This is null in a fresh process until setUser runs; getUser falls back to preferences while
	 * it is null.
	 */
	private static User user;

	public static final String IS_FIRSTTIME = "ecolife_firsttime";
	public static final String LOGIN_U_ID = "ecolife_user_id";
	public static final String LOGIN_U_PARNER = "user_is_parner";
	
	public static List<Badge> badges;
	public static List<UserBadge> userBadge;
	public static Redeem redeem;
	public static Badge badge;
	public static Point point;
	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());
		 ImageLoaderConfiguration configurationImage = new ImageLoaderConfiguration.Builder(
				 this.getApplicationContext()).build();
	     // The shared ImageLoader must be initialised here, before any screen asks it to load an
	     // image.
	     ImageLoader.getInstance().init(configurationImage);
	}

	public static void setUser(Context c,User user) {
		EcolifeApplication.user = user;
		Gson gson = new Gson();
		// commit() writes synchronously. A null user is stored as the JSON text "null", which
		// getUser later decodes back to null.
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("user", gson.toJson(user)).commit();
	}

	public static User getUser(Context c) {
		// The decoded User is not stored back into the static field. Each call decodes the JSON
		// again and returns a new object until setUser runs.
		if(user == null){
			String json = PreferenceManager.getDefaultSharedPreferences(c).getString("user", null);
			if(json != null){
				Gson gson = new Gson();
				return gson.fromJson(json, User.class);
			}else{
				return null;
			}			
		}else{
			return EcolifeApplication.user;
		}
	}
}
