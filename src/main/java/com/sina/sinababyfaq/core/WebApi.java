/*
 * Turns app-level calls into queued HTTP requests and routes each reply back to its caller, parsed
 * according to its kind. Each public getter builds a URL from Setting and registers a
 * RequestContext under a fresh random integer code. That context holds the kind, the caller's
 * AsyncRequest and its opaque context. The getter then queues the request with this singleton as
 * listener and the code as context. When the reply arrives, RequestComplete or RequestError looks
 * the code up, hands the caller a parsed result or the error with its original context, and
 * removes the entry, so the static map holds only requests still pending.
 */
package com.sina.sinababyfaq.core;

import android.annotation.SuppressLint;

import com.sina.model.AskAnswer;
import com.sina.model.UpdateFile;
import com.sina.util.JsonParser;
import com.sina.util.Setting;
import com.sina.util.Utility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class WebApi implements AsyncRequest {

	/**
	 * Queue name given to every WebRequest this class creates.
	 */
	private static final String QUEUENAME = "WEB";

	public final static int REQUEST_ERROR = 1000;
	public static final int REQUEST_FROMCACHE = 1001;
	public static final int REQUEST_TIMEOPUT = 1002;
	public static final int REQUEST_RETRY = 1003;

	/**
	 * Pending requests keyed by the random code from makeRequestContext; an entry is added when a
	 * request is registered and removed when its reply or error is handled.
	 */
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, RequestContext> _contextMap = new HashMap<Integer, RequestContext>();

	private static Random _random = new Random();

	private static WebApi _instance;

	/**
	 * Private so that all requests share the one listener returned by getInstance.
	 */
	private WebApi() {
	}

	/**
	 * Creates the single instance on first use; it is the listener passed to every WebRequest
	 * built here.
	 */
	public static WebApi getInstance() {
		if (_instance == null) {
			_instance = new WebApi();
		}
		return _instance;
	}

	/**
	 * Drops every pending entry; replies that arrive later for those codes find no entry and are
	 * ignored, so their callers receive nothing.
	 */
	public static void clear() {
		_contextMap.clear();
	}

	/**
	 * context here is the integer request code and result is cast to the raw response bytes; an
	 * unknown code is ignored. The caller receives its own context object, not the code.
	 */
	@Override
	public void RequestComplete(Object context, Object result) {

		if (_contextMap.containsKey(context)) {
			RequestContext rc = _contextMap.get(context);
			AsyncRequest source = rc.getSource();
			WebDataType type = rc.getType();

			// Any exception, whether a failed cast, a parse error or one thrown by the caller's
			// own RequestComplete, becomes a RequestError with state 0 and an empty message for
			// the same caller.
			try {
			 // The stored kind picks the parser, and several kinds share parseAskAnswers,
			 // parseJSONObject or parseResult. A kind with no branch delivers nothing to the
			 // caller, but its entry is still removed below.
			 if (type == WebDataType.COMMON) {
				source.RequestComplete(rc.getContext(), JsonParser.parseJSONObject(bytesToString((byte[]) result)));
			} else if (type == WebDataType.EXPERT_ALL) {
				source.RequestComplete(rc.getContext(), JsonParser.parseExperts(bytesToString((byte[]) result)));
			} else if (type == WebDataType.EXPERT_RECOMMENT_ACTIVED) {
				source.RequestComplete(rc.getContext(), JsonParser.parseRecommendExpertsActived(bytesToString((byte[]) result)));
			} else if (type == WebDataType.EXPERT_RECOMMENT) {
				source.RequestComplete(rc.getContext(), JsonParser.parseRecommendExperts(bytesToString((byte[]) result)));
			} else if (type == WebDataType.ALL_ASK_ANSWERS) {
				source.RequestComplete(rc.getContext(), JsonParser.parseAskAnswers(bytesToString((byte[]) result)));
			} else if (type == WebDataType.INDEX_ALL_ASKANSWERS) {
				source.RequestComplete(rc.getContext(), JsonParser.parseAskAnswers(bytesToString((byte[]) result)));
			} else if (type == WebDataType.INDEX_NEW_ASKANSWERS) {
				source.RequestComplete(rc.getContext(), JsonParser.parseAskAnswers(bytesToString((byte[]) result)));
			} else if (type == WebDataType.ALL_SEARCH) {
				source.RequestComplete(rc.getContext(), JsonParser.parseAllSearch(bytesToString((byte[]) result)));
			} else if (type == WebDataType.POSTDATA_RETURN_OBJ) {
				source.RequestComplete(rc.getContext(), JsonParser.parseJSONObject(bytesToString((byte[]) result)));
			} else if (type == WebDataType.COMMENT_ALL_LIST) {
				source.RequestComplete(rc.getContext(), JsonParser.parseCommentList(bytesToString((byte[]) result)));
			} else if (type == WebDataType.COLLECT_ALL_LIST) {
				source.RequestComplete(rc.getContext(), JsonParser.parseAskAnswers(bytesToString((byte[]) result)));
			} else if (type == WebDataType.ASK_ALL_LIST) {
				// For a user's own asks, marks which ones can still take a related answer: asked
				// by a known user and not yet answered. For example askUserId 42 with answerId 0
				// gives true, while askUserId 42 with answerId 7 gives false.
				ArrayList<AskAnswer> askList = JsonParser.parseAskAnswers(bytesToString((byte[]) result));
				if (askList != null && askList.size() > 0) {
					for (AskAnswer aa : askList) {
						if (aa.askUserId != 0 && aa.answerId == 0) {
							aa.askCanRelativeAnswer = true;
						} else {
							aa.askCanRelativeAnswer = false;
						}
					}
				}
				source.RequestComplete(rc.getContext(), askList);
			} else if (type == WebDataType.COLLECT_GET_COUNT) {
				// Count requests pass the body through as a plain string, with no JSON parsing.
				source.RequestComplete(rc.getContext(), bytesToString((byte[]) result));
			} else if (type == WebDataType.ASK_GET_COUNT) {
				source.RequestComplete(rc.getContext(), bytesToString((byte[]) result));
			} else if (type == WebDataType.SORT_WORD) {
				source.RequestComplete(rc.getContext(), JsonParser.parseSortWord(bytesToString((byte[]) result)));
			} else if (type == WebDataType.GET_EXPERT_INFO) {
				source.RequestComplete(rc.getContext(), JsonParser.parseExpertInfo(bytesToString((byte[]) result)));
			} else if (type == WebDataType.GET_ASK_CATEGORYS) {
				source.RequestComplete(rc.getContext(), JsonParser.parseAskCategorys(bytesToString((byte[]) result)));
			} else if (type == WebDataType.GET_WEIBO_USERINFO) {
				source.RequestComplete(rc.getContext(), JsonParser.parseWeiboUser(bytesToString((byte[]) result)));
			} else if (type == WebDataType.SEARCH_HOT_TEXT) {
				source.RequestComplete(rc.getContext(), JsonParser.parseSearchHot(bytesToString((byte[]) result)));
			} else if (type == WebDataType.UPDATE_APP) {
				source.RequestComplete(rc.getContext(), JsonParser.parseJSONObject(bytesToString((byte[]) result)));
			} else if (type == WebDataType.RELATIVE_ASKANSWER) {
				source.RequestComplete(rc.getContext(), JsonParser.parseAskAnswers(bytesToString((byte[]) result)));
			} else if (type == WebDataType.GET_NEW_ASKANSWER_COUNT) {
				source.RequestComplete(rc.getContext(), JsonParser.parseResult(bytesToString((byte[]) result)));
			} else if (type == WebDataType.GET_SETTINGCENTER_USERINFO) {
				source.RequestComplete(rc.getContext(), JsonParser.parseSettingUserinfo(bytesToString((byte[]) result)));
			} else if (type == WebDataType.UPLOAD_SEARCH_TEXT) {
				source.RequestComplete(rc.getContext(), JsonParser.parseResult(bytesToString((byte[]) result)));
			} else if (type == WebDataType.GET_CATEID_SEARCH_ASKANSWER) {
				source.RequestComplete(rc.getContext(), JsonParser.parseAskAnswers(bytesToString((byte[]) result)));
			} else if (type == WebDataType.GET_EXPERT_VIP_NO_ANSWERS) {
				source.RequestComplete(rc.getContext(), JsonParser.parseVIPExpertNoAnswer(bytesToString((byte[]) result)));
			} else if (type == WebDataType.GET_SEARCH_EXPERT) {
				source.RequestComplete(rc.getContext(), JsonParser.parseExperts(bytesToString((byte[]) result)));
			} else if (type == WebDataType.POSTDATA_COMMONJSON) {
				source.RequestComplete(rc.getContext(), JsonParser.parseResult(bytesToString((byte[]) result)));
			} else if (type == WebDataType.GET_UPDATE_LIST) {
				// The update list is parsed by UpdateFile rather than JsonParser.
				source.RequestComplete(rc.getContext(), UpdateFile.parseUpdateFiles(bytesToString((byte[]) result)));
			} else if(type==WebDataType.DOWNLOAD_FILE){
				// Downloads are delivered as the body decoded to a string, not as raw bytes.
				source.RequestComplete(rc.getContext(), bytesToString((byte[]) result));
			}

			} catch (Exception e) {
				source.RequestError(rc.getContext(), 0, "");
			}

			// Removal follows both the success and the failure path, so a second callback for the
			// same code finds no entry and is ignored.
			_contextMap.remove(context);

		}

	}

	/**
	 * Forwards the transport's state and message unchanged to the caller, with the caller's own
	 * context; if the stored source is null the entry is just discarded.
	 */
	@Override
	public void RequestError(Object context, int state, String msg) {
		if (_contextMap.containsKey(context)) {
			RequestContext rc = _contextMap.get(context);
			AsyncRequest source = rc.getSource();
			if (source == null) {

				_contextMap.remove(context);
			} else {
				source.RequestError(rc.getContext(), state, msg);
				_contextMap.remove(context);
			}

		}

	}

	/**
	 * Draws random ints until one is not already a key, so a new code does not collide with one
	 * still pending; zero and negative values are possible codes. Example: if nextInt returns 17
	 * while 17 is pending, it draws again.
	 */
	public static Integer makeRequestContext(String url, WebDataType type, AsyncRequest source, Object context) {
		Integer result = 0;
		do {
			result = _random.nextInt();
		} while (_contextMap.containsKey(result));

		RequestContext rc = new RequestContext(url, type, source, context);
		_contextMap.put(result, rc);
		return result;
	}

	/**
	 * Request without a body. This singleton gets the callback, keyed by requestCode.
	 */
	private static void queue(String url, Object requestCode) {

		// Each call builds a new WebRequest tagged with QUEUENAME; this body-less overload passes
		// two fixed 10000 arguments, while the overload below passes none.
		WebApi api = getInstance();
		WebRequest request = new WebRequest(QUEUENAME);
		request.queue(url, api, requestCode, 10000, 10000);
	}

	/**
	 * Overload that sends requestsMap as the request body; in this class only postData and
	 * postDataReturnObj call it.
	 */
	private static void queue(String url, HashMap<String, String> data, Object requestCode) {
		WebApi api = getInstance();
		WebRequest request = new WebRequest(QUEUENAME);
		request.queue(url, data, api, requestCode);
	}

	/**
	 * requestsMap is appended to the user-info endpoint by Utility.connectParamsUrl, and the reply
	 * is parsed by parseWeiboUser.
	 */
	public static void getUserInfo(AsyncRequest source, Object context, HashMap<String, String> requestsMap) {
		String url = Utility.connectParamsUrl(Setting.getHttpApi_getUserInfo(), requestsMap);
		Integer requestCode = makeRequestContext(url, WebDataType.GET_WEIBO_USERINFO, source, context);
		queue(url, requestCode);
	}

	public static void getExpertCategorys(AsyncRequest source, Object context) {
		String url = Setting.getHttpAPI_ExpertClass();
		Integer requestCode = makeRequestContext(url, WebDataType.GET_ASK_CATEGORYS, source, context);
		queue(url, requestCode);
	}

	public static void getRecommentExpert(AsyncRequest source, Object context) {
		String url = Setting.getHttpAPI_ExpertRecommend();
		Integer requestCode = makeRequestContext(url, WebDataType.EXPERT_RECOMMENT, source, context);
		queue(url, requestCode);
	}

	public static void getRecommentExpertActived(AsyncRequest source, Object context, int pageIndex) {
		String url = Setting.getHttpAPI_ExpertRecommend_Actived(pageIndex);
		Integer requestCode = makeRequestContext(url, WebDataType.EXPERT_RECOMMENT_ACTIVED, source, context);
		queue(url, requestCode);
	}

	public static void getAllExpert(AsyncRequest source, Object context, int cate_id, int page) {
		String url = Setting.getHttpAPI_ExpertMsg(cate_id, page);
		Integer requestCode = makeRequestContext(url, WebDataType.EXPERT_ALL, source, context);
		queue(url, requestCode);
	}

	public static void getAllAskAnswers(AsyncRequest source, Object context, String keyword, long uid, int page) {
		String url = Setting.getHttpAPI_AllAnswer(keyword, uid, page);
		Integer requestCode = makeRequestContext(url, WebDataType.ALL_ASK_ANSWERS, source, context);
		queue(url, requestCode);
	}

	public static void getIndexAllAskAnswers(AsyncRequest source, Object context, int page) {
		String url = Setting.getHttpAPI_Index_AllAnswer(page);
		Integer requestCode = makeRequestContext(url, WebDataType.INDEX_ALL_ASKANSWERS, source, context);
		queue(url, requestCode);
	}

	public static void getIndexNewAskAnswers(AsyncRequest source, Object context, int page) {
		String url = Setting.getHttpAPI_IndexNew_AllAnswer(page);
		Integer requestCode = makeRequestContext(url, WebDataType.INDEX_NEW_ASKANSWERS, source, context);
		queue(url, requestCode);
	}

	public static void getSearchAskAnswers(AsyncRequest source, Object context, String strsearch, int page) {
		String url = Setting.getHttpAPI_Search(strsearch, page);
		Integer requestCode = makeRequestContext(url, WebDataType.ALL_SEARCH, source, context);
		queue(url, requestCode);
	}

	public static void getSortSearchAskAnswers(AsyncRequest source, Object context, int classid, String strsearch,
			int page) {
		// Same kind as getSearchAskAnswers, so the reply goes through parseAllSearch;
		// getCateIdSearchAskAnswer builds this same URL but parses the reply with parseAskAnswers
		// instead.
		String url = Setting.getCateSearchAskAnswer(classid, strsearch, page);
		Integer requestCode = makeRequestContext(url, WebDataType.ALL_SEARCH, source, context);
		queue(url, requestCode);
	}

	public static void getSearchHotTexts(AsyncRequest source, Object context) {
		String url = Setting.getHttpApi_getSearchHot();
		Integer requestCode = makeRequestContext(url, WebDataType.SEARCH_HOT_TEXT, source, context);
		queue(url, requestCode);
	}

	public static void getCommentList(AsyncRequest source, Object context, HashMap<String, String> requestsMap) {
		String url = Utility.connectParamsUrl(Setting.getHttpAPIV2_CommentListWeibo(), requestsMap);
		Integer requestCode = makeRequestContext(url, WebDataType.COMMENT_ALL_LIST, source, context);

		queue(url, requestCode);
	}
	
	public static void getUpdateFilesList(AsyncRequest source, Object context){
		// A fixed address rather than one from Setting; the reply is parsed by
		// UpdateFile.parseUpdateFiles.
		String url="https://app.example/kehuduan/updata.json";
		Integer requestCode = makeRequestContext(url, WebDataType.GET_UPDATE_LIST, source, context);
		queue(url, requestCode);
	}
	
	public static void downloadFile(AsyncRequest source, Object context,String url){
		// The URL is used as given by the caller, with no Setting lookup or parameter joining.
		Integer requestCode = makeRequestContext(url, WebDataType.DOWNLOAD_FILE, source, context);
		queue(url, requestCode);
	}

	public static void getMyCollectList(AsyncRequest source, Object context, long uid, int page, boolean isList) {
		String url = Setting.getHttpAPI_FavoriteList(uid, page);
		// isList chooses between the parsed favourites list and the raw response string used for
		// counting; both request the same URL.
		WebDataType type = isList ? WebDataType.COLLECT_ALL_LIST : WebDataType.COLLECT_GET_COUNT;
		Integer requestCode = makeRequestContext(url, type, source, context);

		queue(url, requestCode);
	}

	public static void getMyAskList(AsyncRequest source, Object context, long uid, String typeId, int page,
			boolean isList) {
		String url = Setting.getHttpAPI_MyQuizeList(uid, typeId, page);
		// Same switch as getMyCollectList; the list kind also gets askCanRelativeAnswer set on
		// each item when the reply is handled.
		WebDataType type = isList ? WebDataType.ASK_ALL_LIST : WebDataType.ASK_GET_COUNT;
		Integer requestCode = makeRequestContext(url, type, source, context);

		queue(url, requestCode);
	}

	public static void getSortWord(AsyncRequest source, Object context) {
		String url = Setting.getHttpAPI_SearchGroup();
		Integer requestCode = makeRequestContext(url, WebDataType.SORT_WORD, source, context);
		queue(url, requestCode);
	}

	public static void getExpertInfo(AsyncRequest source, Object context, long uid) {
		String url = Setting.getHttpAPI_ExpertInfo(uid);
		Integer requestCode = makeRequestContext(url, WebDataType.GET_EXPERT_INFO, source, context);
		queue(url, requestCode);
	}

	public static void getUpdateApp(AsyncRequest source, Object context) {
		String url = Setting.getUpdateUrl();
		Integer requestCode = makeRequestContext(url, WebDataType.UPDATE_APP, source, context);
		queue(url, requestCode);
	}

	public static void getNewAskAnswerCounts(AsyncRequest source, Object context, long uid) {
		String url = Setting.getNewAskAnswersCount(uid);
		Integer requestCode = makeRequestContext(url, WebDataType.GET_NEW_ASKANSWER_COUNT, source, context);
		queue(url, requestCode);
	}

	public static void getRelativeAskAnswers(AsyncRequest source, Object context, int subjectId, String relativeText) {
		// Setting takes relativeText first, then subjectId.
		String url = Setting.getRelativeAskAnswersUrl(relativeText, subjectId);
		Integer requestCode = makeRequestContext(url, WebDataType.RELATIVE_ASKANSWER, source, context);
		queue(url, requestCode);
	}

	public static void getSettingCenterUserinfo(AsyncRequest source, Object context, long uid) {
		String url = Setting.getHttpAPI_GetSettingInfo(uid);
		Integer requestCode = makeRequestContext(url, WebDataType.GET_SETTINGCENTER_USERINFO, source, context);
		queue(url, requestCode);
	}

	public static void getCateIdSearchAskAnswer(AsyncRequest source, Object context, int cateId, String search, int page) {
		String url = Setting.getCateSearchAskAnswer(cateId, search, page);
		Integer requestCode = makeRequestContext(url, WebDataType.GET_CATEID_SEARCH_ASKANSWER, source, context);
		queue(url, requestCode);
	}

	public static void getExpertVipNoAnswer(AsyncRequest source, Object context, long uuid, int sid,
			String sinaAccessToken, int page) {
		String url = Setting.getExpertVipNoAnswer(uuid, sid, sinaAccessToken, page);
		Integer requestCode = makeRequestContext(url, WebDataType.GET_EXPERT_VIP_NO_ANSWERS, source, context);
		queue(url, requestCode);
	}

	public static void getSearchExpert(AsyncRequest source, Object context, String strSearch, int page) {
		String url = Setting.getHttpAPI_SearchExpert(strSearch, page);
		Integer requestCode = makeRequestContext(url, WebDataType.GET_SEARCH_EXPERT, source, context);
		queue(url, requestCode);
	}

	public static void postData(String url, HashMap<String, String> requestsMap, AsyncRequest source, Object context) {
		// When Utility.checkNetwork reports no network, the caller gets RequestError at once, with
		// state 0 and a null message, and nothing is registered or queued.
		if (!Utility.checkNetwork()) {
			source.RequestError(context, 0, null);
			return;
		}
		// The reply is parsed by JsonParser.parseResult.
		Integer requestCode = makeRequestContext(url, WebDataType.POSTDATA_COMMONJSON, source, context);
		queue(url, requestsMap, requestCode);
	}

	/**
	 * Same as postData, except that the reply is parsed by parseJSONObject.
	 */
	public static void postDataReturnObj(String url, HashMap<String, String> requestsMap, AsyncRequest source,
			Object context) {
		if (!Utility.checkNetwork()) {
			source.RequestError(context, 0, null);
			return;
		}
		Integer requestCode = makeRequestContext(url, WebDataType.POSTDATA_RETURN_OBJ, source, context);
		queue(url, requestsMap, requestCode);

	}

	/**
	 * Decodes with the platform default charset; a null buffer gives null.
	 */
	static public String bytesToString(byte[] buffer) {
		return buffer == null ? null : new String(buffer, 0, buffer.length);
	}

	/**
	 * Decodes with the named charset; an unsupported name prints its stack trace and yields null,
	 * as does a null buffer.
	 */
	public static String bytesToString(byte[] buff, String enc) {
		String result = null;
		if (buff != null) {
			try {
				result = new String(buff, 0, buff.length, enc);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Per-request record kept in _contextMap: the kind that selects the parser, the caller to
	 * notify and the caller's opaque context.
	 */
	private static class RequestContext {
		private WebDataType _type;
		private Object _context;
		private AsyncRequest _source;

		public RequestContext(String url, WebDataType type, AsyncRequest source, Object context) {
			_type = type;
			_context = context;
			_source = source;
		}

		public Object getContext() {
			return _context;
		}

		public AsyncRequest getSource() {
			return _source;
		}

		public WebDataType getType() {
			return _type;
		}
	}
}
