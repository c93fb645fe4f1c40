package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The stand-in's data and the work behind each API path. Users, their points, badges, codes and
 * partners live in memory; badges, categories, items, partners, promotions, constants and image
 * colours come from backend-seed.json. BackendServer calls it under a lock.
 */
class Backend {

	private static final String[] REQUIRED = {"email", "password", "password2", "firstname", "lastname"};
	private static final String[] PROFILE = {"firstname", "lastname", "email", "gender", "birthday", "weight", "height",
			"address", "telephone", "facebook"};
	// The totals a finished session adds to, by the names getpoint receives them
	private static final String[] TOTALS = {"ecopoint", "distance", "time", "burn", "save_co2", "tree"};

	static class Member {
		String id;
		String password;
		String image;
		String cardCode;
		String created;
		JsonObject info = new JsonObject();
		double balance;
		Map<String, Double> totals = new HashMap<String, Double>();
		Set<String> badges = new LinkedHashSet<String>();
		Set<Integer> partners = new HashSet<Integer>();
		Set<Integer> events = new HashSet<Integer>();
		// {time in ms, ecopoints} for each session
		List<double[]> earnings = new ArrayList<double[]>();
		// item id -> {code, time} of the last redeem
		Map<String, String[]> codes = new HashMap<String, String[]>();
		int shares;
	}

