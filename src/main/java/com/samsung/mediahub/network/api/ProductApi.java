/*
 * Static helpers that send form-encoded POST requests to the store server and return the raw
 * response body as a string. Each method creates a new DefaultHttpClient with 60-second connect
 * and read timeouts and posts to a path under hubSettings.getStoreUrl(false). The body carries the
 * shared identification fields from HubSettings plus fields for the request. A semicolon-separated
 * summary goes to MediaHubUtils.logRequest, default headers come from HttpClientManager, and
 * MediaHubUtils.readStream turns the entity stream into the result. Network failures reach the
 * caller as IOException; the status code is not examined, so whatever body the server sends is
 * returned.
 */
package com.samsung.mediahub.network.api;

import com.app.lib.core.net.http.HttpClientManager;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.HubSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class ProductApi {
	/**
	 * This method sends a favorite command for a product.
	 * 
	 * @param hubSettings
	 *            Commonly used application information for media hub
	 * @param cmd
	 *            favorite or unfavorite type code
	 */
	public static String setFavorite(HubSettings hubSettings,
			int productId, String cmd) throws IOException {
		// Timeouts are in milliseconds, so 60000 gives 60 seconds for both connecting and waiting
		// on the socket.
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				60000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		HttpPost post = new HttpPost(hubSettings.getStoreUrl(false)
				+ "/products/favorite");

		/** Parameter Infomation */
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", hubSettings
				.getAppKey()));
		params.add(new BasicNameValuePair("shopId", hubSettings.getShopId()));
		params.add(new BasicNameValuePair("channelId", hubSettings
				.getChannelId()));
		params.add(new BasicNameValuePair("deviceId", hubSettings
				.getDeviceId()));
		// The numeric id is sent as its decimal string, for example 1234 becomes "1234".
		params.add(new BasicNameValuePair("productId", Integer
				.toString(productId)));
		String username = hubSettings.getUserId();

		// Unlike search, userId is added whatever its value, even when null or empty.
		params.add(new BasicNameValuePair("userId", username));
		params.add(new BasicNameValuePair("favoriteCmd", cmd));
		// The summary reads "url;access_token = value;shopId = value;..." and passes null where
		// the search methods pass the keyword.
		MediaHubUtils.logRequest("favoriteCmd", hubSettings.getStoreUrl(false)
				+ "/products/favorite" + ";" + "access_token"
				+ " = " + hubSettings.getAppKey() + ";" + "shopId" + " = "
				+ hubSettings.getShopId() + ";" + "channelId" + " = "
				+ hubSettings.getChannelId() + ";" + "deviceId" + " = "
				+ hubSettings.getDeviceId() + ";" + "productId" + " = "
				+ productId + ";" + "userId" + " = "
				+ hubSettings.getUserId() + ";" + "favoriteCmd" + " = "
				+ cmd, hubSettings, null);
		// UTF-8 form encoding percent-encodes non-ASCII values, such as keywords, from their UTF-8
		// bytes.
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		// setHeaders replaces any headers already on the request with the shared default set.
		post.setHeaders(HttpClientManager.getInstance().createDefaultHeaders()
				.getAllHeaders());
		HttpResponse httpResponse;
		// Blocks until a response arrives or a timeout fires, so it cannot run on Android's main
		// thread.
		httpResponse = client.execute(post);
		InputStream istream = httpResponse.getEntity().getContent();
		return MediaHubUtils.readStream(istream);
	}

	/**
	 * This method returns search list according to its type code or keyword
	 * with its option.
	 * 
	 * @param hubSettings
	 *            Commonly used application information for media hub
	 * @param ssri
	 *            search request (type code, keyword, sort, search type, range)
	 */
	public static String search(HubSettings hubSettings,
			CommonStructure.SearchRequestInfo ssri) throws IOException {

		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				60000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		HttpPost post = new HttpPost(hubSettings.getStoreUrl(false)
				+ "/products/method/search");

		/** Parameter Infomation */
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", hubSettings
				.getAppKey()));
		params.add(new BasicNameValuePair("shopId", hubSettings.getShopId()));
		params.add(new BasicNameValuePair("channelId", hubSettings
				.getChannelId()));
		params.add(new BasicNameValuePair("deviceId", hubSettings
				.getDeviceId()));
		// Type code, keyword, sort and search type come straight from the request; startNum and
		// endNum are sent as decimal strings marking the result range.
		params.add(new BasicNameValuePair("productTypeCode", ssri.productTypeCode));
		params.add(new BasicNameValuePair("keyword", ssri.keyword));
		params.add(new BasicNameValuePair("sort", ssri.sort));
		params.add(new BasicNameValuePair("searchType", ssri.searchType));
		params.add(new BasicNameValuePair("ratingLevel", Integer
				.toString(hubSettings.getRatingLevel())));
		params.add(new BasicNameValuePair("languageCode", hubSettings
				.getLanguageCode()));
		params.add(new BasicNameValuePair("startNum", Integer
				.toString(ssri.startNum)));
		params.add(new BasicNameValuePair("endNum", Integer
				.toString(ssri.endNum)));
		// The log text is built step by step so userId can be appended later when present.
		String hubuserInfo = new String();
		hubuserInfo += hubSettings.getStoreUrl(false)
				+ "/products/method/search"
				+ ";"
				+ "access_token"
				+ " = "
				+ hubSettings.getAppKey()
				+ ";"
				+ "shopId"
				+ " = "
				+ hubSettings.getShopId()
				+ ";"
				+ "channelId"
				+ " = "
				+ hubSettings.getChannelId()
				+ ";"
				+ "deviceId"
				+ " = "
				+ hubSettings.getDeviceId()
				+ ";"
				+ "productTypeCode"
				+ " = "
				+ ssri.productTypeCode
				+ ";"
				+ "keyword"
				+ " = "
				+ ssri.keyword
				+ ";"
				+ "sort"
				+ " = "
				+ ssri.sort
				+ ";"
				+ "searchType"
				+ " = "
				+ ssri.searchType
				+ ";"
				+ "ratingLevel"
				+ " = "
				+ Integer.toString(hubSettings.getRatingLevel())
				+ ";"
				+ "languageCode"
				+ " = "
				+ hubSettings.getLanguageCode()
				+ ";"
				+ "startNum"
				+ " = "
				+ Integer.toString(ssri.startNum)
				+ ";"
				+ "endNum" + " = " + Integer.toString(ssri.endNum);
		// userId is sent, and added to the log text, only when it is non-null and not empty; an
		// anonymous search leaves it out entirely.
		if (hubSettings.getUserId() != null && !hubSettings.getUserId().equals("")) {
			params.add(new BasicNameValuePair("userId", hubSettings
					.getUserId()));
			hubuserInfo += "userId" + " = "
					+ hubSettings.getUserId();
		}
	   
	    // The keyword is passed separately so the logger receives it apart from the summary.
	    MediaHubUtils.logRequest("search", hubuserInfo, hubSettings, ssri.keyword);

		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		post.setHeaders(HttpClientManager.getInstance().createDefaultHeaders()
				.getAllHeaders());
		HttpResponse httpResponse;
		httpResponse = client.execute(post);
		InputStream istream = httpResponse.getEntity().getContent();
		return MediaHubUtils.readStream(istream);
	}

	/**
	 * Sends the same fields as search to the ospsearch path, but never includes userId, whether or
	 * not a user is set.
	 */
	public static String ospSearch(HubSettings hubSettings,
			CommonStructure.SearchRequestInfo ssri) throws IOException {
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				60000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		HttpPost post = new HttpPost(hubSettings.getStoreUrl(false)
				+ "/products/method/ospsearch");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", hubSettings
				.getAppKey()));
		params.add(new BasicNameValuePair("shopId", hubSettings.getShopId()));
		params.add(new BasicNameValuePair("channelId", hubSettings
				.getChannelId()));
		params.add(new BasicNameValuePair("deviceId", hubSettings
				.getDeviceId()));
		params.add(new BasicNameValuePair("productTypeCode", ssri.productTypeCode));
		params.add(new BasicNameValuePair("keyword", ssri.keyword));
		params.add(new BasicNameValuePair("sort", ssri.sort));
		params.add(new BasicNameValuePair("searchType", ssri.searchType));
		params.add(new BasicNameValuePair("ratingLevel", Integer
				.toString(hubSettings.getRatingLevel())));
		params.add(new BasicNameValuePair("languageCode", hubSettings
				.getLanguageCode()));
		params.add(new BasicNameValuePair("startNum", Integer
				.toString(ssri.startNum)));
		params.add(new BasicNameValuePair("endNum", Integer
				.toString(ssri.endNum)));
		MediaHubUtils.logRequest("ospsearch", hubSettings.getStoreUrl(false)
				+ "/products/method/ospsearch" + ";" + "access_token"
				+ " = " + hubSettings.getAppKey() + ";" + "shopId" + " = "
				+ hubSettings.getShopId() + ";" + "channelId" + " = "
				+ hubSettings.getChannelId() + ";" + "deviceId" + " = "
				+ hubSettings.getDeviceId() + ";" + "productTypeCode" + " = "
				+ ssri.productTypeCode + ";" + "keyword" + " = " + ssri.keyword + ";"
				+ "sort" + " = " + ssri.sort + ";"
				+ "searchType" + " = " + ssri.searchType + ";"
				+ "ratingLevel" + " = "
				+ Integer.toString(hubSettings.getRatingLevel()) + ";"
				+ "languageCode" + " = " + hubSettings.getLanguageCode() + ";"
				+ "startNum" + " = "
				+ Integer.toString(ssri.startNum) + ";" + "endNum" + " = "
				+ Integer.toString(ssri.endNum), hubSettings, ssri.keyword);

		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		post.setHeaders(HttpClientManager.getInstance().createDefaultHeaders()
				.getAllHeaders());
		HttpResponse httpResponse;
		// Like the other calls, this blocks for up to the timeouts above and throws IOException on
		// a network failure.
		httpResponse = client.execute(post);
		InputStream istream = httpResponse.getEntity().getContent();
		return MediaHubUtils.readStream(istream);
	}
}
