/*
 * Reports a share of activity stats by copying nine Point fields into form pairs. It posts them
 * URL-encoded to the count-share endpoint and decodes the JSON reply into a Result. Point's fields
 * default to "0", so any value the caller never set is still sent as "0".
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

public class ShareApi extends BaseApi{

	public static final String URL  = "https://app.service-host.example/ecolife/api/checkcount/countshare";

	public static Result excute(Point data) throws ClientProtocolException, IOException{
		HttpPost post = new HttpPost(URL);
		List<NameValuePair> parems = new ArrayList<NameValuePair>(9);
		parems.add(new BasicNameValuePair("user_id", data.getUserId()));
		parems.add(new BasicNameValuePair("ecopoint", data.getEcopoint()));
		parems.add(new BasicNameValuePair("distance", data.getDistance()));
		parems.add(new BasicNameValuePair("time", data.getTime()));
		parems.add(new BasicNameValuePair("burn", data.getBurn()));
		// The form key here is "save_co2", while Point's Gson name is "save_co_2". Only this key
		// reaches the endpoint.
		parems.add(new BasicNameValuePair("save_co2", data.getSaveCo2()));
		parems.add(new BasicNameValuePair("tree", data.getTree()));
		parems.add(new BasicNameValuePair("badge_id", data.getBadgeId()));
		parems.add(new BasicNameValuePair("activity", data.getActivity()));
		// No charset is given, so the entity uses the library's default encoding, unlike the UTF-8
		// form that excuteFb builds.
		post.setEntity(new UrlEncodedFormEntity(parems));
		String json = connectApi(post);
		Gson gson = new Gson();
		Result result = gson.fromJson(json,Result.class);
		return result;
	}
}
