package com.sina.model;

import com.sina.util.DBHelper;
import com.sina.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ask&Answer off line cache.
 *
 */
public class OfflineAskAnswer {
	public int feedId;
    public String feedUrl;
    public String feedTime;
    public String feedKind;
    public String feedTitle;
    public String feedResult;
    
    public static final String OFFLINE_SEARCH_FEEDKIND = "FeedKind";
	public static final String OFFLINE_SEARCH_FEEDRESULT = "FeedResult";
	public static final String OFFLINE_SEARCH_FEEDTITLE = "FeedTitle";
	 
    
    /**
     * page is a 1-based page number with 20 rows per page. When setFirst is true all rows are
     * paged; when false, column kind is matched with LIKE. Returns null when the database is
     * unavailable, kind is not a search column, or no rows come back.
     */
    static public ArrayList<OfflineAskAnswer> getOfflineData(boolean setFirst,String search,int page,String kind){
    	ArrayList<HashMap<String, Object>> queryResults;
    	ArrayList<OfflineAskAnswer> result ;
    	DBHelper dbHelp = DBHelper.getInstance("feed.db");
    	if(dbHelp == null)
    	{
    		result = null;
    	}else{
    		int pageSize = 20;
			// Offset example: page 3 gives "Limit 40,20", i.e. rows 41 to 60.
			String query = "select *from feed  Limit "+(page -1)*pageSize+","+pageSize;
	    	if(!setFirst){
	    		// kind is put into the SQL unquoted as a column name, so it must be one of the
	    		// three column constants.
	    		if (!isSearchColumn(kind)) {
	    			dbHelp.close();
	    			return null;
	    		}
	    		// quotes in the search text are doubled so they stay inside the SQL literal
	    		String escapedSearch = search == null ? null : search.replace("'", "''");
	    		query  ="select *from feed where "+kind +" like '%"+escapedSearch +"%' Limit "+(page-1)*pageSize+","+pageSize;
	    	}
	        queryResults = dbHelp.query(query);
		    // Closed before parsing; the loop below reads only the returned maps.
		    dbHelp.close();
	    	
	    	result = new ArrayList<OfflineAskAnswer>();
	    	
		    // No rows gives null, not an empty list.
		    if (queryResults == null || queryResults.size() == 0) {
		    	result = null;
				return result;
			}	    	
		    for (int pos = 0; pos < queryResults.size(); pos++) {
		    	HashMap<String, Object> data = queryResults.get(pos);
		    	OfflineAskAnswer queryResult = parseFromDatabase(data);
		    	
		    	if (queryResult == null) {
		    		continue;
		    	}
		    	result.add(queryResult);	    	
		    }
	    }
    	return result; 	
    }
    
    /**
     * Exact, case-sensitive match against the column constants.
     */
    static private boolean isSearchColumn(String kind) {
    	return OFFLINE_SEARCH_FEEDKIND.equals(kind)
    			|| OFFLINE_SEARCH_FEEDRESULT.equals(kind)
    			|| OFFLINE_SEARCH_FEEDTITLE.equals(kind);
    }
    
    static private OfflineAskAnswer parseFromDatabase(HashMap<String, Object> data){
    	OfflineAskAnswer result ;
		if (data == null || data.size() == 0) {
    		result = null;
    	}else{
    		result = new OfflineAskAnswer();
    		
            int feedId = Utility.parseInt(data.get("FeedId"));
            result.feedId = feedId;
            
            String feedUrl = (String)data.get("FeedUrl");
            result.feedUrl = feedUrl;
            
            String feedTime = (String)data.get("FeedTime");
            result.feedTime = feedTime;
            
            String feedKind = (String)data.get(OFFLINE_SEARCH_FEEDKIND);
            result.feedKind = feedKind;
            
            String feedTitle = (String)data.get(OFFLINE_SEARCH_FEEDTITLE);
            result.feedTitle = feedTitle;
            
            String feedResult = (String)data.get(OFFLINE_SEARCH_FEEDRESULT);
            result.feedResult = feedResult;  
		}  
		return result;
    }

}
