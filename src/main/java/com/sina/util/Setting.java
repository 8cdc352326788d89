/*
 * Supplies the local storage folder, a persisted first-run flag, and the request URLs for the
 * app's backend and for external APIs. The first-run flag lives in the main database's config
 * entries through DBHelper. It is stored as the text of a Boolean and read back with
 * Boolean.valueOf, and each call opens and closes its own helper. The URL builders are plain
 * String.format calls that insert APP_KEY_TT and the caller's ids, pages and keywords into fixed
 * query templates. Keywords and tokens are inserted verbatim.
 */
package com.sina.util;

import android.os.Environment;

import java.io.File;

public class Setting {
	/**
	 * Computed once when the class loads, from the external storage path; the trailing slash is
	 * part of the value.
	 */
	private static final String _sinababyFolder = Environment.getExternalStorageDirectory().getPath() + "/SinaBaby/";

	public static final String CONFIG_FIRSTTIMEUSE = "config_fristTimeUse";

	// placeholder: app key issued by the service
	private static final int APP_KEY_TT = 0;

	/**
	 * flag.toString() stores "true" or "false"; if no helper is available, nothing is saved.
	 */
	public static void setFirstTimeUse(Boolean flag) {
		DBHelper helper = DBHelper.getInstance(DBHelper.DATABASE_NAME_MAIN);
		if (helper != null) {
			helper.setConfig(CONFIG_FIRSTTIMEUSE, flag.toString());
			helper.close();
		}
	}

	/**
	 * Defaults to true, so a missing database or an absent value counts as a first use; stored
	 * text other than "true" (ignoring case) parses to false.
	 */
	public static Boolean getFirstTimeUse() {
		Boolean result = true;
		DBHelper helper = DBHelper.getInstance(DBHelper.DATABASE_NAME_MAIN);
		if (helper != null) {
			String str = helper.getConfig(CONFIG_FIRSTTIMEUSE);
			// The helper is closed before parsing, since only the returned string is needed.
			helper.close();
			if (str != null && str != "")
				result = Boolean.valueOf(str);
		}

		return result;
	}

	public static String getLocalFolder() {
		return _sinababyFolder;
	}

	/**
	 * Creates the folder, along with any missing parents, whenever it does not exist yet, so
	 * callers can write into the returned path right away.
	 */
	public static String getWeiboUserIconFolder() {
		String iconFolder = Utility.combinePath(getLocalFolder(),
				"WeiboUserIcon");
		File iconloader = new File(iconFolder);
		if (!iconloader.exists())
			iconloader.mkdirs();
		return iconFolder;
	}

	/**
	 * Ends with "?", so callers append their query pairs directly.
	 */
	public static String getHttpAPIV2_CommentListWeibo() {
		return "https://api.weibo.com/2/comments/show.json?";
	}

	public static String getHttpAPI_ExpertRecommend() {
		return String
				.format("http://platform.host.example/baby_talk/get_recommend_experts?app_key=%d",
						APP_KEY_TT);
	}


	public static String getHttpAPI_ExpertRecommend_Actived(int pageNum) {
		return String
				.format("http://platform.host.example/baby_talk/get_expert_by_reply_time?app_key=%d&page=%d",
						APP_KEY_TT, pageNum);
	}

	public static String getHttpAPI_ExpertInfo(long userId) {
		return String
				.format("http://platform.host.example/baby_talk/get_expert_info?app_key=%d&uid=%d",
						APP_KEY_TT, userId);
	}

	public static String getHttpAPIV2_RepostWeibo() {
		return "https://api.weibo.com/2/statuses/repost.json";
	}

	// 评论微博
	public static String getHttpAPIV2_CommentWeibo() {
		return "https://api.weibo.com/2/comments/create.json";
	}

