/*
 * Fetches a user's partner entries by posting user_id. It unwraps the list field of the JSON
 * object that comes back and returns only those entries, as Redeem items.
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

import th.in.ecoshop.ecolife.domain.Redeem;

public class PartnerListApi extends BaseApi {
	public static final String URL = "https://app.vendor.example/ecolife/api/partner/newlist";

	public static ArrayList<Redeem> execute(String user_id) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(URL);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("user_id", user_id));

		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		String json = connectApi(httpPost);

		// The reply must be a JSON object with a list key, and a missing key gives null rather
		// than an empty list.
		ArrayList<Redeem> result = new Gson().fromJson(json, ParnerResult.class).list;
		return result;
	}

	/**
	 * Serves only as a Gson target for unwrapping the reply, and Gson sets its package-private
	 * list field by reflection.
	 */
	public static class ParnerResult {
		ArrayList<Redeem> list;
	}

}
