/*
 * Turns feed JSON into one AskAnswer record that has a question half (the ask* fields) and an
 * answer half (the answer* fields). parseAskAnswer takes an array of one or two posts and passes
 * each element to parseAsk. parseAsk uses the element's talk_type to choose which half to fill, so
 * an array of [ask, answer] fills both halves of the same object. parseVIPExpertNoAnswer builds
 * only the ask half, from a subject_id plus a nested wb_data object, and marks it as answerable.
 * The parsers report missing keys by printing the stack trace and keep whatever fields were
 * already set.
 */
package com.sina.model;

import com.sina.util.TimeUtil;

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class of Ask&Answer.
 *
 */
public class AskAnswer {

	/**
	 * talk_type values read by parseAsk: 0 fills the ask fields, while 1 and 2 both fill the
	 * answer fields.
	 */
	public static final int TALKTYPE_ASK = 0;
	public static final int TALKTYPE_ANSWER = 1;
	public static final int TALKTYPE_EXPERT_SELF = 2;
	
	/**
	 * Holds the talk_type of the last element that parseAsk read successfully, so for a
	 * two-element array the second element's value wins.
	 */
	public int talkType;
	
	public long askUserId;
	public String askUserName;
	public String askUserIconThumbnail;
	public String askUserContent;
	public String askTime;
	public int askShareCount;
	public int askCommentCount;
	public long askMid;
	public boolean askIsFav;
	public int askSubjectId;
	public long askWeiboId;
	public boolean askCanAnswer;
	public boolean askCanRelativeAnswer;
	
	public long answerId;
	public String answerName;
	public String answerIconThumbnail;
	public String answerContent;
	public String answerTime;
	public int answerShareCount;
	public int answerCommentCount;
	public long answerMid;
	public boolean answerIsFav;
	public int answerSubjectId;
	public long answerWeiboId;
	
	/**
	 * Shared by all parsers to append a random float to avatar URLs, e.g. "a.jpg" becomes
	 * "a.jpg?random=0.123456" (%f prints six decimals), so repeated parses of the same avatar give
	 * different URL strings.
	 */
	static private Random _random = new Random();
	
