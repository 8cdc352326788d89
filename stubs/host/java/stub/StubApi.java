// Stand-in for the platform and social-network servers (test class path only), not the real
// services: the data and the replies behind stub.StubServer. It starts from seed.json and computes
// every reply from what the app has posted since, in the shapes that the app's parsers read.
package stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the server's whole state; StubServer.reset() replaces it with a fresh one.
 * Status ids are also their mids. A question's category (for get_search cate_id) is the cate_id of
 * the expert it was addressed to; expert and search categories share one id space. An expert's
 * vip_get_asks lists the unanswered questions addressed to him or in his subject. The new-answer
 * count covers answers to the user's questions made since he last loaded page 1 of get_asks
 * without a keyword (seeded answers count as seen). Every reply is a JSON text without nulls,
 * sent with HTTP 200.
 */
class StubApi {

	static final int KIND_ASK = 0;
	static final int KIND_ANSWER = 1;
	static final int KIND_SELF = 2;
	static final int KIND_REPOST = 3;
	static final int KIND_PLAIN = 4;

	static final int CODE_OK = 0;
	static final int CODE_BAD_PARAM = 2;
	static final int CODE_BAD_TOKEN = 3;
	static final int CODE_NOT_EXPERT = 4;
	static final int CODE_NOT_FOUND = 5;
	static final int CODE_ANSWERED = 6;
	static final int CODE_DISABLED = 7;
	static final int CODE_HAVED_COLLECT = 18;
	static final int CODE_NO_SUCH_API = 404;
	static final int CODE_NEED_POST = 405;

	private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+08:00");
	private static final String[] EXPERT_KEYS = { "id", "uid", "name", "hospital", "position", "intro",
			"description", "weekday", "profile_image_url", "disable", "subject_id" };

	private static class User {
		long uid;
		String name;
		String avatar;
	}

	private static class Status {
		long id;
		long uid;
		int kind;
		String text;
		Date time;
		int subjectId;
		long expertUid; // asks: the expert asked
		long replyTo; // answers: the ask; reposts: the original
		boolean anonymous;
	}

	private static class Comment {
		long id;
		long statusId;
		long uid;
		String text;
		Date time;
	}

	private static class Keyword {
		int id;
		String word;
		int count;
	}

	private final Map<Long, User> users = new HashMap<Long, User>();
	private final Map<String, Long> tokens = new HashMap<String, Long>();
	private final List<JSONObject> experts = new ArrayList<JSONObject>();
	private final List<Object[]> expertCates = new ArrayList<Object[]>();
	private final List<Object[]> searchCates = new ArrayList<Object[]>();
	private final List<Status> statuses = new ArrayList<Status>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<long[]> favorites = new ArrayList<long[]>();
	private final Map<Long, JSONObject> settings = new HashMap<Long, JSONObject>();
	private final List<Keyword> keywords = new ArrayList<Keyword>();
	// uid → the largest status id when the user last opened page 1 of his questions
	private final Map<Long, Long> seen = new HashMap<Long, Long>();
	private long seedMaxId;
	private long nextId;
	private final String updateVersion;
	private final String updateUrl;
	private final JSONArray updateFiles;

