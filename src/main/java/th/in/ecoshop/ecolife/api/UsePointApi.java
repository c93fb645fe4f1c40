/*
 * Spends points on a redeem item by posting ecopoint, user_id and redeem_id as a URL-encoded form.
 * The JSON reply is decoded into a Result.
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

public class UsePointApi extends BaseApi{

	public static final String URL  = "https://app.service-host.example/ecolife/api/redeem/usepoint";

	/**
	 * All three arguments are Strings and are sent verbatim. Callers must keep the order userId,
	 * ecopoint, redeemId, since a swap still compiles.
	 */
	public static Result excute(String userId,String ecopoint,String redeemId) throws ClientProtocolException, IOException{
		HttpPost post = new HttpPost(URL);
		List<NameValuePair> parems = new ArrayList<NameValuePair>(3);
		parems.add(new BasicNameValuePair("ecopoint", ecopoint));
		parems.add(new BasicNameValuePair("user_id", userId));
		parems.add(new BasicNameValuePair("redeem_id", redeemId));
		post.setEntity(new UrlEncodedFormEntity(parems));
		String json = connectApi(post);
		Gson gson = new Gson();
		Result result = gson.fromJson(json,Result.class);
		return result;
	}
}
