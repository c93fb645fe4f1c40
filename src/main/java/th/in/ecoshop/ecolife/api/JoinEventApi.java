/*
 * Signs a user up for an event by posting user_id and event_id. The reply is read into the nested
 * JoinEventResult, which holds only a success flag and a message.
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

public class JoinEventApi extends BaseApi {
	public static final String URL = "https://app.vendor.example/ecolife/api/partner/joinevent";
	
	public static JoinEventResult execute(String user_id, int event_id) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(URL);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
		// The int is sent as decimal text, so an event_id of 42 becomes "42".
		nameValuePairs.add(new BasicNameValuePair("event_id", String.valueOf(event_id)));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		String json = connectApi(httpPost);

		Gson gson = new Gson();
		JoinEventResult result = gson.fromJson(json, JoinEventResult.class);
		return result;
	}


	/**
	 * Gson fills these public fields by name. A reply without success leaves it false, and one
	 * without message leaves it null.
	 */
	public static class JoinEventResult {
		public boolean success;
		public String message;
	}

}
