/*
 * Submits a code for a partner on behalf of a user by posting user_id, partner_id and code. The
 * reply becomes a ResponseUseCode, which holds a success flag and a message.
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

public class PromotionCheckApi extends BaseApi {
	public static final String URL = "https://app.vendor.example/ecolife/api/partner/usecode";

	public static ResponseUseCode excute(String userId, String partnerId, String code) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(URL);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("user_id", userId));
		nameValuePairs.add(new BasicNameValuePair("partner_id", partnerId));
		nameValuePairs.add(new BasicNameValuePair("code", code));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		String json = connectApi(httpPost);

		Gson gson = new Gson();
		// Gson maps success and message by name, and a reply without success gives false.
		ResponseUseCode result = gson.fromJson(json, ResponseUseCode.class);
		return result;
	}


	/**
	 * Has the same two fields as the result classes of the join-event and partner-register calls,
	 * but each call parses into its own class.
	 */
	public static class ResponseUseCode {
		public boolean success;
		public String message;
	}
}
