/*
 * Posts an item id as the form field id to the detail endpoint and returns the response text
 * unparsed, leaving any JSON handling to the caller.
 */
package th.in.ecoshop.ecolife.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class RedeemDetailApi extends BaseApi {

	public static final String URL = "https://app.vendor.example/ecolife/api/redeem/getdetail";
	
	public static String excute(String id) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(URL);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("id", id));
		
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		// No Gson step runs here, so the return value is exactly the String that connectApi
		// produced.
		String result = connectApi(httpPost);
		return result;
	}
}
