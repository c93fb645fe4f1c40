/*
 * Logs a user in by posting only the email and password of a Register as a URL-encoded form. The
 * JSON reply is decoded into a Result.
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

import th.in.ecoshop.ecolife.domain.Register;
import th.in.ecoshop.ecolife.domain.Result;

public class UserLoginApi extends BaseApi{

	public static final String URL = "https://app.service-host.example/ecolife/api/user/login";

	/**
	 * Every other Register field is ignored, so a Register filled with just these two values is
	 * enough.
	 */
	public static Result excute(Register data) throws ClientProtocolException, IOException{
		HttpPost post = new HttpPost(URL);
		List<NameValuePair> parems = new ArrayList<NameValuePair>(2);
		parems.add(new BasicNameValuePair("email", data.getEmail()));
		parems.add(new BasicNameValuePair("password", data.getPassword()));
		post.setEntity(new UrlEncodedFormEntity(parems));
        String json = connectApi(post);
		Gson gson = new Gson();
		Result result = gson.fromJson(json,Result.class);
        return result;
	}
}
