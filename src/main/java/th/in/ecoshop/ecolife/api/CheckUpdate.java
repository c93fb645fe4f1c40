/*
 * Asks the update-check endpoint about the Android build by posting the fixed form field
 * device=android. The JSON reply is mapped onto the domain class that has the same simple name.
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

public class CheckUpdate extends BaseApi {
	public static final String URL = "https://app.vendor.example/ecolife/api/user/checkupdate";
	
	/**
	 * The return type is fully qualified because this class's own name, CheckUpdate, would
	 * otherwise shadow the domain type.
	 */
	public static th.in.ecoshop.ecolife.domain.CheckUpdate excute() throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(URL);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("device", "android"));
		
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		String json = connectApi(httpPost);
		
		Gson gson = new Gson();
		th.in.ecoshop.ecolife.domain.CheckUpdate result = gson.fromJson(json, th.in.ecoshop.ecolife.domain.CheckUpdate.class);
		return result;
	}
}
