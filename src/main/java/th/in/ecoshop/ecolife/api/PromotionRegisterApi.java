/*
 * Registers a user with a partner by posting six form fields: the user and partner ids, first
 * name, last name, email and telephone. The reply is parsed into ResponsePartnerRegister.
 * Parameters map one to one onto fields by position, so callers must pass name before lname.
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

public class PromotionRegisterApi extends BaseApi {
	public static final String URL = "https://app.vendor.example/ecolife/api/partner/register";

	public static ResponsePartnerRegister excute(String user_id, String partnerId, String name, String lname,
			String email, String telephone) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(URL);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
		nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
		nameValuePairs.add(new BasicNameValuePair("partner_id", partnerId));
		nameValuePairs.add(new BasicNameValuePair("name", name));
		nameValuePairs.add(new BasicNameValuePair("lname", lname));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("telephone", telephone));
		// All six values are URL-encoded together, so spaces in names or a plus sign in a
		// telephone number arrive intact.
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		String json = connectApi(httpPost);

		Gson gson = new Gson();
		ResponsePartnerRegister result = gson.fromJson(json, ResponsePartnerRegister.class);
		return result;
	}


	/**
	 * Gson fills success and message by name, and absent keys leave false and null.
	 */
	public static class ResponsePartnerRegister {
		public boolean success;
		public String message;
	}
}
