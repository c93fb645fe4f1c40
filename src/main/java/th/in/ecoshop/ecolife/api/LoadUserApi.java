/*
 * Posts a user id together with a req_time field to the user-load endpoint and returns the reply
 * parsed into a Result.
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

import th.in.ecoshop.ecolife.domain.Result;

public class LoadUserApi extends BaseApi {
	public static final String URL = "https://app.vendor.example/ecolife/api/user/checkload";

	public static Result excute(String userId) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(URL);
		// A capacity of 2 matches the two pairs added below, and the form body lists them in
		// insertion order with user_id first.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("user_id", userId));
		nameValuePairs.add(new BasicNameValuePair("req_time", ""));

		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		String json = connectApi(httpPost);

		Gson gson = new Gson();
		// Gson ignores JSON keys that Result lacks and leaves Result fields absent from the JSON
		// at their defaults.
		Result result = gson.fromJson(json, Result.class);
		return result;
	}
}
