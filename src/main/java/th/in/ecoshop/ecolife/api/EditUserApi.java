/*
 * Sends a profile edit to the user edit endpoint and parses the JSON reply into a Result with
 * Gson. excuteFb posts the ten profile fields as a URL-encoded form. excute posts the same fields
 * as multipart form data and, when Register.getAvatar() holds a path, adds that file as an avatar
 * part. Both go through BaseApi.connectApi, which may swap the host through the ecolife.server
 * property and returns the body decoded as UTF-8.
 */
package th.in.ecoshop.ecolife.api;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

import th.in.ecoshop.ecolife.domain.Register;
import th.in.ecoshop.ecolife.domain.Result;

public class EditUserApi extends BaseApi{

	public static final String URL = "https://app.vendor.example/ecolife/api/user/edit";

	public static Result excuteFb(Register data) throws ClientProtocolException, IOException{
		HttpPost post = new HttpPost(URL);
		// This is only the list's starting capacity, matching the ten fields added below.
		int size = 10;
		List<NameValuePair> parems = new ArrayList<NameValuePair>(size);
		parems.add(new BasicNameValuePair("user_id", data.getUserId()));
		parems.add(new BasicNameValuePair("firstname", data.getFirstname()));
		parems.add(new BasicNameValuePair("lastname", data.getLastname()));
		parems.add(new BasicNameValuePair("email", data.getEmail()));
		parems.add(new BasicNameValuePair("gender", data.getGender()));
		parems.add(new BasicNameValuePair("birthday", data.getBirthday()));
		parems.add(new BasicNameValuePair("weight", data.getWeight()));
		parems.add(new BasicNameValuePair("height", data.getHeight()));
		parems.add(new BasicNameValuePair("address", data.getAddress()));
		parems.add(new BasicNameValuePair("telephone", data.getTelephone()));
		// UTF-8 encoding lets non-ASCII names and addresses arrive intact.
		post.setEntity(new UrlEncodedFormEntity(parems, "UTF-8"));
		// connectApi returns the reply body; a network failure escapes to the caller as
		// IOException.
		String json = connectApi(post);
		Gson gson = new Gson();
		Result result = gson.fromJson(json,Result.class);
		return result;
	}

	public static Result excute(Register data) throws ClientProtocolException, IOException{
		HttpPost post = new HttpPost(URL);
		int size = 10;
		// The capacity grows to eleven when an avatar path will be added.
		if(data.getAvatar() != null && !data.getAvatar().isEmpty())size++;
		List<NameValuePair> parems = new ArrayList<NameValuePair>(size);
		parems.add(new BasicNameValuePair("user_id", data.getUserId()));
		parems.add(new BasicNameValuePair("firstname", data.getFirstname()));
		parems.add(new BasicNameValuePair("lastname", data.getLastname()));
		parems.add(new BasicNameValuePair("email", data.getEmail()));
		parems.add(new BasicNameValuePair("gender", data.getGender()));
		parems.add(new BasicNameValuePair("birthday", data.getBirthday()));
		parems.add(new BasicNameValuePair("weight", data.getWeight()));
		parems.add(new BasicNameValuePair("height", data.getHeight()));
		parems.add(new BasicNameValuePair("address", data.getAddress()));
		parems.add(new BasicNameValuePair("telephone", data.getTelephone()));
		if(data.getAvatar() != null && !data.getAvatar().isEmpty()){
			parems.add(new BasicNameValuePair("avatar", data.getAvatar()));
		}
		// BROWSER_COMPATIBLE mode writes only the part headers a browser form would send.
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		for (int index = 0; index < parems.size(); index++) {
			// Parts are matched by name. The avatar value is a local file path, sent as the file's
			// bytes; every other field is a UTF-8 text part.
			if (parems.get(index).getName().equalsIgnoreCase("avatar")) {
				entity.addPart(parems.get(index).getName(), new FileBody(new File (parems.get(index).getValue())));
			} else {
				entity.addPart(parems.get(index).getName(),
						new StringBody(parems.get(index).getValue(), Charset.forName("UTF-8")));
			}
		}
		post.setEntity(entity);
		String json = connectApi(post);
		Gson gson = new Gson();
		Result result = gson.fromJson(json,Result.class);
		return result;
	}
}