	/**
	 * A null array gives null. Length 2 parses index 0 and then index 1 into the same object, and
	 * length 1 parses index 0. Any other length, such as 0 or 3, returns an AskAnswer whose fields
	 * are all at their defaults. Each element's talk_type, not its position, decides which half it
	 * fills.
	 */
	static public AskAnswer parseAskAnswer(JSONArray json) {
		AskAnswer result = null;
				
		if (json == null) {
			return result;
		}
		
		result = new AskAnswer();
		int count = json.length();
		if (count == 2) {
			JSONObject askJson = null;
			try {
				askJson = json.getJSONObject(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = parseAsk(result, askJson);
			
			JSONObject answerJson = null;
			try {
				answerJson = json.getJSONObject(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The second element goes through the same parseAsk with the same object, so it adds
			// fields to the half chosen by its own talk_type.
			result = parseAsk(result, answerJson);
		}
		else if (count == 1) {
			JSONObject answerJson = null;
			try {
				answerJson = json.getJSONObject(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = parseAsk(result, answerJson);
		}
		
		return result;
	}
	
	/**
	 * Mutates the passed object and returns it. talk_type starts at 0, so an element whose key is
	 * missing or not an int is treated as an ask, and talkType keeps its earlier value. Most keys
	 * have their own try, so one missing key skips only that field. In the user block, a missing
	 * id or name also skips the fields read after it.
	 */
	static private AskAnswer parseAsk(AskAnswer ask, JSONObject json) {
		int talk_type = 0;
		try {
			talk_type = json.getInt("talk_type");
			ask.talkType = talk_type;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (talk_type == TALKTYPE_ASK) {
			try {
				JSONObject userJson = json.getJSONObject("user");
				ask.askUserId = userJson.getLong("id");
				ask.askUserName = userJson.getString("name");
				
				String url = userJson.getString("profile_image_url");
				// An empty URL leaves the thumbnail field null instead of producing a bare
				// "?random=..." value.
				if (url.length() > 0) {
					url = String.format(Locale.ENGLISH, "%s?random=%f", url, _random.nextFloat());
					ask.askUserIconThumbnail = url;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				ask.askUserContent = json.getString("text");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				String time = json.getString("created_at");
				// Times that contain "+" (a timezone offset) are converted with
				// TimeUtil.parseTime; any other time string is stored unchanged.
				if (time.contains("+")) {
					time = TimeUtil.parseTime(time);
					ask.askTime = time;
				}
				else {
					ask.askTime = time;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				ask.askShareCount = json.getInt("reposts_count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				ask.askCommentCount = json.getInt("comments_count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				ask.askMid = json.getLong("mid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				ask.askIsFav = json.getBoolean("favorited");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				ask.askSubjectId =  json.getInt("subject_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				ask.askWeiboId = json.getLong("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}				
		}
		
		// Answer and expert-self posts both fill the answer fields. A talk_type other than 0, 1 or
		// 2 fills neither half.
		if (talk_type == TALKTYPE_ANSWER || talk_type == TALKTYPE_EXPERT_SELF) {
			try {
				JSONObject userJson = json.getJSONObject("user");
				ask.answerId = userJson.getLong("id");
				ask.answerName = userJson.getString("name");
				
				String url = userJson.getString("profile_image_url");
				if (url.length() > 0) {
					url = String.format(Locale.ENGLISH, "%s?random=%f", url, _random.nextFloat());
					ask.answerIconThumbnail = url;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				ask.answerContent = json.getString("text");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				String time = json.getString("created_at");
				if (time.contains("+")) {
					time = TimeUtil.parseTime(time);
					ask.answerTime = time;
				}
				else {
					ask.answerTime = time;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				ask.answerShareCount = json.getInt("reposts_count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				ask.answerCommentCount = json.getInt("comments_count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				ask.answerMid = json.getLong("mid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				ask.answerIsFav = json.getBoolean("favorited");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				ask.answerSubjectId =  json.getInt("subject_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			try {
				ask.answerWeiboId = json.getLong("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}				
		}
		
		return ask;
	}
	
	/**
	 * A null object gives null. One try wraps every read, so the first missing key stops parsing.
	 * For example, if "text" is absent, the user fields are set but content, time, counts, mid,
	 * favorite and weibo id stay at their defaults. askCanAnswer is set before the try, so it is
	 * true even then.
	 */
	static public AskAnswer parseVIPExpertNoAnswer(JSONObject json) {
		AskAnswer result = null;
				
		if (json == null) {
			return result;
		}
		
		result = new AskAnswer();
		
		result.askCanAnswer = true;
		
		try {
			result.askSubjectId = json.getInt("subject_id");
			
			JSONObject wb_data = json.getJSONObject("wb_data");
			
			JSONObject user = wb_data.getJSONObject("user");
			result.askUserId = user.getLong("id");
			
			result.askUserName = user.getString("name");
			
			String user_portrait_url = user.getString("profile_image_url");
			if (user_portrait_url.length() > 0) {
				user_portrait_url = String.format(Locale.ENGLISH, "%s?random=%f", user_portrait_url, _random.nextFloat());
				result.askUserIconThumbnail = user_portrait_url;
			}
			
			result.askUserContent = wb_data.getString("text");
			
			String time = wb_data.getString("created_at");
			if (time.contains("+")) {
				time = TimeUtil.parseTime(time);
				result.askTime = time;
			}
			else {
				result.askTime = time;
			}
			
			result.askShareCount = wb_data.getInt("reposts_count");
			
			result.askCommentCount = wb_data.getInt("comments_count");
			
			result.askMid = wb_data.getLong("mid");
			
			result.askIsFav = wb_data.getBoolean("favorited");
			
			result.askWeiboId = wb_data.getLong("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
}
