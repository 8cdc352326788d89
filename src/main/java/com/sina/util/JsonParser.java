/*
 * Turns server JSON text into model objects. Most methods expect a top-level object with a result
 * node whose data is either an array of items or an object holding a list array, and they pass
 * each element to the model class's own parse method. Null or empty input gives an empty list or a
 * newly constructed model. A JSONException is logged and ends parsing, so callers get whatever was
 * built up to that point rather than an error.
 */
package com.sina.util;

import com.sina.model.AskAnswer;
import com.sina.model.AskCategory;
import com.sina.model.Comment;
import com.sina.model.Expert;
import com.sina.model.JsonResult;
import com.sina.model.SearchHotText;
import com.sina.model.SettingUserInfo;
import com.sina.model.SortWordGroup;
import com.sina.model.WeiboUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** json 格式化 */
public class JsonParser {
	// 格式化内容
	public static JSONObject parseJSONObject(String jsonString) {
		// Returns null for null or empty input and for text that is not a valid JSON object;
		// exceptions other than JSONException are swallowed without logging.
		JSONObject json = null;
		if (jsonString != null && jsonString.length() > 0) {
			try {
				// 创建一个包含原始json串的json对象
				json = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e){
			}
		}

		return json;
	}


    /**
     * Reads result.data as the array itself, unlike parseExperts, which goes one level deeper to
     * result.data.list.
     */
    public static ArrayList<Expert> parseRecommendExperts(
            String jsonString) {

        ArrayList<Expert> data = new ArrayList<Expert>();
        // An empty list is returned rather than null, so callers can iterate without a null check.
        if (jsonString == null || jsonString.length() == 0) {
            return data;
        }

        // 创建一个单一json串对象解析json字符串得出的对象
        JSONTokener json = new JSONTokener(jsonString);

        try {
            // 获取该对象下的result节点
            JSONObject resultObj = ((JSONObject) json.nextValue()).getJSONObject("result");
            JSONArray dataArray = resultObj.getJSONArray("data");
            // If one element fails to parse, the loop stops and the items added before it are
            // still returned.
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObj = dataArray.getJSONObject(i);
                Expert item = Expert.parseExpert(jsonObj);
                data.add(item);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Reads result.data.list, the same shape and steps as parseExperts.
     */
    public static ArrayList<Expert> parseRecommendExpertsActived(
            String jsonString) {

        ArrayList<Expert> data = new ArrayList<Expert>();
        if (jsonString == null || jsonString.length() == 0) {
            return data;
        }

        // 创建一个单一json串对象解析json字符串得出的对象
        JSONTokener json = new JSONTokener(jsonString);

        try {
            // 获取该对象下的result节点
            JSONObject resultObj = ((JSONObject) json.nextValue()).getJSONObject("result");
            JSONObject dataObj = resultObj.getJSONObject("data");
            JSONArray dataArray = dataObj.getJSONArray("list");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObj = dataArray.getJSONObject(i);
                Expert item = Expert.parseExpert(jsonObj);
                data.add(item);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Expects result.data to be an object whose list array holds expert objects; a missing data or
     * list key throws JSONException and yields the empty list.
     */
    public static ArrayList<Expert> parseExperts(String jsonString) {

        ArrayList<Expert> data = new ArrayList<Expert>();
        if (jsonString == null || jsonString.length() == 0) {
            return data;
        }

        // 创建一个单一json串对象解析json字符串得出的对象
        JSONTokener json = new JSONTokener(jsonString);

        try {
            // 获取该对象下的result节点
            JSONObject resultObj = ((JSONObject) json.nextValue()).getJSONObject("result");
            JSONObject dataObj = resultObj.getJSONObject("data");
            JSONArray dataArray = dataObj.getJSONArray("list");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObj = dataArray.getJSONObject(i);
                Expert item = Expert.parseExpert(jsonObj);
                data.add(item);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }


    /**
     * Each list element here is itself an array, passed whole to AskAnswer.parseAskAnswer; an
     * element that is an object throws and ends the loop.
     */
    public static ArrayList<AskAnswer> parseAskAnswers(String jsonString) {

        ArrayList<AskAnswer> data = new ArrayList<AskAnswer>();
        if (jsonString == null || jsonString.length() == 0) {
            return data;
        }

        // 创建一个单一json串对象解析json字符串得出的对象
        JSONTokener json = new JSONTokener(jsonString);

        try {
            // 获取该对象下的result节点
            JSONObject resultObj = ((JSONObject) json.nextValue()).getJSONObject("result");
            JSONObject dataObj = resultObj.getJSONObject("data");
            JSONArray dataArray = dataObj.getJSONArray("list");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONArray jsonArray = dataArray.getJSONArray(i);
                AskAnswer item = AskAnswer.parseAskAnswer(jsonArray);
                data.add(item);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

	/**
	 * Same path as parseAskAnswers, but the list elements are objects, each parsed with
	 * AskAnswer.parseVIPExpertNoAnswer.
	 */
	public static ArrayList<AskAnswer> parseVIPExpertNoAnswer(
			String jsonString) {
		ArrayList<AskAnswer> data = new ArrayList<AskAnswer>();
		if (jsonString == null || jsonString.length() == 0) {
			return data;
		}

		// 创建一个单一json串对象解析json字符串得出的对象
		JSONTokener json = new JSONTokener(jsonString);

		try {
			// 获取该对象下的result节点
			JSONObject resultObj = ((JSONObject) json.nextValue()).getJSONObject("result");
			JSONObject dataObj = resultObj.getJSONObject("data");
			JSONArray dataArray = dataObj.getJSONArray("list");
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject jsonObj = dataArray.getJSONObject(i);
				AskAnswer item = AskAnswer.parseVIPExpertNoAnswer(jsonObj);
				data.add(item);
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Same shape and element parser as parseAskAnswers: result.data.list with array elements.
	 */
	public static ArrayList<AskAnswer> parseAllSearch(String jsonString) {

		ArrayList<AskAnswer> data = new ArrayList<AskAnswer>();
		if (jsonString == null || jsonString.length() == 0) {
			return data;
		}

		// 创建一个单一json串对象解析json字符串得出的对象
		JSONTokener json = new JSONTokener(jsonString);

		try {
			// 获取该对象下的result节点
			JSONObject resultObj = ((JSONObject) json.nextValue()).getJSONObject("result");
			JSONObject dataObj = resultObj.getJSONObject("data");
			JSONArray dataArray = dataObj.getJSONArray("list");
			for (int i = 0; i < dataArray.length(); i++) {
				JSONArray jsonArray = dataArray.getJSONArray(i);
				AskAnswer item = AskAnswer.parseAskAnswer(jsonArray);
				data.add(item);
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

    /**
     * Reads result.data as an array of group objects, building one SortWordGroup per element.
     */
    public static ArrayList<SortWordGroup> parseSortWord(
            String jsonString){
        ArrayList<SortWordGroup> data = new ArrayList<SortWordGroup>();
        if (jsonString == null || jsonString.length() == 0) {
            return data;
        }

        // 创建一个单一json串对象解析json字符串得出的对象
        JSONTokener json = new JSONTokener(jsonString);

        try {
            // 获取该对象下的result节点
            JSONObject resultObj = ((JSONObject) json.nextValue()).getJSONObject("result");
            JSONArray dataArray = resultObj.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObj = dataArray.getJSONObject(i);
                SortWordGroup item = SortWordGroup.parseSortWord(jsonObj);
                data.add(item);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

	/**
	 * Passes the whole result object to JsonResult.parseJsonResult; with empty input, or a
	 * JSONException before the assignment, the default-constructed JsonResult is returned.
	 */
	public static JsonResult parseResult(String jsonString) {
		
		JsonResult data = new JsonResult();
		if (jsonString == null || jsonString.length() == 0) {
			return data;
		}
		
		JSONTokener json = new JSONTokener(jsonString);
		
		try {
				JSONObject resultObj = ((JSONObject) json.nextValue()).getJSONObject("result");
				data = JsonResult.parseJsonResult(resultObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Unlike the other list parsers, reads a top-level comments array with no result wrapper
	 * around it.
	 */
	public static ArrayList<Comment> parseCommentList(String jsonString) {

		ArrayList<Comment> data = new ArrayList<Comment>();
		if (jsonString == null || jsonString.length() == 0) {
			return data;
		}

		JSONTokener json = new JSONTokener(jsonString);

		try {
			JSONArray dataArray = ((JSONObject) json.nextValue()).getJSONArray("comments");
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject jsonObj = dataArray.getJSONObject(i);
                Comment item = Comment.parseComment(jsonObj);
                data.add(item);
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

    /**
     * result.data is a single expert object here; a default Expert is returned when the input is
     * empty or parsing fails before the assignment.
     */
    public static Expert parseExpertInfo(String jsonString){
        Expert data=new Expert();
        if (jsonString == null || jsonString.length() == 0) {
            return data;
        }

        JSONTokener json = new JSONTokener(jsonString);

        try {
            JSONObject resultObj = ((JSONObject) json.nextValue()).getJSONObject("result");
            JSONObject dataObj=resultObj.getJSONObject("data");
            data=Expert.parseExpert(dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
    /**
     * result.data is an array of category objects, each parsed with AskCategory.parseAskCategorys.
     */
    public static ArrayList<AskCategory> parseAskCategorys(String jsonString)
    {
        ArrayList<AskCategory> askCategorys=new ArrayList<AskCategory>();
        if (jsonString == null || jsonString.length() == 0) {
            return askCategorys;
        }

        JSONTokener json = new JSONTokener(jsonString);

        try {
            JSONObject resultObj = ((JSONObject) json.nextValue()).getJSONObject("result");
            JSONArray dataArray=resultObj.getJSONArray("data");
            for (int i=0;i<dataArray.length();i++){
                JSONObject dataObj=dataArray.getJSONObject(i);
                AskCategory item=AskCategory.parseAskCategorys(dataObj);
                askCategorys.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return askCategorys;
    }

    /**
     * Parses the top-level object itself, with no result node; a default WeiboUser is returned on
     * empty input or a JSONException.
     */
    public static WeiboUser parseWeiboUser(String jsonString)
    {
        WeiboUser weiboUser=new WeiboUser();
        if (jsonString == null || jsonString.length() == 0) {
            return weiboUser;
        }

        JSONTokener json = new JSONTokener(jsonString);

        try {
            JSONObject resultObj = (JSONObject) json.nextValue();
           weiboUser=WeiboUser.parseWeiboUser(resultObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return weiboUser;
    }

    /**
     * result.data is an array of hot-search objects, one SearchHotText per element.
     */
    public static ArrayList<SearchHotText> parseSearchHot(String jsonString)
    {
        ArrayList<SearchHotText> searchHots=new ArrayList<SearchHotText>();
        if (jsonString == null || jsonString.length() == 0) {
            return searchHots;
        }

        JSONTokener json = new JSONTokener(jsonString);

        try {
            JSONObject resultObj = ((JSONObject) json.nextValue()).getJSONObject("result");
            JSONArray dataArray=resultObj.getJSONArray("data");
            for (int i=0;i<dataArray.length();i++){
                JSONObject dataObj=dataArray.getJSONObject(i);
                SearchHotText item=SearchHotText.parseSearchHots(dataObj);
                searchHots.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return searchHots;
    }

    /**
     * result.data is one object parsed into SettingUserInfo; a default instance is returned on
     * empty input or failure.
     */
    public static SettingUserInfo parseSettingUserinfo(String jsonString)
    {
        SettingUserInfo data=new SettingUserInfo();
        if (jsonString == null || jsonString.length() == 0) {
            return data;
        }

        JSONTokener json = new JSONTokener(jsonString);

        try {
            JSONObject resultObj = ((JSONObject) json.nextValue()).getJSONObject("result");
            JSONObject dataObj=resultObj.getJSONObject("data");
            data=SettingUserInfo.parseSettingUserInfo(dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
