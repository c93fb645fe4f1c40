/*
 * Fetches the day's promotion with a POST that has no body and parses the reply into the domain
 * Promotion class. That class is written fully qualified because this class has the same simple
 * name.
 */
package th.in.ecoshop.ecolife.api;

import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;

public class Promotion extends BaseApi {

	public static final String URL = "https://app.vendor.example/ecolife/api/promotion/day";
	
	public static th.in.ecoshop.ecolife.domain.Promotion excute() throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(URL);
		String json = connectApi(httpPost);
		
		Gson gson = new Gson();
		th.in.ecoshop.ecolife.domain.Promotion result = gson.fromJson(json, th.in.ecoshop.ecolife.domain.Promotion.class);
		return result;
	}
}
