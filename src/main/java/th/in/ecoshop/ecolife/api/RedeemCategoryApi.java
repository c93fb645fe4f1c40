/*
 * Fetches every redeem category with a POST that has no body and parses the JSON array reply into
 * a list of Category objects through a TypeToken.
 */
package th.in.ecoshop.ecolife.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;

import th.in.ecoshop.ecolife.domain.Category;

public class RedeemCategoryApi extends BaseApi {

	public static final String URL = "https://app.vendor.example/ecolife/api/category/getcategory";
	
	public static List<Category> excute() throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(URL);
		String json = connectApi(httpPost);
		
		Gson gson = new Gson();
		// An empty JSON array gives an empty list, not null.
		List<Category> result = gson.fromJson(json, new TypeToken<List<Category>>(){}.getType());
		return result;
	}
}
