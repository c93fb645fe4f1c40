/*
 * Uploads one activity record. The nine getters of a Point become form fields (user id, ecopoint,
 * distance, time, burn, saved CO2, tree, badge id and activity), which are posted to the point
 * endpoint, and the JSON reply is parsed into a Result.
 */
package th.in.ecoshop.ecolife.api;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import th.in.ecoshop.ecolife.domain.Point;
import th.in.ecoshop.ecolife.domain.Result;

public class PointApi extends BaseApi {
	public static final String URL = "https://app.vendor.example/ecolife/api/getpoint/getpoint";

	public static Result excute(Point data) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(URL);
		// A capacity of 9 equals the number of pairs. Each getter must return a String, since
		// BasicNameValuePair takes String values.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);

		// These key strings are what the server receives, so renaming one changes the upload even
		// if the getter stays the same.
		nameValuePairs.add(new BasicNameValuePair("user_id", data.getUserId()));
		nameValuePairs.add(new BasicNameValuePair("ecopoint", data.getEcopoint()));
		nameValuePairs.add(new BasicNameValuePair("distance", data.getDistance()));
		nameValuePairs.add(new BasicNameValuePair("time", data.getTime()));
		nameValuePairs.add(new BasicNameValuePair("burn", data.getBurn()));
		nameValuePairs.add(new BasicNameValuePair("save_co2", data.getSaveCo2()));
		nameValuePairs.add(new BasicNameValuePair("tree", data.getTree()));
		nameValuePairs.add(new BasicNameValuePair("badge_id", data.getBadgeId()));
		nameValuePairs.add(new BasicNameValuePair("activity", data.getActivity()));

		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		String json = connectApi(httpPost);

		Gson gson = new Gson();
		Result result = gson.fromJson(json, Result.class);
		return result;
	}
}
