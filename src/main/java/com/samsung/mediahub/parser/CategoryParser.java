/*
 * Fetches store catalog data in three steps: CatalogUrls builds the request URL from the
 * HubSettings and the given ids or paging values, HttpHelper.fetchString downloads the body, and a
 * MediaHubParser method turns it into a CommonStructure type. Every method checks in the same
 * order: a null URL, then a null body, then a body that does not start with '{'. Each failure is
 * logged under the MediaHubParser tag and the method returns null. Where a Context is taken, it is
 * only passed on to the parser, and JSONException and IOException reach the caller unchanged
 * because nothing here catches them.
 */
package com.samsung.mediahub.parser;

import android.content.Context;

import com.app.lib.core.net.http.HttpHelper;
import com.samsung.mediahub.api.url.CatalogUrls;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.HubSettings;
import com.samsung.mediahub.parser2.MediaHubParser;

import java.io.IOException;

import org.json.JSONException;

public class CategoryParser {
    
    /**
     * A null URL from getCategoriesUrl ends the call before any fetch. The log line then reads
     * "request is : null", since url is null in that branch.
     */
    public static CommonStructure.StoreCategory categoryList(final HubSettings settings, final String parentCategoryId) throws JSONException, IOException {
        CommonStructure.StoreCategory groupedList = null;
        final String url = CatalogUrls.getCategoriesUrl(settings, parentCategoryId);
        if (url == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseCategoryList request is : " + url);
        } else {
            final String response = HttpHelper.fetchString(url);
            if (response == null) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseCategoryList response is NULL");
            } else if (response.indexOf("{") != 0) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseCategoryList response is : NOT JSON");
            } else {
                groupedList = MediaHubParser.parseStoreCategory(response);
            }
        }
        return groupedList;
    }
    

    /**
     * Paging and filter values travel inside productsRequestInfo, which getProductsUrl turns into
     * the URL. The reply is parsed with both parseStoreList flags false, the same way
     * categoryFeatured parses its list.
     */
    public static CommonStructure.GroupedList categoryProducts(Context context,final HubSettings settings,
    		final CommonStructure.ProductsRequestInfo productsRequestInfo) throws JSONException, IOException {
        CommonStructure.GroupedList productList = null;
        final String url = CatalogUrls.getProductsUrl(settings,productsRequestInfo);
        if (url == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseCategoryProducts request is : " + url);
        } else {
            final String response = HttpHelper.fetchString(url);
            if (response == null) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseCategoryProducts response is NULL");
            } else if (response.indexOf("{") != 0) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseCategoryProducts response is : NOT JSON");
            } else {
                productList = MediaHubParser.parseStoreList(context,response,false,false);
            }
        }
        return productList;
    }
    
    /**
     * Differs from categoryFeatured in two ways: the URL builder takes only the user token, and
     * true is passed as the first parseStoreList flag. The second flag stays false as elsewhere.
     */
    public static CommonStructure.GroupedList main(Context context,final HubSettings settings, final String userTokenId) throws JSONException, IOException {
        CommonStructure.GroupedList statsGroup = null;
        final String url = CatalogUrls.getMainCategoriesUrl(settings,userTokenId);
        if (url == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseMain request is : " + url);
        } else {
            final String response = HttpHelper.fetchString(url);
            if (response == null) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseMain response is NULL");
            } else if (response.indexOf("{") != 0) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseMain response is : NOT JSON");
            } else {
                statsGroup = MediaHubParser.parseStoreList(context,response,true,false);
            }
        }
        return statsGroup;
    }
    
    /**
     * page and perpage go straight into getFeaturedUrl without range checks here, so values such
     * as page 0 or a negative count reach the URL builder as given.
     */
    public static CommonStructure.GroupedList categoryFeatured(Context context,final HubSettings settings, final String userTokenId,final int page, final int perpage) throws JSONException, IOException {
        CommonStructure.GroupedList statsGroup = null;
        final String url = CatalogUrls.getFeaturedUrl(settings,userTokenId,page,perpage);
        if (url == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseCategoryFeatured request is : " + url);
        } else {
            final String response = HttpHelper.fetchString(url);
            if (response == null) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseCategoryFeatured response is NULL");
            } else if (response.indexOf("{") != 0) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseCategoryFeatured response is : NOT JSON");
            } else {
                statsGroup = MediaHubParser.parseStoreList(context,response,false,false);
            }
        }
        return statsGroup;
    }
    
    /**
     * Unlike the other list methods, this returns a ListGroup from parseFavoritesList. Its URL
     * builder takes the settings and paging values but no user token.
     */
    public static CommonStructure.ListGroup favoritesList(Context context, final HubSettings hubSettings,final int page, final int perPage) throws JSONException, IOException {
        CommonStructure.ListGroup listGroup = null;
        final String url = CatalogUrls.getFavoritesListUrl(hubSettings,page,perPage);
        if (url == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseFavoritesList request is : " + url);
        } else {
            final String response = HttpHelper.fetchString(url);
            if (response == null) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseFavoritesList response is NULL");
            } else if (response.indexOf("{") != 0) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseFavoritesList response is : NOT JSON");
            } else {
                listGroup = MediaHubParser.parseFavoritesList(context,response);
            }
        }
        return listGroup;
    }
    
}