	/**
	 * keyword must be non-null because length() is called on it; an empty keyword drops that
	 * parameter, so uid 5 and page 2 give a query with only app_key, uid=5, page=2 and
	 * pagesize=20.
	 */
	public static String getHttpAPI_MyQuizeList(long uid, String keyword, int page) {
		if (keyword.length() > 0) {
			return String
				.format("http://platform.host.example/baby_talk/get_asks?app_key=%d&uid=%d&keyword=%s&page=%d&pagesize=20",
						APP_KEY_TT, uid, keyword, page);
		} else {
			return String
				.format("http://platform.host.example/baby_talk/get_asks?app_key=%d&uid=%d&page=%d&pagesize=20",
						APP_KEY_TT, uid, page);
		}
	}

	public static String getHttpAPI_Search(String keyword, int page) {
		return String
				.format("http://platform.host.example/baby_talk/get_search?app_key=%d&keyword=%s&page=%d&pagesize=20",
						APP_KEY_TT, keyword, page);

	}

	public static String getHttpAPI_QuizeAdd() {
		return String
				.format("https://platform.host.example/baby_talk/add_ask?app_key=%d",
						APP_KEY_TT);
	}

	/**
	 * Unlike the keyword branch, the empty-keyword URL sends no pagesize, so the server's default
	 * page size applies there.
	 */
	public static String getHttpAPI_AllAnswer(String keyword, long sinceUid, int page) {
		if (keyword.length() > 0) {
			return String
					.format("http://platform.host.example/baby_talk/get_answers?app_key=%d&keyword=%s&uid=%d&page=%d&pagesize=20",
							APP_KEY_TT, keyword, sinceUid, page);
		} else {
			return String
					.format("http://platform.host.example/baby_talk/get_answers?app_key=%d&uid=%d&page=%d",
							APP_KEY_TT, sinceUid, page);
		}
	}
	/**
	 * Sends no pagesize, whereas getHttpAPI_IndexNew_AllAnswer below adds pagesize=20 to the same
	 * path.
	 */
	public static String getHttpAPI_Index_AllAnswer(int page) {
		return String
				.format("http://platform.host.example/baby_talk/ask_list?app_key=%d&page=%d",
						APP_KEY_TT, page);

	}
	public static String getHttpAPI_IndexNew_AllAnswer(int page){
		return String
		.format("http://platform.host.example/baby_talk/ask_list?app_key=%d&page=%d&pagesize=20",
				APP_KEY_TT, page);
	}

	public static String getHttpAPI_Favorite() {
		return String
				.format("https://platform.host.example/baby_talk/add_favorite?app_key=%d",
						APP_KEY_TT);
	}

	public static String getHttpAPI_FavoriteList(long uid, int page) {
		return String
		.format("http://platform.host.example/baby_talk/get_favorites?app_key=%d&uid=%d&page=%d&pagesize=20",
				APP_KEY_TT, uid, page);

	}

	/**
	 * A cate_id of 0 or less means no category filter; for example, cate_id 0 with page 3 yields
	 * only app_key and page=3.
	 */
	public static String getHttpAPI_ExpertMsg(int cate_id, int page) {
		String strUrl = "";
		if (cate_id > 0) {//设置Cate
			strUrl = String.format("http://platform.host.example/baby_talk/get_experts?app_key=%d&cate_id=%d&page=%d",
							APP_KEY_TT, cate_id, page);
		} else {
			strUrl = String.format("http://platform.host.example/baby_talk/get_experts?app_key=%d&page=%d",
					APP_KEY_TT, page);
		}
		return strUrl;
	}

	// 获取专家分类信息
	public static String getHttpAPI_ExpertClass() {
		return String.format("http://platform.host.example/baby_talk/get_cates?app_key=%d",
				APP_KEY_TT);
	}
	
	//获取所有的分组
	public static String getHttpAPI_SearchGroup(){
		return String.format("http://platform.host.example/baby_talk/get_search_cates?app_key=%d",
				APP_KEY_TT);

	}
	
