/*
 * Fetches painting lists from a gallery web service and keeps each kind cached in one shared
 * instance, so repeat calls skip the network. Each query method first returns its cached list if
 * there is one. Otherwise it sends key-value parameters to the getpaintingencoded endpoint through
 * HttpHtmlService, hands the response text to ParsingUtil, and stores whatever comes back.
 * softResetModel and resetModel clear the caches so the next query fetches again. The top-viewed
 * cache is also tied to the filter it was fetched with.
 */
package com.brilavex.painteasy.data;

import com.common.http.HtmlResponse;
import com.common.http.HttpHtmlService;
import com.common.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaintManager {
	
	/**
	 * Created lazily by getInstance, which is synchronized so that concurrent first calls still
	 * end up with a single instance.
	 */
	private static PaintManager paintManager = null;

	/** Will be used from customer's album page **/
	private List<PaintData> customerPaintingList = null;
	
	/** Will be used from winner's album page **/
	private List<PaintData> winnersPaintingList = null;
	
	/** Will be used from recent paintings page **/
	private List<PaintData> recentPaintingList = null;

	/** Will be used from top viewed paintings page **/
	private List<PaintData> topViewedPaintingList = null;
	
	/** Filter of the cached top viewed list, used in order to 
	 * avoid requery **/
	private String lastTopViewedFilter = null;
	
	/** Current gallery page **/
	private int currentPage = -1;

	private PaintManager() {
		
	}
	
	public synchronized static PaintManager getInstance() {
		if ( paintManager == null ) {
			paintManager = new PaintManager();
		}
		return paintManager;
	}
	
	/**
	 * Keeps winnersPaintingList, so winners survive a soft reset while the other three lists are
	 * fetched again on their next query.
	 */
	public void softResetModel() {
		this.customerPaintingList = null;
		this.recentPaintingList = null;
		this.topViewedPaintingList = null;
	}
	
	/**
	 * Clears all four lists. lastTopViewedFilter is left in place, but the null list alone is
	 * enough to force a refetch.
	 */
	public void resetModel() {
		this.customerPaintingList = null;
		this.recentPaintingList = null;
		this.winnersPaintingList = null;
		this.topViewedPaintingList = null;
	}
	
	public List<PaintData> getCustomerPaintingList() {
		return customerPaintingList;
	}


	public List<PaintData> getRecentPaintingList() {
		return recentPaintingList;
	}


	public List<PaintData> getWinnersPaintingList() {
		return winnersPaintingList;
	}


	public List<PaintData> getTopViewedPaintingList() {
		return topViewedPaintingList;
	}


	public int getCurrentPage() {
		return currentPage;
	}


	public void setCurrentPage( int currentPage ) {
		this.currentPage = currentPage;
	}

	/**
	 * A cached list is returned as is, even when it is empty. If the parser returns null (a
	 * negative status or a parse error), the cache stays null, so the next call asks the server
	 * again.
	 */
	public List<PaintData> queryCustomerPainting( String baseUrl, String customerId ) {
		if ( customerPaintingList != null ) {
			Logger.log( "customerPaintingList is not null. Returning cached object" );
			return customerPaintingList;
		}
		customerPaintingList = new ArrayList<PaintData>();
		customerPaintingList =  queryForCustomerId( baseUrl, customerId, "requestCustomerPaintings" );
		return customerPaintingList;
	}
	
	/**
	 * Same caching as queryCustomerPainting but asks for requestWinners. Unlike the other lists,
	 * it is cleared only by resetModel.
	 */
	public List<PaintData> queryWinnersPainting( String baseUrl, String customerId ) {
		if ( winnersPaintingList != null ) {
			Logger.log( "winnersPaintingList is not null. Returning cached object" );
			return winnersPaintingList;
		}
		winnersPaintingList = new ArrayList<PaintData>();
		winnersPaintingList =  queryForCustomerId( baseUrl, customerId, "requestWinners" );
		return winnersPaintingList;
	}
	
	/**
	 * Shared by the customer and winners queries, which differ only in requestType. Returns the
	 * parser's list, or null when the status is negative or parsing throws.
	 */
	private List<PaintData> queryForCustomerId( String baseUrl, String customerId, String requestType ) {
		HashMap<String, String> kvps = new HashMap<String, String>();
		kvps.put( "CustomerId", customerId );
		kvps.put( "responseType", "responseTypeXML" );
		kvps.put( "requestType", requestType );
		
		String requestUrl = baseUrl + "/paintinggallery/getpaintingencoded";
		Logger.log( "request: " + requestUrl );
		Logger.log( "request KVP:" + kvps );
		HttpHtmlService service = new HttpHtmlService();
		HtmlResponse htmlResponse = service.queryService( requestUrl, kvps );
		String responseStr = htmlResponse.getHtmlPage();
		Logger.log( "response: " + responseStr );
		return ParsingUtil.parsePaintingResponse( responseStr );
	}
	
	
	/**
	 * Builds the same request as queryForCustomerId, written out inline, with
	 * requestRecentPainting as the request type.
	 */
	public List<PaintData> queryRecentPainting( String baseUrl, String customerId ) {
		if ( recentPaintingList != null ) {
			Logger.log( "customerPaintingList is not null. Returning cached object" );
			return recentPaintingList;
		}
		recentPaintingList = new ArrayList<PaintData>();
		HashMap<String, String> kvps = new HashMap<String, String>();
		kvps.put( "responseType", "responseTypeXML" );
		kvps.put( "requestType", "requestRecentPainting" );
		kvps.put( "CustomerId", customerId );
		
		String requestUrl = baseUrl + "/paintinggallery/getpaintingencoded";
		Logger.log( "request: " + requestUrl );
		Logger.log( "request KVP:" + kvps );
		HttpHtmlService service = new HttpHtmlService();
		HtmlResponse htmlResponse = service.queryService( requestUrl, kvps );
		String responseStr = htmlResponse.getHtmlPage();
		Logger.log( "response: " + responseStr );
		recentPaintingList =  ParsingUtil.parsePaintingResponse( responseStr );
		return recentPaintingList;
	}
	
	/**
	 * A cache hit needs both a list and a matching earlier filter. A null filterBy never hits,
	 * because equals(null) is false, and it is then sent as FilterRecent. For example, two calls
	 * with null fetch twice, while a call with "FilterRecent" after a null call reuses the cache.
	 */
	public List<PaintData> queryTopViewedPainting( String baseUrl, String customerId, String filterBy ) {
		if ( topViewedPaintingList != null && ( lastTopViewedFilter != null && lastTopViewedFilter.equals( filterBy ))) {
			Logger.log( "topViewedPaintingList is not null or lastTopViewedFilter is no different. Returning cached object" );
			return topViewedPaintingList;
		}
		if ( filterBy == null ) {
			Logger.log( "GetTopViewedPaintingOperation: filterBy is null, defaulting to recent" );
			filterBy = "FilterRecent";
		}
		topViewedPaintingList = new ArrayList<PaintData>();
		HashMap<String, String> kvps = new HashMap<String, String>();
		kvps.put( "responseType", "responseTypeXML" );
		kvps.put( "requestType", "requestTopViewed" );
		kvps.put( "FilterBy", filterBy );
		kvps.put( "CustomerId", customerId );
		
		String requestUrl = baseUrl + "/paintinggallery/getpaintingencoded";
		Logger.log( "request: " + requestUrl );
		Logger.log( "request KVP:" + kvps );
		HttpHtmlService service = new HttpHtmlService();
		HtmlResponse htmlResponse = service.queryService( requestUrl, kvps );
		String responseStr = htmlResponse.getHtmlPage();
		Logger.log( "response: " + responseStr );
		topViewedPaintingList =  ParsingUtil.parsePaintingResponse( responseStr );
		// Recorded even when the parser returned null; in that case the null list alone makes the
		// next call fetch again.
		lastTopViewedFilter = filterBy;
		return topViewedPaintingList;
	}

}
