/*
 * Retrieves the redeemable items for a user by posting user_id and parsing the reply, a JSON
 * array, into a list of Redeem objects.
 */
package th.in.ecoshop.ecolife.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import th.in.ecoshop.ecolife.domain.Redeem;

public class RedeemApi extends BaseApi {

	public static final String URL = "https://app.vendor.example/ecolife/api/redeem/newgetredeem";
	
	public static List<Redeem> excute(String user_id) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(URL);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
		
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		String json = connectApi(httpPost);
		
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic element type at runtime. A reply that
		// is a JSON object rather than an array makes Gson throw JsonSyntaxException.
		List<Redeem> result = gson.fromJson(json, new TypeToken<List<Redeem>>(){}.getType());
		return result;
	}
}