	StubApi(String seedText) throws JSONException {
		JSONObject seed = new JSONObject(seedText);
		Date now = new Date();
		JSONObject update = seed.getJSONObject("update");
		updateVersion = update.getString("version");
		updateUrl = update.getString("url");
		updateFiles = update.getJSONArray("files");
		JSONArray a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.uid = o.getLong("uid");
			u.name = o.getString("name");
			u.avatar = o.optString("profile_image_url", "");
			users.put(u.uid, u);
			if (o.has("token")) {
				tokens.put(o.getString("token"), u.uid);
			}
		}
		a = seed.getJSONArray("expert_cates");
		for (int i = 0; i < a.length(); i++) {
			expertCates.add(new Object[] { a.getJSONObject(i).getInt("id"), a.getJSONObject(i).getString("name") });
		}
		a = seed.getJSONArray("search_cates");
		for (int i = 0; i < a.length(); i++) {
			searchCates.add(new Object[] { a.getJSONObject(i).getInt("id"), a.getJSONObject(i).getString("title") });
		}
		a = seed.getJSONArray("experts");
		for (int i = 0; i < a.length(); i++) {
			experts.add(a.getJSONObject(i));
		}
		a = seed.getJSONArray("statuses");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Status s = new Status();
			s.id = o.getLong("id");
			s.uid = o.getLong("uid");
			String type = o.getString("type");
			s.kind = "answer".equals(type) ? KIND_ANSWER : "self".equals(type) ? KIND_SELF : KIND_ASK;
			s.text = o.getString("text");
			s.time = new Date(now.getTime() - o.optLong("ago_min") * 60000L);
			s.expertUid = o.optLong("expert_uid");
			s.replyTo = o.optLong("reply_to");
			s.anonymous = o.optBoolean("anonymous");
			JSONObject expert = expert(s.kind == KIND_ASK ? s.expertUid : s.uid);
			s.subjectId = expert != null ? expert.optInt("subject_id") : 0;
			statuses.add(s);
			seedMaxId = Math.max(seedMaxId, s.id);
		}
		nextId = seedMaxId + 1;
		a = seed.getJSONArray("comments");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Comment c = new Comment();
			c.id = nextId++;
			c.statusId = o.getLong("status_id");
			c.uid = o.getLong("uid");
			c.text = o.getString("text");
			c.time = new Date(now.getTime() - o.optLong("ago_min") * 60000L);
			comments.add(c);
		}
		a = seed.getJSONArray("favorites");
		for (int i = 0; i < a.length(); i++) {
			favorites.add(new long[] { a.getJSONObject(i).getLong("uid"), a.getJSONObject(i).getLong("mid") });
		}
		a = seed.getJSONArray("settings");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			storeSetting(o.getLong("uid"), seedDate(o.optString("edc_date")), seedDate(o.optString("birth_date")),
					o.optString("baby_name"), o.optInt("gender"));
		}
		a = seed.getJSONArray("keywords");
		for (int i = 0; i < a.length(); i++) {
			Keyword k = new Keyword();
			k.id = a.getJSONObject(i).getInt("id");
			k.word = a.getJSONObject(i).getString("keyword");
			k.count = a.getJSONObject(i).getInt("search_count");
			keywords.add(k);
		}
	}

	/**
	 * Reply text for a /baby_talk/ or /2/ path, or null when the path names nothing here.
	 */
	synchronized String call(String path, boolean post, Map<String, String> p) throws JSONException {
		if (path.startsWith("/baby_talk/")) {
			return platform(path.substring("/baby_talk/".length()), post, p).toString();
		}
		if (path.startsWith("/2/") && path.endsWith(".json")) {
			return social(path.substring(3, path.length() - 5), post, p).toString();
		}
		return null;
	}

	// ---- platform API: {"result":{"status":{"code","msg"},"data"}} ----

	private JSONObject platform(String name, boolean post, Map<String, String> p) throws JSONException {
		long uid = num(p, "uid");
		if (name.equals("get_recommend_experts")) {
			JSONArray list = new JSONArray();
			for (JSONObject e : experts) {
				if (e.optBoolean("recommended")) {
					list.put(expertJson(e));
				}
			}
			return result(CODE_OK, "ok", list);
		} else if (name.equals("get_expert_by_reply_time")) {
			List<JSONObject> sorted = new ArrayList<JSONObject>(experts);
			Collections.sort(sorted, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					long la = lastAnswerId(a.optLong("uid"));
					long lb = lastAnswerId(b.optLong("uid"));
					return la == lb ? 0 : la > lb ? -1 : 1;
				}
			});
			return result(CODE_OK, "ok", paged(expertList(sorted, 0, null), p));
		} else if (name.equals("get_experts")) {
			return result(CODE_OK, "ok", paged(expertList(experts, (int) num(p, "cate_id"), null), p));
		} else if (name.equals("search_expert")) {
			return result(CODE_OK, "ok", paged(expertList(experts, 0, str(p, "keyword")), p));
		} else if (name.equals("get_cates")) {
			return result(CODE_OK, "ok", cates(expertCates));
		} else if (name.equals("get_search_cates")) {
			return result(CODE_OK, "ok", cates(searchCates));
		} else if (name.equals("get_expert_info")) {
			// Not an expert: no data at all, which the app reads as an expert with id 0.
			JSONObject e = expert(uid);
			return e != null ? result(CODE_OK, "ok", expertJson(e))
					: result(CODE_NOT_EXPERT, "not an expert", null);
		} else if (name.equals("get_answers")) {
			// The expert's answered questions and own posts, by the time of the expert's post.
			List<Object> items = new ArrayList<Object>();
			for (int i = statuses.size() - 1; i >= 0; i--) {
				Status s = statuses.get(i);
				if (s.uid == uid && (s.kind == KIND_ANSWER || s.kind == KIND_SELF) && matches(s, str(p, "keyword"))) {
					items.add(item(s, 0));
				}
			}
			return result(CODE_OK, "ok", paged(items, p));
		} else if (name.equals("ask_list") || name.equals("get_search")) {
			int cate = (int) num(p, "cate_id");
			List<Object> items = new ArrayList<Object>();
			for (int i = statuses.size() - 1; i >= 0; i--) {
				Status s = statuses.get(i);
				if ((s.kind == KIND_ASK || s.kind == KIND_SELF) && matches(s, str(p, "keyword"))
						&& (cate <= 0 || cateOf(s) == cate)) {
					items.add(item(s, 0));
				}
			}
			return result(CODE_OK, "ok", paged(items, p));
		} else if (name.equals("get_asks")) {
			String keyword = str(p, "keyword");
			List<Object> items = new ArrayList<Object>();
			for (int i = statuses.size() - 1; i >= 0; i--) {
				Status s = statuses.get(i);
				if (s.kind == KIND_ASK && s.uid == uid && matches(s, keyword)) {
					items.add(item(s, uid));
				}
			}
			if (keyword.length() == 0 && num(p, "page") <= 1) {
				seen.put(uid, nextId - 1);
			}
			return result(CODE_OK, "ok", paged(items, p));
		} else if (name.equals("get_new_answer_count")) {
			Long mark = seen.get(uid);
			long since = mark != null ? mark.longValue() : seedMaxId;
			int count = 0;
			for (Status s : statuses) {
				if (s.kind == KIND_ANSWER && s.id > since && byId(s.replyTo).uid == uid) {
					count++;
				}
			}
			return result(CODE_OK, "ok", Integer.valueOf(count));
		} else if (name.equals("get_recommend_ask")) {
			return result(CODE_OK, "ok", related(str(p, "text"), (int) num(p, "sid")));
		} else if (name.equals("vip_get_asks")) {
			return vipAsks(uid, (int) num(p, "sid"), str(p, "access_token"), p);
		} else if (name.equals("get_favorites")) {
			List<Object> items = new ArrayList<Object>();
			for (int i = favorites.size() - 1; i >= 0; i--) {
				if (favorites.get(i)[0] == uid) {
					items.add(item(byId(favorites.get(i)[1]), uid));
				}
			}
			return result(CODE_OK, "ok", paged(items, p));
		} else if (name.equals("get_user_setting")) {
			JSONObject setting = settings.get(uid);
			return result(CODE_OK, "ok", setting != null ? new JSONObject(setting.toString()) : null);
		} else if (name.equals("keyword_top")) {
			List<Keyword> sorted = new ArrayList<Keyword>(keywords);
			Collections.sort(sorted, new Comparator<Keyword>() {
				public int compare(Keyword a, Keyword b) {
					return a.count != b.count ? b.count - a.count : a.id - b.id;
				}
			});
			JSONArray list = new JSONArray();
			for (int i = 0; i < sorted.size() && i < 10; i++) {
				Keyword k = sorted.get(i);
				list.put(new JSONObject().put("id", k.id).put("keyword", k.word).put("search_count", k.count));
			}
			return result(CODE_OK, "ok", list);
		} else if (name.equals("add_ask") || name.equals("vip_add_answer") || name.equals("add_favorite")
				|| name.equals("update_user_setting") || name.equals("upload_keyword")) {
			if (!post) {
				return fail(CODE_NEED_POST, "need POST");
			}
			if (name.equals("upload_keyword")) {
				return uploadKeyword(str(p, "keyword").trim());
			}
			if (uid == 0 || uidOf(str(p, "access_token")) != uid) {
				return fail(CODE_BAD_TOKEN, "access_token does not belong to uid");
			}
			if (name.equals("add_ask")) {
				return addAsk(uid, num(p, "expert_uid"), str(p, "text").trim(), "1".equals(str(p, "anonymous")));
			} else if (name.equals("vip_add_answer")) {
				return addAnswer(uid, num(p, "replyid"), str(p, "status").trim());
			} else if (name.equals("add_favorite")) {
				return addFavorite(uid, num(p, "mid"));
			}
			return updateSetting(uid, p);
		}
		return fail(CODE_NO_SUCH_API, "no such api: " + name);
	}

	private JSONObject vipAsks(long uid, int sid, String token, Map<String, String> p) throws JSONException {
		List<Object> items = new ArrayList<Object>();
		int code = CODE_OK;
		if (uid == 0 || uidOf(token) != uid) {
			code = CODE_BAD_TOKEN;
		} else if (expert(uid) == null) {
			code = CODE_NOT_EXPERT;
		} else {
			for (int i = statuses.size() - 1; i >= 0; i--) {
				Status s = statuses.get(i);
				if (s.kind == KIND_ASK && answerOf(s) == null && (s.expertUid == uid || sid > 0 && s.subjectId == sid)) {
					items.add(new JSONObject().put("subject_id", s.subjectId).put("wb_data", statusJson(s, uid)));
				}
			}
		}
		return result(code, code == CODE_OK ? "ok" : "not allowed", paged(items, p));
	}

	private JSONObject addAsk(long uid, long expertUid, String text, boolean anonymous) throws JSONException {
		JSONObject expert = expert(expertUid);
		if (expert == null) {
			return fail(CODE_NOT_EXPERT, "no such expert");
		}
		if (expert.optInt("disable") != 0) {
			return fail(CODE_DISABLED, "expert takes no questions");
		}
		if (text.length() == 0) {
			return fail(CODE_BAD_PARAM, "empty text");
		}
		Status s = newStatus(uid, KIND_ASK, text);
		s.expertUid = expertUid;
		s.subjectId = expert.optInt("subject_id");
		s.anonymous = anonymous;
		return result(CODE_OK, "ok", statusJson(s, uid));
	}

	private JSONObject addAnswer(long uid, long replyId, String text) throws JSONException {
		JSONObject expert = expert(uid);
		Status ask = byId(replyId);
		if (expert == null) {
			return fail(CODE_NOT_EXPERT, "not an expert");
		}
		if (ask == null || ask.kind != KIND_ASK
				|| ask.expertUid != uid && (ask.subjectId == 0 || ask.subjectId != expert.optInt("subject_id"))) {
			return fail(CODE_NOT_FOUND, "no such question for this expert");
		}
		if (answerOf(ask) != null) {
			return fail(CODE_ANSWERED, "already answered");
		}
		if (text.length() == 0) {
			return fail(CODE_BAD_PARAM, "empty text");
		}
		Status s = newStatus(uid, KIND_ANSWER, text);
		s.replyTo = ask.id;
		s.subjectId = ask.subjectId;
		return result(CODE_OK, "ok", statusJson(s, uid));
	}

	private JSONObject addFavorite(long uid, long mid) throws JSONException {
		Status s = byId(mid);
		if (s == null || s.kind > KIND_SELF) {
			return fail(CODE_NOT_FOUND, "no such status");
		}
		if (isFavorite(uid, mid)) {
			return fail(CODE_HAVED_COLLECT, "already collected");
		}
		favorites.add(new long[] { uid, mid });
		return result(CODE_OK, "ok", new JSONObject().put("uid", uid).put("mid", mid));
	}

	private JSONObject updateSetting(long uid, Map<String, String> p) throws JSONException {
		String edc = str(p, "edc_date");
		String birth = str(p, "birth_date");
		if (edc.length() > 0 ? !isDate(edc) : !isDate(birth)) {
			return fail(CODE_BAD_PARAM, "need edc_date or birth_date as yyyy-MM-dd");
		}
		if (edc.length() > 0) {
			storeSetting(uid, edc, "", "", 0);
		} else {
			storeSetting(uid, "", birth, str(p, "baby_name"), (int) num(p, "gender"));
		}
		return result(CODE_OK, "ok", new JSONObject(settings.get(uid).toString()));
	}

	private JSONObject uploadKeyword(String word) throws JSONException {
		if (word.length() == 0) {
			return fail(CODE_BAD_PARAM, "empty keyword");
		}
		Keyword found = null;
		int maxId = 0;
		for (Keyword k : keywords) {
			maxId = Math.max(maxId, k.id);
			if (k.word.equals(word)) {
				found = k;
			}
		}
		if (found == null) {
			found = new Keyword();
			found.id = maxId + 1;
			found.word = word;
			keywords.add(found);
		}
		found.count++;
		return result(CODE_OK, "ok", new JSONObject().put("id", found.id).put("keyword", found.word)
				.put("search_count", found.count));
	}

	/**
	 * Answered questions sharing the most two-character pieces (or latin words) with text; the
	 * question whose text is text itself is left out.
	 */
	private JSONObject related(String text, int sid) throws JSONException {
		final Map<Status, Integer> scores = new HashMap<Status, Integer>();
		List<Status> found = new ArrayList<Status>();
		Set<String> pieces = pieces(text);
		for (int i = statuses.size() - 1; i >= 0; i--) {
			Status s = statuses.get(i);
			Status answer = s.kind == KIND_ASK ? answerOf(s) : null;
			if (answer == null || s.text.equals(text.trim()) || sid > 0 && s.subjectId != sid) {
				continue;
			}
			int score = 0;
			String both = s.text + " " + answer.text;
			for (String piece : pieces) {
				if (both.toLowerCase(Locale.US).contains(piece)) {
					score++;
				}
			}
			if (score > 0) {
				scores.put(s, score);
				found.add(s);
			}
		}
		Collections.sort(found, new Comparator<Status>() {
			public int compare(Status a, Status b) {
				return scores.get(b) - scores.get(a);
			}
		});
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < found.size() && i < 10; i++) {
			items.add(item(found.get(i), 0));
		}
		return paged(items, new HashMap<String, String>());
	}

	private static Set<String> pieces(String text) {
		Set<String> result = new HashSet<String>();
		StringBuilder word = new StringBuilder();
		String t = text.toLowerCase(Locale.US) + " ";
		for (int i = 0; i < t.length(); i++) {
			char c = t.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				word.append(c);
				continue;
			}
			if (word.length() > 1) {
				result.add(word.toString());
			}
			word.setLength(0);
			if (Character.isLetter(c) && i + 1 < t.length() && Character.isLetter(t.charAt(i + 1))
					&& t.charAt(i + 1) >= 128) {
				result.add(t.substring(i, i + 2));
			}
		}
		return result;
	}

	// ---- social API: plain objects; errors also carry a platform-style result.status ----

	private JSONObject social(String name, boolean post, Map<String, String> p) throws JSONException {
		// Tokens come only from the seed's users and are never removed, so in this stub a token
		// keeps working for the whole run; the real social network's OAuth access tokens expire
		// after a time.
		long owner = uidOf(str(p, "access_token"));
		boolean write = name.equals("comments/create") || name.equals("statuses/repost")
				|| name.equals("statuses/update");
		if (write && !post) {
			return socialError(CODE_NEED_POST, "need POST", name);
		}
		if (owner == 0) {
			return socialError(21332, "invalid_access_token", name);
		}
		if (name.equals("users/show")) {
			User u = users.get(p.containsKey("uid") ? num(p, "uid") : owner);
			if (u == null) {
				return socialError(20003, "user does not exists", name);
			}
			return userJson(u, false).put("screen_name", u.name);
		}
		if (name.equals("statuses/update")) {
			String text = str(p, "status").trim();
			if (text.length() == 0 || p.containsKey("uid") && num(p, "uid") != owner) {
				return socialError(CODE_BAD_PARAM, "bad status or uid", name);
			}
			return statusJson(newStatus(owner, KIND_PLAIN, text), owner);
		}
		Status target = byId(num(p, "id"));
		if (target == null) {
			return socialError(20101, "target weibo does not exist", name);
		}
		if (name.equals("comments/show")) {
			int page = (int) Math.max(1, p.containsKey("page") ? num(p, "page") : num(p, "RequestPage"));
			int count = p.containsKey("count") ? (int) Math.max(1, num(p, "count")) : 50;
			List<Comment> all = new ArrayList<Comment>();
			for (int i = comments.size() - 1; i >= 0; i--) {
				if (comments.get(i).statusId == target.id) {
					all.add(comments.get(i));
				}
			}
			JSONArray list = new JSONArray();
			for (long i = (long) (page - 1) * count; i < all.size() && i < (long) page * count; i++) {
				list.put(commentJson(all.get((int) i)));
			}
			return new JSONObject().put("comments", list).put("total_number", all.size());
		} else if (name.equals("comments/create")) {
			String text = str(p, "comment").trim();
			if (text.length() == 0) {
				return socialError(CODE_BAD_PARAM, "empty comment", name);
			}
			Comment c = new Comment();
			c.id = nextId++;
			c.statusId = target.id;
			c.uid = owner;
			c.text = text;
			c.time = new Date();
			comments.add(c);
			return commentJson(c);
		} else if (name.equals("statuses/repost")) {
			String text = str(p, "status").trim();
			Status s = newStatus(owner, KIND_REPOST, text.length() > 0 ? text : "转发微博");
			s.replyTo = target.id;
			return statusJson(s, owner).put("retweeted_status", statusJson(target, owner));
		}
		return socialError(CODE_NO_SUCH_API, "no such api: " + name, name);
	}

	// ---- update files ----

	String updateApp() throws JSONException {
		return new JSONObject().put("version", System.getProperty(StubServer.VERSION_PROPERTY, updateVersion))
				.put("url", updateUrl).toString();
	}

	String updateList() throws JSONException {
		return new JSONObject().put("update", updateFiles.length() > 0).put("list", updateFiles).toString();
	}

	// ---- JSON building ----

	private static JSONObject result(int code, String msg, Object data) throws JSONException {
		JSONObject result = new JSONObject().put("status", new JSONObject().put("code", code).put("msg", msg));
		if (data != null) {
			result.put("data", data);
		}
		return new JSONObject().put("result", result);
	}

	private static JSONObject fail(int code, String msg) throws JSONException {
		return result(code, msg, new JSONObject());
	}

	private static JSONObject socialError(int code, String msg, String name) throws JSONException {
		return new JSONObject().put("error", msg).put("error_code", code).put("request", "/2/" + name + ".json")
				.put("result", new JSONObject().put("status", new JSONObject().put("code", code).put("msg", msg)));
	}

	private static JSONObject paged(List<Object> items, Map<String, String> p) throws JSONException {
		long page = Math.max(1, num(p, "page"));
		long size = num(p, "pagesize") > 0 ? num(p, "pagesize") : 20;
		JSONArray list = new JSONArray();
		for (long i = (page - 1) * size; i < items.size() && i < page * size; i++) {
			list.put(items.get((int) i));
		}
		return new JSONObject().put("list", list)
				.put("page", new JSONObject().put("total", items.size()).put("page", page).put("pagesize", size));
	}

	private static JSONArray cates(List<Object[]> cates) throws JSONException {
		JSONArray list = new JSONArray();
		for (Object[] c : cates) {
			list.put(new JSONObject().put(String.valueOf(c[0]), c[1]));
		}
		return list;
	}

	private List<Object> expertList(List<JSONObject> from, int cate, String keyword) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (JSONObject e : from) {
			String all = e.optString("name") + " " + e.optString("hospital") + " " + e.optString("position");
			if ((cate <= 0 || e.optInt("cate_id") == cate) && (keyword == null || contains(all, keyword))) {
				list.add(expertJson(e));
			}
		}
		return list;
	}

	private static JSONObject expertJson(JSONObject e) throws JSONException {
		JSONObject o = new JSONObject();
		for (String key : EXPERT_KEYS) {
			o.put(key, e.get(key));
		}
		return o;
	}

	/** ITEM: [ask], [ask, answer] or [self], whichever thread s belongs to. */
	private JSONArray item(Status s, long viewer) throws JSONException {
		JSONArray item = new JSONArray();
		if (s.kind == KIND_ANSWER) {
			s = byId(s.replyTo);
		}
		item.put(statusJson(s, viewer));
		Status answer = s.kind == KIND_ASK ? answerOf(s) : null;
		if (answer != null) {
			item.put(statusJson(answer, viewer));
		}
		return item;
	}

	private JSONObject statusJson(Status s, long viewer) throws JSONException {
		int reposts = 0;
		int commentCount = 0;
		for (Status r : statuses) {
			if (r.kind == KIND_REPOST && r.replyTo == s.id) {
				reposts++;
			}
		}
		for (Comment c : comments) {
			if (c.statusId == s.id) {
				commentCount++;
			}
		}
		JSONObject user = userJson(users.get(s.uid), s.anonymous);
		JSONObject o = s.kind <= KIND_SELF ? new JSONObject().put("talk_type", s.kind) : new JSONObject();
		return o.put("id", s.id).put("mid", s.id)
				.put("text", s.text).put("created_at", socialTime(s.time)).put("reposts_count", reposts)
				.put("comments_count", commentCount).put("favorited", isFavorite(viewer, s.id))
				.put("subject_id", s.subjectId).put("user", user);
	}

	private JSONObject commentJson(Comment c) throws JSONException {
		return new JSONObject().put("id", c.id).put("text", c.text).put("created_at", socialTime(c.time))
				.put("user", userJson(users.get(c.uid), false)).put("status", new JSONObject().put("id", c.statusId));
	}

	private static JSONObject userJson(User u, boolean anonymous) throws JSONException {
		return new JSONObject().put("id", u.uid).put("name", anonymous ? "匿名用户" : u.name)
				.put("profile_image_url", anonymous ? "" : u.avatar);
	}

	// ---- lookups ----

	private long uidOf(String token) {
		Long uid = tokens.get(token);
		return uid != null ? uid.longValue() : 0;
	}

	private JSONObject expert(long uid) {
		for (JSONObject e : experts) {
			if (uid != 0 && e.optLong("uid") == uid) {
				return e;
			}
		}
		return null;
	}

	private Status byId(long id) {
		for (Status s : statuses) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	private Status answerOf(Status ask) {
		for (Status s : statuses) {
			if (s.kind == KIND_ANSWER && s.replyTo == ask.id) {
				return s;
			}
		}
		return null;
	}

	private long lastAnswerId(long expertUid) {
		long last = 0;
		for (Status s : statuses) {
			if (s.kind == KIND_ANSWER && s.uid == expertUid) {
				last = s.id;
			}
		}
		return last;
	}

	private int cateOf(Status s) {
		JSONObject e = expert(s.kind == KIND_ASK ? s.expertUid : s.uid);
		return e != null ? e.optInt("cate_id") : 0;
	}

	private boolean isFavorite(long uid, long mid) {
		for (long[] f : favorites) {
			if (f[0] == uid && f[1] == mid) {
				return true;
			}
		}
		return false;
	}

	/** Every space-separated word of keyword is in the question or its answer. */
	private boolean matches(Status s, String keyword) {
		Status ask = s.kind == KIND_ANSWER ? byId(s.replyTo) : s;
		Status answer = ask.kind == KIND_ASK ? answerOf(ask) : null;
		return contains(ask.text + " " + (answer != null ? answer.text : ""), keyword);
	}

	private static boolean contains(String text, String keyword) {
		for (String word : keyword.toLowerCase(Locale.US).trim().split("\\s+")) {
			if (!text.toLowerCase(Locale.US).contains(word)) {
				return false;
			}
		}
		return true;
	}

	private Status newStatus(long uid, int kind, String text) {
		Status s = new Status();
		s.id = nextId++;
		s.uid = uid;
		s.kind = kind;
		s.text = text;
		s.time = new Date();
		statuses.add(s);
		return s;
	}

	private void storeSetting(long uid, String edc, String birth, String name, int gender) throws JSONException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(ZONE);
		settings.put(uid, new JSONObject().put("uid", uid).put("baby_name", name).put("edc_date", edc)
				.put("birth_date", birth).put("gender", gender).put("update_time", f.format(new Date())));
	}

	/** "today+84" or "today-200" in the seed becomes that day as yyyy-MM-dd. */
	private static String seedDate(String value) {
		if (!value.startsWith("today")) {
			return value;
		}
		Calendar cal = Calendar.getInstance(ZONE, Locale.US);
		if (value.length() > 5) {
			cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(value.substring(5).replace("+", "")));
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		f.setTimeZone(ZONE);
		return f.format(cal.getTime());
	}

	private static boolean isDate(String value) {
		if (!value.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return false;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		f.setLenient(false);
		try {
			f.parse(value);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	private static String socialTime(Date time) {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		f.setTimeZone(ZONE);
		return f.format(time);
	}

	private static String str(Map<String, String> p, String key) {
		String value = p.get(key);
		return value != null ? value : "";
	}

	private static long num(Map<String, String> p, String key) {
		try {
			return Long.parseLong(str(p, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
