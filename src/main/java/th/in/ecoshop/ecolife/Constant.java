/*
 * Keeps one Result.Static in private shared preferences as Gson JSON under a single key. setData
 * overwrites it synchronously with commit, and getData parses it back.
 */
package th.in.ecoshop.ecolife;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import th.in.ecoshop.ecolife.domain.Result;

public class Constant {
	
	private final String NAME = "CALCULATION_CONSTANT";
	private final String KEY_CONS = "CONSTANT";
	private SharedPreferences sp;

	public Constant(Context c) {
		sp = c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void setData(Result.Static p) {
		Gson gson = new Gson();
		String result = gson.toJson(p);
		sp.edit().putString(KEY_CONS, result).commit();
	}

	public Result.Static getData() {
		Gson gson = new Gson();
		// If setData has never run, the empty default is parsed, and Gson returns null.
		String result = sp.getString(KEY_CONS, "");
		return gson.fromJson(result, Result.Static.class);
	}

}