	final JsonObject seed = JsonParser.parseReader(new InputStreamReader(
			Backend.class.getResourceAsStream("/backend-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	String baseUrl;
	int version = 1;
	private final Map<String, Member> members = new LinkedHashMap<String, Member>();
	private final Set<String> issued = new HashSet<String>();
	private final Random random = new Random();

	/**
	 * The reply to path (after /ecolife/api/): a JsonElement, or a String for redeem/getdetail, or
	 * null for an unknown path. avatar is an uploaded file with its name, or null.
	 */
	Object answer(String path, Map<String, String> p, byte[] avatar, String avatarName) {
		Member m = members.get(p.get("user_id"));
		if (m == null && p.containsKey("user_id")) {
			return reply("false", "message", "Unknown user");
		}
		switch (path) {
		case "user/register":
			return register(p, avatar, avatarName);
		case "user/login":
			m = byField("email", p.get("email"));
			if (m == null || !m.password.equals(p.get("password"))) {
				return reply("false", "message", "Email or password incorrect");
			}
			return login(m);
		case "user/fblogin":
			m = byField("facebook", p.get("token"));
			return m == null ? reply("false", "message", "No Ecolife account for this Facebook user") : login(m);
		case "user/checkload":
			return login(m);
		case "user/checkupdate":
			JsonObject update = new JsonObject();
			update.addProperty("version", version);
			return update;
		case "user/edit":
			return edit(m, p, avatar, avatarName);
		case "forgot/forgotpass":
			return byField("email", p.get("email")) == null ? reply("false", "message", "This email is not registered")
					: reply("true", "message", "A link to set a new password has been sent to " + p.get("email"));
		case "getpoint/getpoint":
			return point(m, p);
		case "checkcount/countshare":
			m.shares++;
			return profile(reply("true", "message", "Shared " + m.shares + " times"), m);
		case "rank/rankweek":
			return rank(System.currentTimeMillis() - 7 * 24 * 3600 * 1000L);
		case "rank/rankall":
			return rank(0);
		case "badge/getbadge":
			return badges(m);
		case "category/getcategory":
			JsonArray categories = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("categories")) {
				categories.add(images(e, "image", "active_image"));
			}
			return categories;
		case "redeem/newgetredeem":
			JsonArray items = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("items")) {
				items.add(item(m, e.getAsJsonObject()));
			}
			return items;
		case "redeem/getdetail":
			JsonObject detail = find("items", "redeem_id", p.get("id"));
			return detail == null ? "" : detail.get("detail").getAsString();
		case "redeem/usepoint":
			return usePoint(m, find("items", "redeem_id", p.get("redeem_id")));
		case "partner/newlist":
			JsonArray list = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("partners")) {
				JsonObject partner = images(e, "partner_image");
				partner.remove("codes");
				partner.addProperty("is_partner", isPartner(m, partner));
				list.add(partner);
			}
			JsonObject partners = new JsonObject();
			partners.add("list", list);
			return partners;
		case "partner/joinevent":
			int event = Integer.parseInt(p.get("event_id"));
			if (find("partners", "event_id", p.get("event_id")) == null && find("items", "event_id", p.get("event_id")) == null) {
				return flag(false, "There is no such event");
			}
			m.events.add(event);
			return flag(true, "You have joined the event");
		case "partner/usecode":
			JsonObject partner = find("partners", "partner_id", p.get("partner_id"));
			if (partner == null || !partner.getAsJsonArray("codes").contains(new JsonPrimitive(p.get("code")))) {
				return flag(false, "This code is not valid for this partner");
			}
			m.partners.add(partner.get("partner_id").getAsInt());
			return flag(true, "You are now a member of " + partner.get("partner_name").getAsString());
		case "partner/register":
			partner = find("partners", "partner_id", p.get("partner_id"));
			if (partner == null) {
				return flag(false, "There is no such partner");
			}
			for (String key : new String[] {"name", "lname", "email", "telephone"}) {
				if (empty(p.get(key))) {
					return flag(false, "Please fill in " + key);
				}
			}
			m.partners.add(partner.get("partner_id").getAsInt());
			return flag(true, "You are now a member of " + partner.get("partner_name").getAsString());
		case "promotion/day":
			JsonArray promotions = seed.getAsJsonArray("promotions");
			long day = System.currentTimeMillis() / (24 * 3600 * 1000L);
			JsonObject promotion = images(promotions.get((int) (day % promotions.size())), "promotion_image");
			promotion.addProperty("promotion_time", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
			promotion.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			return promotion;
		default:
			return null;
		}
	}

	private JsonObject register(Map<String, String> p, byte[] avatar, String avatarName) {
		String error = null;
		for (String key : REQUIRED) {
			if (error == null && empty(p.get(key))) {
				error = "Please fill in " + key;
			}
		}
		if (error == null && !p.get("password").equals(p.get("password2"))) {
			error = "The passwords do not match";
		}
		if (error == null && byField("email", p.get("email")) != null) {
			error = "This email is already registered";
		}
		if (error != null) {
			return reply("false", "error", error);
		}
		Member m = new Member();
		m.id = String.valueOf(members.size() + 1);
		m.password = p.get("password");
		m.cardCode = String.format("ECO%08d", members.size() + 1);
		m.created = now();
		for (String key : PROFILE) {
			m.info.addProperty(key, p.containsKey(key) ? p.get(key) : "");
		}
		m.info.addProperty("birthday", birthday(m.info.get("birthday").getAsString()));
		saveAvatar(m, avatar, avatarName);
		members.put(m.id, m);
		return login(m);
	}

	private JsonObject edit(Member m, Map<String, String> p, byte[] avatar, String avatarName) {
		Member other = byField("email", p.get("email"));
		if (other != null && other != m) {
			return reply("false", "error", "This email is already registered");
		}
		for (String key : PROFILE) {
			if (p.containsKey(key) && !key.equals("facebook")) {
				m.info.addProperty(key, p.get(key));
			}
		}
		m.info.addProperty("birthday", birthday(m.info.get("birthday").getAsString()));
		saveAvatar(m, avatar, avatarName);
		return profile(reply("true", "message", "Your profile has been saved"), m);
	}

	/** A birthday posted as year-month-day or day-month-year, kept as a date and answered as day-month-year; other text as sent. */
	private static String birthday(String sent) {
		for (String form : new String[] {"yyyy-M-d", "dd-MM-yyyy"}) {
			SimpleDateFormat format = new SimpleDateFormat(form, Locale.US);
			format.setLenient(false);
			ParsePosition end = new ParsePosition(0);
			Date date = format.parse(sent, end);
			if (date != null && end.getIndex() == sent.length()) {
				return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date);
			}
		}
		return sent;
	}