	//搜索专家
	public static String getHttpAPI_SearchExpert(String keyword,int page){
		return String.format("http://platform.host.example/baby_talk/search_expert?app_key=%d&keyword=%s&page=%d&pagesize=20",
				APP_KEY_TT, keyword,page);

	}
	
	public static String getRegisterUrl() {
		return "http://weibo.cn/dpool/ttt/h5/reg.php";
	}
	public static String getHttpApi_SetCenterInfo(){
		return 	String.format("https://platform.host.example/baby_talk/update_user_setting?app_key=%d", APP_KEY_TT);
	}
	
	public static String getHttpAPI_GetSettingInfo(long uid){
		return 	String.format("http://platform.host.example/baby_talk/get_user_setting?app_key=%d&uid=%d", APP_KEY_TT,uid);
	}
	
	public static String getHttpApi_vipAddAnswer(){
		return String.format("https://platform.host.example/baby_talk/vip_add_answer?app_key=%d", APP_KEY_TT);
	}
	
	public static String getHttpApi_uploadSearch(){
		return 	String.format("http://platform.host.example/baby_talk/upload_keyword?app_key=%d", APP_KEY_TT);
	
	}

	/**
	 * Ends with "?", like the comment-list URL, so the query parameters are appended by the
	 * caller.
	 */
	public static String getHttpApi_getUserInfo(){
		return "https://api.weibo.com/2/users/show.json?";
	}

	
	public static String getHttpApi_getSearchHot(){
		return 	String.format("http://platform.host.example/baby_talk/keyword_top?app_key=%d", APP_KEY_TT);
	}
	public static String getUpdateUrl(){
		return "https://m.host.example/js/5/20120514/33.json";
	}
	public static String getFeedbackUrl(){
		return "https://api.weibo.com/2/statuses/update.json";
	}
	/**
	 * keywords go into the text parameter and cate_id into sid; neither has a branch for empty
	 * values.
	 */
	public static String getRelativeAskAnswersUrl(String keywords,int cate_id){
		return String.format("http://platform.host.example/baby_talk/get_recommend_ask?app_key=%d&text=%s&sid=%d", APP_KEY_TT,keywords,cate_id);
	}
	
	public static String getNewAskAnswersCount(long uid){
		
		return String.format("http://platform.host.example/baby_talk/get_new_answer_count?app_key=%d&uid=%d", APP_KEY_TT,uid);
	}
	
	/**
	 * Follows the same keyword branching as getHttpAPI_MyQuizeList, but cate_id is always sent,
	 * and keyword must be non-null.
	 */
	public static String getCateSearchAskAnswer(int cate_id,String keyword,int page){
		String url = "";
		if(keyword.length()>0){
		url = 	String.format("http://platform.host.example/baby_talk/get_search?app_key=%d&cate_id=%d&keyword=%s&page=%d&pagesize=20", APP_KEY_TT,cate_id,keyword,page);
		}
		else{
			url = String.format("http://platform.host.example/baby_talk/get_search?app_key=%d&cate_id=%d&page=%d&pagesize=20", APP_KEY_TT,cate_id,page);
			
		}
		return url;
	} 
	
	public static String getExpertVipNoAnswer(long uuid,int sid,String access_token,int page){
		
		// The access token is placed in the query string, and is_android=1 and pagesize=20 are
		// fixed values.
		return String.format("https://platform.host.example/baby_talk/vip_get_asks?app_key=%d&is_android=1&pagesize=20&uid=%d&sid=%d&access_token=%s&page=%d",APP_KEY_TT,uuid,sid,access_token,page);
		
	}
	
	/**
	 * Builds the same URL as getHttpApi_vipAddAnswer.
	 */
	public static String getExpertAnswerQuestion(){
		return String.format("https://platform.host.example/baby_talk/vip_add_answer?app_key=%d",APP_KEY_TT);
	}
	public static String getSiXinFeedbackUrl(){
		return "http://api.t.sina.com.cn/direct_messages/new.json";
	}
}
