/*
 * Loads two leaderboards, weekly and all-time, from separate endpoints using POSTs with no body.
 * Both methods parse the reply the same way.
 */
package th.in.ecoshop.ecolife.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;

import th.in.ecoshop.ecolife.domain.Rank;

public class RankApi extends BaseApi {

	public static final String URL_WEEKLY = "https://app.vendor.example/ecolife/api/rank/rankweek";
	public static final String URL_ALL = "https://app.vendor.example/ecolife/api/rank/rankall";
	
	public static List<Rank> excuteWeekly() throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(URL_WEEKLY);
		String json = connectApi(httpPost);
		
		Gson gson = new Gson();
		// The reply must be a top-level JSON array. The TypeToken keeps the List<Rank> element
		// type, which a plain class literal would lose to erasure.
		List<Rank> result = gson.fromJson(json, new TypeToken<List<Rank>>(){}.getType());
		return result;
	}
	
	public static List<Rank> excuteAll() throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(URL_ALL);
		String json = connectApi(httpPost);
		
		Gson gson = new Gson();
		// Parses exactly as the weekly call does, and only the endpoint differs.
		List<Rank> result = gson.fromJson(json, new TypeToken<List<Rank>>(){}.getType());
		return result;
	}
}