	private JsonObject point(Member m, Map<String, String> p) {
		for (String key : TOTALS) {
			m.totals.put(key, total(m, key) + num(p.get(key)));
		}
		m.balance += num(p.get("ecopoint"));
		m.earnings.add(new double[] {System.currentTimeMillis(), num(p.get("ecopoint"))});
		JsonArray earned = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("badges")) {
			JsonObject badge = e.getAsJsonObject();
			String id = badge.get("id").getAsString();
			if (!m.badges.contains(id) && total(m, badge.get("total").getAsString()) >= badge.get("reach").getAsDouble()) {
				m.badges.add(id);
				earned.add(badge(badge));
			}
		}
		JsonObject result = profile(reply("true", "message", "Your ecopoints have been added"), m);
		result.add("new_badge", earned);
		return result;
	}

	private JsonArray rank(long since) {
		final Map<Member, Double> earned = new HashMap<Member, Double>();
		List<Member> list = new ArrayList<Member>(members.values());
		for (Member m : list) {
			double sum = 0;
			for (double[] earning : m.earnings) {
				sum += earning[0] >= since ? earning[1] : 0;
			}
			earned.put(m, sum);
		}
		Collections.sort(list, (a, b) -> Double.compare(earned.get(b), earned.get(a)));
		JsonArray ranks = new JsonArray();
		for (Member m : list) {
			JsonObject rank = new JsonObject();
			rank.add("firstname", m.info.get("firstname"));
			rank.add("lastname", m.info.get("lastname"));
			rank.addProperty("ecopoint", String.valueOf((long) (double) earned.get(m)));
			ranks.add(rank);
		}
		return ranks;
	}

	private JsonObject badges(Member m) {
		JsonArray all = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("badges")) {
			all.add(badge(e.getAsJsonObject()));
		}
		JsonArray owned = new JsonArray();
		for (String id : m.badges) {
			JsonObject badge = new JsonObject();
			badge.addProperty("badge_id", id);
			owned.add(badge);
		}
		JsonObject result = reply("true", "message", "");
		result.add("all_badge", all);
		result.add("user_badge", owned);
		return result;
	}

	private JsonObject item(Member m, JsonObject seedItem) {
		JsonObject item = images(seedItem, "image", "image_detail");
		item.remove("detail");
		item.addProperty("ecopoint_text", item.get("ecopoint").getAsString() + " ecopoints");
		JsonObject partner = find("partners", "partner_id", String.valueOf(number(item, "partner_id")));
		if (partner != null) {
			item.add("partner_name", partner.get("partner_name"));
			item.add("partner_detail", partner.get("partner_detail"));
			item.addProperty("partner_image", image(partner.get("partner_image").getAsString()));
		}
		item.addProperty("is_partner", isPartner(m, item));
		String[] code = m.codes.get(item.get("redeem_id").getAsString());
		item.addProperty("last_code", code == null ? "" : code[0]);
		item.addProperty("redeem_time", code == null ? "" : code[1]);
		return item;
	}

	private JsonObject usePoint(Member m, JsonObject item) {
		double cost = item.get("ecopoint").getAsDouble();
		if (m.balance < cost) {
			return reply("false", "message", "Not enough ecopoints");
		}
		m.balance -= cost;
		String code;
		do {
			code = String.format("EC%06d", random.nextInt(1000000));
		} while (!issued.add(code));
		String[] redeemed = {code, now()};
		m.codes.put(item.get("redeem_id").getAsString(), redeemed);
		JsonObject result = profile(reply("true", "message", "Show this code at the counter"), m);
		result.addProperty("redeem_code", code);
		result.addProperty("redeem_time", redeemed[1]);
		return result;
	}

	private JsonObject login(Member m) {
		JsonObject result = reply("true", "message", "Welcome " + m.info.get("firstname").getAsString());
		result.add("user", user(m));
		result.add("staticdata", seed.get("staticdata"));
		return result;
	}

	private JsonObject user(Member m) {
		JsonObject user = m.info.deepCopy();
		user.addProperty("id", m.id);
		user.addProperty("user_image", m.image != null ? baseUrl + "/ecolife/uploads/" + m.image : image("avatar"));
		user.addProperty("ecopoint", String.valueOf((long) m.balance));
		user.addProperty("card_code", m.cardCode);
		user.addProperty("created_time", m.created);
		double distance = total(m, "distance");
		double time = total(m, "time");
		user.addProperty("total_distance", String.valueOf((long) distance));
		user.addProperty("dis", distance >= 1000 ? "KM" : "M");
		user.addProperty("total_time", time >= 3600 ? String.format(Locale.US, "%.1f", time / 3600) : String.valueOf((long) (time / 60)));
		user.addProperty("time", time >= 3600 ? "Hr" : "Min");
		// burn is received in calories and shown in kcal, save_co2 in grams and shown in kg
		user.addProperty("total_burn", String.valueOf((long) (total(m, "burn") / 1000)));
		user.addProperty("total_co2", String.format(Locale.US, "%.2f", total(m, "save_co2") / 1000));
		user.addProperty("total_tree", String.valueOf((long) total(m, "tree")));
		user.addProperty("total_tree_number", String.valueOf((long) total(m, "tree")));
		return user;
	}

	private JsonObject profile(JsonObject result, Member m) {
		result.add("profile", user(m));
		return result;
	}

	private JsonObject badge(JsonObject seedBadge) {
		JsonObject badge = images(seedBadge, "image");
		badge.remove("total");
		badge.remove("reach");
		return badge;
	}

	private void saveAvatar(Member m, byte[] avatar, String avatarName) {
		if (avatar != null) {
			String name = avatarName == null ? "" : avatarName.toLowerCase(Locale.US);
			m.image = "avatar-" + m.id + "-" + uploads.size() + (name.endsWith(".png") ? ".png" : ".jpg");
			uploads.put(m.image, avatar);
		}
	}

	private boolean isPartner(Member m, JsonObject o) {
		return m.partners.contains(number(o, "partner_id")) || m.events.contains(number(o, "event_id"));
	}

	private Member byField(String key, String value) {
		for (Member m : members.values()) {
			if (!empty(value) && value.equalsIgnoreCase(m.info.get(key).getAsString())) {
				return m;
			}
		}
		return null;
	}

	private JsonObject find(String list, String key, String value) {
		for (JsonElement e : seed.getAsJsonArray(list)) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && v.getAsString().equals(value) && !value.equals("0")) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	// A copy of a seed object with the named image fields turned into URLs
	private JsonObject images(JsonElement seedObject, String... keys) {
		JsonObject copy = seedObject.getAsJsonObject().deepCopy();
		for (String key : keys) {
			copy.addProperty(key, image(copy.get(key).getAsString()));
		}
		return copy;
	}

	String image(String name) {
		return baseUrl + "/ecolife/images/" + name + ".png";
	}

	private static JsonObject reply(String success, String key, String text) {
		JsonObject result = new JsonObject();
		result.addProperty("success", success);
		result.addProperty(key, text);
		return result;
	}

	private static JsonObject flag(boolean success, String message) {
		JsonObject result = new JsonObject();
		result.addProperty("success", success);
		result.addProperty("message", message);
		return result;
	}

	private static double total(Member m, String key) {
		Double total = m.totals.get(key);
		return total == null ? 0 : total;
	}

	private static int number(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsInt() : 0;
	}

	private static double num(String s) {
		return empty(s) ? 0 : Double.parseDouble(s.trim());
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
