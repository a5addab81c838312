/*
 * Wraps member, device, payment and billing requests and turns their JSON replies into
 * CommonStructure types. There are two request routes. Some calls build a URL with MemberUrls and
 * fetch it through HttpHelper.fetchString; the rest call MediaHubServerApi and treat the returned
 * String as the body. Either way the body is parsed only when it starts with '{'. A null URL, a
 * null body or a non-JSON body is logged under the MediaHubParser tag and gives null.
 * fetchDirectBillingAuthUrl stands apart: it opens its own HttpURLConnection, uses the system
 * proxy when set, and returns the unparsed body text.
 */
package com.samsung.mediahub.parser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.text.TextUtils;

import com.app.lib.core.net.http.HttpHelper;
import com.samsung.mediahub.AppState;
import com.samsung.mediahub.api.url.MemberUrls;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.ContentFormatter;
import com.samsung.mediahub.contentProvider.HubSettings;
import com.samsung.mediahub.network.api.MediaHubServerApi;
import com.samsung.mediahub.parser2.MediaHubParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.json.JSONException;

public class ResponseParser {

    
    /**
     * The id and token go into getConfirmDirectBillingUrl, and parseProductPurchase reads the
     * reply. A null return may mean the URL, the fetch or the JSON guard failed; only the log
     * tells these cases apart.
     */
    public static CommonStructure.ProductPurchaseRequest confirmDirectBilling(final HubSettings settings, final long id, final String token) throws JSONException, IOException {
        CommonStructure.ProductPurchaseRequest productPurchaseRequest = null;
        final String url = MemberUrls.getConfirmDirectBillingUrl(settings, id, token);
        if (url == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseConfirmDirectBilling request is : " + url);
        } else {
            final String response = HttpHelper.fetchString(url);
            if (response == null) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseConfirmDirectBilling response is NULL");
            } else if (response.indexOf("{") != 0) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseConfirmDirectBilling response is : NOT JSON");
            } else {
               productPurchaseRequest = MediaHubParser.parseProductPurchase(response);
            }
        }
        return productPurchaseRequest;
    }

    
    /**
     * Returns a RemoveDeviceResult from parseRemoveDevice, not the IdLabel used by editDeviceInfo
     * and registerDevice. There is no URL step, so only the two body checks apply.
     */
    public static CommonStructure.RemoveDeviceResult removeDeviceInfo(final HubSettings settings, final String deviceId,final String deviceName) throws JSONException, IOException {
        CommonStructure.RemoveDeviceResult itemGroup = null;
        final String response = MediaHubServerApi.removeDevice(settings, deviceId,deviceName);
        if (response == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseRemoveDeviceInfo response is NULL");
        } else if (response.indexOf("{") != 0) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseRemoveDeviceInfo response is : NOT JSON");
        } else {
            itemGroup = MediaHubParser.parseRemoveDevice(response);
        }
        return itemGroup;
    }

    
    /**
     * popup_id is passed as given to confirmPopupNotShown, and parseResultCode reduces the reply
     * to an IdLabel.
     */
    public static CommonStructure.IdLabel popupNotShowConfirm(final HubSettings settings, final int popup_id) throws JSONException, IOException {
        CommonStructure.IdLabel idLabel = null;
        // Like the other MediaHubServerApi calls, this one returns the response body of its POST.
        final String response = MediaHubServerApi.confirmPopupNotShown(settings, popup_id);
        if (response == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responsepopupNotShowConfirm response is NULL");
        } else if (response.indexOf("{") != 0) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responsepopupNotShowConfirm response is : NOT JSON");
        } else {
            idLabel = MediaHubParser.parseResultCode(response);
        }
        return idLabel;
    }
    
    /**
     * cardRequestInfo is handed whole to MediaHubServerApi.registerCard. This method reads none of
     * its fields and does not check it for null.
     */
    public static CommonStructure.IdLabel registerCard(final HubSettings settings,
            CommonStructure.CardRequestInfo cardRequestInfo) throws JSONException, IOException {
        CommonStructure.IdLabel idLabel = null;
        final String response = MediaHubServerApi.registerCard(settings, cardRequestInfo);
        if (response == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseRegisterCard response is NULL");
        } else if (response.indexOf("{") != 0) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseRegisterCard response is : NOT JSON");
        } else {
            idLabel = MediaHubParser.parseResultCode(response);
        }
        return idLabel;
    }
    
    /**
     * The card is picked by id and sent with paymentLabel. The result is the IdLabel from
     * parseResultCode, as in registerCard and deletePaymentMethods.
     */
    public static CommonStructure.IdLabel editCard(final HubSettings settings, final String paymentLabel, final int id) throws JSONException, IOException {
        CommonStructure.IdLabel idLabel = null;
        final String response = MediaHubServerApi.editCard(settings, paymentLabel,id);
        if (response == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseEditCard response is NULL");
        } else if (response.indexOf("{") != 0) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseEditCard response is : NOT JSON");
        } else {
            idLabel = MediaHubParser.parseResultCode(response);
        }
        return idLabel;
    }
    
    /**
     * userTokenId, productId and couponNumber go to registerGiftcard unchanged. An empty or null
     * couponNumber is not rejected at this level.
     */
    public static CommonStructure.IdLabel registerGiftCard(final HubSettings settings, final String userTokenId,final int productId, final String couponNumber) throws JSONException, IOException {
     CommonStructure.IdLabel idLabel = null;
        final String response = MediaHubServerApi.registerGiftcard(settings, userTokenId,productId,couponNumber);
        if (response == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseRegisterGiftCard response is NULL");
        } else if (response.indexOf("{") != 0) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseRegisterGiftCard response is : NOT JSON");
        } else {
            idLabel = MediaHubParser.parseResultCode(response);
        }
        return idLabel;
    }
    
    
    /**
     * oldDeviceToken is sent together with the new deviceId and deviceName. The reply is read as
     * an IdLabel, unlike the RemoveDeviceResult from removeDeviceInfo.
     */
    public static CommonStructure.IdLabel editDeviceInfo(final HubSettings settings, final String deviceId,final String deviceName,final String oldDeviceToken) throws JSONException, IOException {
        CommonStructure.IdLabel idLabel = null;
        final String response = MediaHubServerApi.editDevice(settings, deviceId,deviceName,oldDeviceToken);
        if (response == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseEditDeviceInfo response is NULL");
        } else if (response.indexOf("{") != 0) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseEditDeviceInfo response is : NOT JSON");
        } else {
            idLabel = MediaHubParser.parseResultCode(response);
        }
        return idLabel;
    }
    
    
    /**
     * Sign-in goes through MediaHubServerApi with the user token, and parseSignInResult maps the
     * reply into a SeasonDetail.
     */
    public static CommonStructure.SeasonDetail signIn(final HubSettings settings, final String userTokenId) throws JSONException, IOException {
        CommonStructure.SeasonDetail seasonDetail = null;
        final String response = MediaHubServerApi.signIn(settings, userTokenId);
        if (response == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseSignIn response is NULL");
        } else if (response.indexOf("{") != 0) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseSignIn response is : NOT JSON");
        } else {
        	seasonDetail = MediaHubParser.parseSignInResult(response);
        }
        return seasonDetail;
    }
    
    /**
     * Looks up a single purchase by its long id through getMyPurchaseUrl; myPurchases covers the
     * paged list instead.
     */
    public static CommonStructure.ExtendedProduct purchaseInfo(final HubSettings settings, final long id) throws JSONException, IOException {
        CommonStructure.ExtendedProduct extendedProduct = null;
        final String url = MemberUrls.getMyPurchaseUrl(settings, id);
        if (url == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responsePurchaseInfo request is : " + url);
        } else {
            final String response = HttpHelper.fetchString(url);
            if (response == null) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responsePurchaseInfo response is NULL");
            } else if (response.indexOf("{") != 0) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responsePurchaseInfo response is : NOT JSON");
            } else {
                extendedProduct = MediaHubParser.parseUserPurchaseProductInfo(response);
            }
        }
        return extendedProduct;
    }
    
    /**
     * page and count go into getMyPurchasesUrl unchecked. The paged reply becomes an
     * AdditionalInfo through parseUserPurchases.
     */
    public static CommonStructure.AdditionalInfo myPurchases(final HubSettings settings, final int page, final int count) throws JSONException, IOException {
        CommonStructure.AdditionalInfo channelGroup = null;
        final String url = MemberUrls.getMyPurchasesUrl(settings, page, count);
        if (url == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseMyPurchases request is : " + url);
        } else {
            final String response = HttpHelper.fetchString(url);
            if (response == null) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseMyPurchases response is NULL");
            } else if (response.indexOf("{") != 0) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseMyPurchases response is : NOT JSON");
            } else {
                channelGroup = MediaHubParser.parseUserPurchases(response);
            }
        }
        return channelGroup;
    }
    
    /**
     * purchaseRequestInfo is passed whole to MediaHubServerApi.initDirectBilling, and
     * parseDirectBillingResult reads the reply into a DetailRecord.
     */
    public static CommonStructure.DetailRecord initDirectBilling(final HubSettings settings, CommonStructure.PurchaseRequestInfo purchaseRequestInfo) throws JSONException, IOException {
        CommonStructure.DetailRecord detailRecord = null;
        final String response = MediaHubServerApi.initDirectBilling(settings, purchaseRequestInfo);
        if (response == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseInitDirectBilling response is NULL");
        } else if (response.indexOf("{") != 0) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseInitDirectBilling response is : NOT JSON");
        } else {
            detailRecord  = MediaHubParser.parseDirectBillingResult(response);
        }
        return detailRecord;
    }
    
    /**
     * Only the settings are sent, and parseNewEpisode maps the reply to a ChapterGroup.
     */
    public static CommonStructure.ChapterGroup checkNewEpisode(final HubSettings settings) throws JSONException, IOException {
        CommonStructure.ChapterGroup chapterGroup = null;
        final String response = MediaHubServerApi.checkNewEpisode(settings);
        if (response == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseCheckNewEpisode response is NULL");
        } else if (response.indexOf("{") != 0) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseCheckNewEpisode response is : NOT JSON");
        } else {
        	chapterGroup = MediaHubParser.parseNewEpisode(response);
        }
        return chapterGroup;
    }
    
    /**
     * Unlike the other methods, this returns the body text with no '{' check and no parsing. Any
     * exception from URL creation, connecting or reading is rethrown as an IOException with a
     * fixed message, and the original exception is not attached as its cause.
     */
    public static String fetchDirectBillingAuthUrl(Context context,
            HubSettings settings, String url) throws IOException {
    		    String serverData = null;
       			HttpURLConnection httpURLConnection = null;
		        URL obj = null;
       			
       			BufferedReader reader = null;
			
			// Connect timeout in milliseconds: 20000 ms is 20 seconds. The read timeout below
			// allows 60 seconds for each blocking read of the body.
			final int ResponseCodeTimeOut = 20000;
			final int ResponseReadTimeOut = 60000;
			
		    ConnectivityManager connectivityManager;
		    // The ConnectivityManager is used only to log the active network's type name and state
		    // before the request.
		    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		    MediaHubUtils.logError("MediaHubAPP","connectivityManager.getActiveNetworkInfo().getTypeName() == " + connectivityManager.getActiveNetworkInfo().getTypeName());
		    MediaHubUtils.logError("MediaHubAPP","connectivityManager.getActiveNetworkInfo().getState() == " + connectivityManager.getActiveNetworkInfo().getState());

		    
		    MediaHubUtils.logError("MediaHubReq","***********************DirectbillingAuthURL[START]***********************");
        	// At log level 1 the URL is logged through ContentFormatter, and otherwise it is
        	// logged as it is.
        	if (AppState.logLevel == 1) 
        	{
        		ContentFormatter formatter = new ContentFormatter();
        		MediaHubUtils.logError("MediaHubReq", formatter.format(url));
        	} 
        	else
        		MediaHubUtils.logError("MediaHubReq", url);
        	
       		MediaHubUtils.logError("MediaHubReq","***********************DirectbillingAuthURL[END]***********************");
			
  try {
	  
	  		// new URL throws MalformedURLException for a malformed url. The catch below wraps it
	  		// in the same IOException as any other exception in this block.
	  		obj = new URL(url);
	  		java.net.Proxy proxy = null;
			// Proxy.getDefaultHost and getDefaultPort read the device's default proxy setting.
			// With no host set, the connection is opened directly.
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			// Go through the system HTTP proxy when one is configured
			if (!TextUtils.isEmpty(proxyHost)) {
				proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
				HttpURLConnection conn = (HttpURLConnection)obj.openConnection(proxy);			
				httpURLConnection = conn;
			} else {
				httpURLConnection = (HttpURLConnection)obj.openConnection();
		       }			        		

		        // Asks the server to close the connection after this response instead of keeping
		        // it open for reuse.
		        httpURLConnection.setRequestProperty("Connection", "close");
		        String line;
		        			
				if (httpURLConnection != null) {
					// Both timeouts are set before getResponseCode, because that call connects and
					// sends the request.
					httpURLConnection.setConnectTimeout(ResponseCodeTimeOut);
					httpURLConnection.setReadTimeout(ResponseReadTimeOut);
		            // Any status other than 200 skips the read and leaves serverData null, so the
		            // body of an error reply is never returned.
		            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) 
						{
			                // The body is decoded as UTF-8 whatever charset the response headers
			                // name.
			                reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(),"UTF-8"));
							while ((line = reader.readLine()) != null) 
							{
								// readLine drops line terminators, so lines are joined with
								// nothing between them: a body "a\nb" comes back as "ab". The
								// first line is assigned rather than appended, so the result does
								// not begin with the text "null".
								if (serverData == null) {
									serverData = line;
								} else {
									serverData += line;
								}
							}
							reader.close();
						}
					// disconnect runs only when no exception occurs in the block; on failure
					// control jumps straight to the catch.
					httpURLConnection.disconnect();
				}
			}  	catch (Exception e)	{
				throw new IOException("responseDirectbillingAuthURL RuntimeException..");
			}
 
		// Response logging follows the URL logging: formatted at log level 1 and raw otherwise.
		// The logged length is 0 for a null body.
		if (AppState.logLevel == 1) 
		{
			ContentFormatter formatter = new ContentFormatter();
            MediaHubUtils.logError("MediaHubParser","responseDirectbillingAuthURL[Start]*************************");
            MediaHubUtils.logError("MediaHubParser","serverData.length() == "+ (serverData == null ? 0 : serverData.length()));
            MediaHubUtils.logError("MediaHubParser",formatter.format("RESPONSEDIRECTBILLING:"+ serverData));
            MediaHubUtils.logError("MediaHubParser","responseDirectbillingAuthURL[End]***************************");
		} 
      else	
      {
    	  	ContentFormatter formatter = new ContentFormatter();
            MediaHubUtils.logError("MediaHubParser","responseDirectbillingAuthURL[Start]*************************");
            MediaHubUtils.logError("MediaHubParser","serverData.length() == "+ (serverData == null ? 0 : serverData.length()));
            MediaHubUtils.logError("MediaHubParser", serverData);
            MediaHubUtils.logError("MediaHubParser","responseDirectbillingAuthURL[End]***************************");
      }
    
        // Returns the joined body. It is null when the status was not 200 or when a 200 reply had
        // no lines to read.
        return serverData;
    }
    
    
    /**
     * The URL depends only on the settings, and parsePaymentMethods builds an EpisodeGroup from
     * the reply.
     */
    public static CommonStructure.EpisodeGroup fetchPaymentMethods(final HubSettings settings) throws JSONException, IOException {
        CommonStructure.EpisodeGroup episodeGroup = null;
        final String url = MemberUrls.getPaymentMethodsUrl(settings);
        if (url == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseMyPaymetMethods request is : " + url);
        } else {
            final String response = HttpHelper.fetchString(url);
            if (response == null) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseMyPaymetMethods response is NULL");
            } else if (response.indexOf("{") != 0) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseMyPaymetMethods response is : NOT JSON");
            } else {
                 episodeGroup = MediaHubParser.parsePaymentMethods(response);
            }
        }
        return episodeGroup;
    }
    
  /**
   * The payment method is chosen by id and sent through MediaHubServerApi. The outcome is the
   * IdLabel from parseResultCode, the same type editCard and registerCard return.
   */
  public static CommonStructure.IdLabel deletePaymentMethods(final HubSettings settings,final int id) throws JSONException, IOException {     
        CommonStructure.IdLabel idLabel = null;
        final String response = MediaHubServerApi.deletePaymentMethods(settings,id);
        if (response == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseDeletePaymentMethods response is NULL");
        } else if (response.indexOf("{") != 0) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseDeletePaymentMethods response is : NOT JSON");
        } else {
            idLabel = MediaHubParser.parseResultCode(response);
        }
        return idLabel;
    }
    
    /**
     * deviceId and deviceToken both go into getDeviceDomainHardeningUrl, and
     * parseDeviceDomainHardening reads the reply into a StatsGroup.
     */
    public static CommonStructure.StatsGroup deviceDomainHardening(final HubSettings settings, final String deviceId,final String deviceToken) throws JSONException, IOException {
        CommonStructure.StatsGroup categoryGroup = null;
        final String url = MemberUrls.getDeviceDomainHardeningUrl(settings, deviceId,deviceToken);
        if (url == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseDeviceDomainHardening request is : " + url);
        } else {
            final String response = HttpHelper.fetchString(url);
            if (response == null) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseDeviceDomainHardening response is NULL");
            } else if (response.indexOf("{") != 0) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseDeviceDomainHardening response is : NOT JSON");
            } else {
                categoryGroup = MediaHubParser.parseDeviceDomainHardening(response);
            }
        }
        return categoryGroup;
    }
    
    /**
     * Only the settings feed the URL, and parseSystemSupportCardType reads the reply into a
     * ListBundle.
     */
    public static CommonStructure.ListBundle cardTypes(final HubSettings settings) throws JSONException, IOException {
        CommonStructure.ListBundle listBundle = null;
        final String url = MemberUrls.getCardTypesUrl(settings);
        if (url == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseCardTypes request is : " + url);
        } else {
            final String response = HttpHelper.fetchString(url);
            if (response == null) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseCardTypes response is NULL");
            } else if (response.indexOf("{") != 0) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseCardTypes response is : NOT JSON");
            } else {
                listBundle = MediaHubParser.parseSystemSupportCardType(response);
            }
        }
        return listBundle;
    }
    
    /**
     * The URL comes from the settings alone, and parseUserDeviceInfo builds a UserDeviceInfo from
     * the reply.
     */
    public static CommonStructure.UserDeviceInfo deviceInfo(final HubSettings settings) throws JSONException, IOException {
        CommonStructure.UserDeviceInfo scheduleGroup = null;
        final String url = MemberUrls.getDevicesUrl(settings);
        if (url == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseDeviceInfo request is : " + url);
        } else {
            final String response = HttpHelper.fetchString(url);
            if (response == null) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseDeviceInfo response is NULL");
            } else if (response.indexOf("{") != 0) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseDeviceInfo response is : NOT JSON");
            } else {
                scheduleGroup = MediaHubParser.parseUserDeviceInfo(response);
            }
        }
        return scheduleGroup;
    }
    

    /**
     * Takes no device id or name: MediaHubServerApi.registerDevice gets only the settings, and
     * parseResultCode reduces the reply to an IdLabel.
     */
    public static CommonStructure.IdLabel registerDevice(final HubSettings settings) throws JSONException, IOException {
        CommonStructure.IdLabel idLabel = null;
        final String response = MediaHubServerApi.registerDevice(settings);
        if (response == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseRegisterDevice response is NULL");
        } else if (response.indexOf("{") != 0) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseRegisterDevice response is : NOT JSON");
        } else {
            idLabel = MediaHubParser.parseResultCode(response);
        }
        return idLabel;
    }

}
