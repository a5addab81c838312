/*
 * Turns JSON response text from the media store's server into the result holder types of the
 * common structure package, and builds one small JSON request body. Most public entry points parse
 * the text with org.json, copy resultCode and clientMessage first, and read the payload only when
 * resultCode is 0. Nested objects and arrays go to private item parsers that all share the JsonKey
 * enum, so one constant serves every model that carries that key. Optional keys sit in try blocks
 * that substitute 0, "N" or null, while a missing required key throws JSONException to the caller
 * and no partial result is returned. Logging depends on the global AppState.logLevel, most parsers
 * dump failed responses in 1000-character chunks at any level, and two parsers also persist the
 * raw response through MediaHubUtils.updateSetting.
 */
package com.samsung.mediahub.parser2;

import android.content.Context;

import com.samsung.mediahub.AppState;
import com.samsung.mediahub.common.CommonStructure.AccessTokenInfo;
import com.samsung.mediahub.common.CommonStructure.AdditionalInfo;
import com.samsung.mediahub.common.CommonStructure.CaptionItem;
import com.samsung.mediahub.common.CommonStructure.CaptionLanguageList;
import com.samsung.mediahub.common.CommonStructure.CategoryItem;
import com.samsung.mediahub.common.CommonStructure.CategoryList;
import com.samsung.mediahub.common.CommonStructure.ChapterGroup;
import com.samsung.mediahub.common.CommonStructure.CheckTimeResult;
import com.samsung.mediahub.common.CommonStructure.ClipInfo;
import com.samsung.mediahub.common.CommonStructure.ContentDetail;
import com.samsung.mediahub.common.CommonStructure.ContentsList;
import com.samsung.mediahub.common.CommonStructure.CounterState;
import com.samsung.mediahub.common.CommonStructure.DetailInfo;
import com.samsung.mediahub.common.CommonStructure.DetailRecord;
import com.samsung.mediahub.common.CommonStructure.EpisodeGroup;
import com.samsung.mediahub.common.CommonStructure.ExtendedDetail;
import com.samsung.mediahub.common.CommonStructure.ExtendedProduct;
import com.samsung.mediahub.common.CommonStructure.FlagInfo;
import com.samsung.mediahub.common.CommonStructure.FormatList;
import com.samsung.mediahub.common.CommonStructure.GroupedList;
import com.samsung.mediahub.common.CommonStructure.IdLabel;
import com.samsung.mediahub.common.CommonStructure.IdTitle;
import com.samsung.mediahub.common.CommonStructure.KeyValue;
import com.samsung.mediahub.common.CommonStructure.LabelQuad;
import com.samsung.mediahub.common.CommonStructure.ListBundle;
import com.samsung.mediahub.common.CommonStructure.ListGroup;
import com.samsung.mediahub.common.CommonStructure.OptionGroup;
import com.samsung.mediahub.common.CommonStructure.PlayableItem;
import com.samsung.mediahub.common.CommonStructure.PriceInfo;
import com.samsung.mediahub.common.CommonStructure.PricingTypeList;
import com.samsung.mediahub.common.CommonStructure.Product;
import com.samsung.mediahub.common.CommonStructure.ProductDetail;
import com.samsung.mediahub.common.CommonStructure.ProductInfo;
import com.samsung.mediahub.common.CommonStructure.ProductItem;
import com.samsung.mediahub.common.CommonStructure.ProductPurchaseRequest;
import com.samsung.mediahub.common.CommonStructure.ProductRecord;
import com.samsung.mediahub.common.CommonStructure.PurchaseData;
import com.samsung.mediahub.common.CommonStructure.RelevantProductList;
import com.samsung.mediahub.common.CommonStructure.RemoveDeviceResult;
import com.samsung.mediahub.common.CommonStructure.SeasonDetail;
import com.samsung.mediahub.common.CommonStructure.SectionGroup;
import com.samsung.mediahub.common.CommonStructure.SortableItem;
import com.samsung.mediahub.common.CommonStructure.StatsGroup;
import com.samsung.mediahub.common.CommonStructure.StoreCategory;
import com.samsung.mediahub.common.CommonStructure.TextHolder;
import com.samsung.mediahub.common.CommonStructure.TimedDetail;
import com.samsung.mediahub.common.CommonStructure.TimedIdRecord;
import com.samsung.mediahub.common.CommonStructure.TrackGroup;
import com.samsung.mediahub.common.CommonStructure.TypedEntry;
import com.samsung.mediahub.common.CommonStructure.UserDeviceInfo;
import com.samsung.mediahub.common.CommonStructure.UserPurchaseProduct;
import com.samsung.mediahub.common.CommonStructure.ViewFlipperHolder;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.ContentFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// AppState.logLevel: 1 logs the parsed fields, 2 logs the raw response
public class MediaHubParser
{
    /**
     * Every lookup uses a constant's toString(), which for an enum without an override is its
     * declared name, so each constant is the exact, case-sensitive JSON key. Renaming a constant
     * changes the key every parser asks for, and the lookup then throws or falls into a default. A
     * key that is not a legal Java identifier cannot live here; parseRegionsStoreUrl spells
     * "3DSupportYn" as a literal because identifiers cannot start with a digit. The same constant
     * is read with different types by different parsers, for example productId as int in
     * parseContent but as String in parseProductListItem.
     */
    private enum JsonKey {
        resultCode,     //- 결과값 
        clientVer,      //- 단말 Client Version
        listTitle,      //- 리스트 제목
        totalCount, //전체 Count
        startNum,   //시작 번호
        endNum,     //끝 번호
        list, //결과 Array
        smartPopup,     //- 스마트 팝업정보
        popupId,        //- 스마트 팝업 ID
        popupTitle,     //- 스마트 팝업 타이틀
        popupMessage,   //- 스마트 팝업 메시지
        productId,  //상품 아이디
        saffronItemId, // Saffron ITEM_ID
        saffronUserLicenseId,  // Saffron LICENSE_ID
        productTypeCode, //상품타입
        productTitle, //상품 이름
        episodeTitle, //시즌 에피소드명
        /**
         * Read as a required string by parseContent and parseWidget only; other parsers ignore it
         * even when the response carries it.
         */
        titleDuplicateYn,
        parentProductId, //상위 상품 아이디
        parentProductTitle, //상위 상품 이름
        parentThumbnailUrl, //상위 상품 썸네일
        seasonEpisodeNo, //시즌 에피소드 번호 
        lastEpisodeYn,
        filmCompany, //제작사
        imageUrl, //이미지 경로 -일반
        thumbnailUrl, //이미지 경로 -Thumbnail
        trailerUrl, //미리보기 경로
        promoUrl,   //Promo URL
        largePosterUrl,   //Large 썸네일 경로 
        availability,   //상품 구매 상태
        hdmiYn,     //HDMI Unavailabe 여부
        wfdYn,      //WFD Unavailable 여부
        landscapeImageUrl,   //Landscape 이미지 URL
        landscapeImageUrl2,  //Landscape 이미지 URL2
        releaseDate, //개봉일
        iconUrl,
        fileSize,
        mpaaRating, //MPAA Rating
        userRating, //User Rating
        runningTime, //상영 시간
        actor,  //배우
        director,   //감독
        audioLanguage,   //오디오 언어코드 리스트
        leafProductFg, //단품 상품 여부
        productType,    //상품 타입 
        pricingTypeList, //상품 가격 정책별
        captionLanguageList,    //caption Language List
        pricingTypeCode, //상품가격정책 코드
        cardNumber, //카드 번호
        newCardYn, //신규 카드 구분
        netPrice, //net가격 
        taxPrice, //tax가격
        grossPrice, //총가격 
        costAmount, //Cost Amount
        additionalCostSeq, //추가 비용 번호 
        typeName, //상품가격정책 이름 
        promotionId, //프로모션 적용된 오퍼 ID
        displayPromotion, //프로모션 적용도니 오퍼 이름
        qualityCode, //상품품질코드
        desc, //설명내용
        rentDays, //대여일
        videoAttrTypeCode, //상품 속성 코드
        dueDate,    //Due Date
        archiveYn, //Archive Item 여부
        formatList, //상품 포맷별 Type List
        typeCode, //품질코드 
        bannerName,    //Banner 명칭
        bannerType,   //Banner 타입
        bannerId,   //Banner Id
        /**
         * imgUrl and landscapeImgUrl are separate keys from imageUrl and landscapeImageUrl;
         * parseBanner and parseProductListItem read the short forms, and parseProductListItem also
         * reads the long landscape forms for the same item.
         */
        imgUrl,
        landscapeImgUrl,
        storeUrl,   //Store URL
        noticeMessage,  //- 안내(공지) 메시지
        shopId,     //- 쇼핑몰 식별자
        channelId,   //Channel ID
        eulaVersion,    //- EULA 버전정보
        eulaDescription, //EULA 내용
        helpDescription, //Help 내용
        categoryId,  //카테고리 ID
        categoryName,   //카테고리 이름
        categoryType,  //카테고리 타입
        categoryImageUrl,   //카테고리 이미지 URL
        focusedYn, //Focused 효과
        favoriteYn, // Favorite 여부 
        focusedProductId,  //Focused 상품 ID   
        product, //상품정보
        genre,  //장르
        synopsis,   //Synopsis
        purchaseData, //상품 구매 정보
        orderId,    //ORDER ID
        orderItemId, //ORDER ITEM ID
        orderStatus,    //ORDER 상태값
        license,    //라이센스 정보
        relevantProducts,   //추천상품 리스트
        userId, //User Id
        /**
         * The upper-case URL suffix is part of the key itself; parseProductDownloadUrl copies
         * these values into camel-case fields named downloadUrl and indexUrl.
         */
        downloadURL,    //Download URL
        indexURL, //Playlist URL
        captionUrl, //Caption URL
        lastPlayPosition,
        pricingTypeDescription,
        purchaseDate,
        purchasePrice,
        oldUserId,
        oldServiceId,           // old서비스 ID 
        oldAccountId,           // old계정정보
        countryCode,            // country code 
        currencyUnit,           // 화폐단위 
        currencySymbol,         // 화폐기호 
        currencyPosition,       // 기호위치 
        shopTimeZone, //TimeZone
        relevantProductList,    //- 추천상품 리스트
        blackListCheck, //- 탈퇴여부 체크
        blackListReason, //- 탈퇴 Reason
        migrationYn, //- 구 사용자 이전 유무
        deviceRegistResult, //- 기기등록 가능여부
        deviceJoinDomainUrl, //- 기기등록 URL
        hdAvailableDevice, //- 기기HD 지원여부
        beDeletedDevices,
        newEpCnt, //신규 에피소드 개수
        paymentMethod,
        paymentAmount, //결재 amount
        message,
        nickname, //결재 수단 nickname
        userPaymentMethodId, //결재 수단 Id
        availableMethodYn, //사용가능 여부
        balance, //잔액
        expirationDate, //만료일
        cardTypeCode, //카드타입
        cardName, //카드명
        paymentMethodId, //결재수단 Id
        deletePeriod,
        lastRemovalDate,
        deviceSeq, //기기 Seq
        deviceNickname, //기기명
        deviceId, //기기 Id
        deviceUid, //기기 고유 Id
        deviceStatus, //기기 상태
        deviceOldUserId, //기기 old UserId
        deviceTypeCode, //기기타입
        regDate, //기기 등록일
        myDeviceFlag,
        relevantTotalCount, //추천상품TotalCount
        relevantStartNum, //추천상품Start
        relevantEndNum, //추천상품End
        clientMessage,
        ratingLevel,    //- rating level
        ratingMark, //- rating mark
        ratingRequest,
        languageCode, //LanguageCode
        serviceId,
        accountId,
        deviceLeaveDomainUrl,
        /**
         * These underscore constants must match the token response keys letter for letter;
         * parseAccessToken reads the four token keys and, on failure, the three error keys.
         */
        expires_in, //expires_in
        token_type,   //token_type
        refresh_token,     //refresh_token
        access_token, //access_token
        error,      //error
        error_code, //error code
        error_description, //code description
        currentTime, //서버시간
        reRentalYn, //reRentalYn
        discountPrice, //할인가격
        captionLanguageCode, //자막언어코드
        captionLanguage, //자막언어
        /**
         * state and period are both read by parseApplicationInfo and written by
         * buildPurchaseLockStateJson, so the two methods agree on the same two keys.
         */
        state,
        period,
        initToken,
        authUrl, //결제창URL
        hdSupportDevices,
        domainHardeningYn,
        contentId,
        forceUpgradeYn, //업그레이드 여부
        downloadNetwork, //다운로드가능네트워크
        domainSupportYn, //도메인지원여부
        result,
        categoryCount,
        productList,
        widgetList,
        widgetTotalCount,
        widgetStartNum,
        widgetEndNum,
        widgetTitle
    };

    /**
     * Builds one format entry from an element of a formatList array. typeName and typeCode are
     * required, so a missing one throws and aborts the whole enclosing response. The isGroupCall
     * flag only controls logging: parseContent forwards its own flag, so entries parsed inside
     * group or sub calls stay silent, while every other caller passes false and logs each entry at
     * level 1.
     */
    private static FormatList parseFormatList(JSONObject jsonObj, boolean isGroupCall) throws JSONException{
        FormatList formatList = new FormatList();
        formatList.typeName = jsonObj.getString(JsonKey.typeName.toString());
        formatList.typeCode = jsonObj.getString(JsonKey.typeCode.toString());

        try {
        	formatList.fileSize = jsonObj.getLong(JsonKey.fileSize.toString());
		} catch (Exception e) {
			// A missing or non-numeric fileSize becomes 0, so a consumer cannot tell an absent
			// size from a zero-byte file; parseProductDownloadUrl, by contrast, treats its own
			// fileSize as required.
			formatList.fileSize = 0;
		}

        if(AppState.logLevel == 1 && isGroupCall == false){
            MediaHubUtils.logInfo("MediaHubParser", "formatList : typeName:" + formatList.typeName  + ", typeCode:" + formatList.typeCode + ", fileSize:" + formatList.fileSize );
        }

        return formatList;
    }

    /**
     * Parses a promotion banner list response into an OptionGroup whose bannerList receives one
     * entry per element of list. The context is needed only to persist the raw response;
     * isGroupCall is forwarded to parseBanner and also suppresses this method's own level 1 and
     * level 2 logging.
     */
    public static OptionGroup parsePromotionBanner(Context context, String result, boolean isGroupCall) throws JSONException{        
    	OptionGroup promotionBanner = new OptionGroup();
        JSONObject jsonObj = new JSONObject(result);         

        // Both getInt and getString throw when the key is missing, so even an error response has
        // to carry resultCode and clientMessage or the caller gets a JSONException instead of a
        // result object.
        promotionBanner.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        promotionBanner.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());

        // On success the raw response is stored under "promotion_banner_caching_data" before any
        // payload key is read, so a response that later throws on a missing listTitle or list is
        // still written to the settings.
        if(promotionBanner.resultCode == 0 ) {
        	
        	//프로모션 배너 데이터 저장
        	MediaHubUtils.updateSetting(context, "promotion_banner_caching_data", result);
        	
            promotionBanner.listTitle = jsonObj.getString(JsonKey.listTitle.toString());
            promotionBanner.totalCount = jsonObj.getInt(JsonKey.totalCount.toString());
            promotionBanner.startNum = jsonObj.getInt(JsonKey.startNum.toString());
            promotionBanner.endNum = jsonObj.getInt(JsonKey.endNum.toString());

            if(AppState.logLevel == 1 && isGroupCall == false){
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserPromotionBanner[START]***********************");                
                MediaHubUtils.logInfo("MediaHubParser", "storeList : resultCode:" + promotionBanner.resultCode + ", clientMessage:" + promotionBanner.clientMessage + ", listTitle:" + promotionBanner.listTitle + ", totalCount:" + promotionBanner.totalCount + ", startNum:" + promotionBanner.startNum + ", endNum:" + promotionBanner.endNum);
            }
            
        	// getJSONArray requires list to be a real JSON array, not a string holding array text.
        	// Inside the loop jsonObj is reassigned to each element, so every top-level key has to
        	// be read before the loop starts.
        	JSONArray jsonArray = jsonObj.getJSONArray(JsonKey.list.toString());
            
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                jsonObj = jsonArray.getJSONObject(i);                 
                promotionBanner.bannerList.add(parseBanner(jsonObj, isGroupCall)); 
            }
            
            if(AppState.logLevel == 1 && isGroupCall == false){
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserPromotionBanner[End]***********************");
            }
            
            // At level 2 the raw text is dumped only for top-level calls; when isGroupCall is true
            // the dump is skipped.
            if(AppState.logLevel == 2 && isGroupCall == false){           
                logChunked(result , "parserPromotionBanner");
            }                
        }
        else{            
            // A nonzero resultCode always dumps the raw response, whatever the log level, and
            // returns an object holding only resultCode and clientMessage; list fields keep
            // whatever the holder's constructor set.
            logChunked(result , "parserPromotionBanner");
        }        
        
        return promotionBanner;
    }
    
    /**
     * Parses the region response that carries store URL, shop, channel, rating, EULA,
     * client-version and upgrade settings, a language list and an optional popup. No Context is
     * involved, so nothing is persisted here; the caller owns the returned ExtendedDetail.
     */
    public static ExtendedDetail parseRegionsStoreUrl(String result) throws JSONException{        
    	ExtendedDetail regionStoreUrl = new ExtendedDetail();
        JSONObject jsonObj = new JSONObject(result);         

        regionStoreUrl.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());        
        regionStoreUrl.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());
        // noticeMessage is read before the resultCode check, so unlike the fields below it is
        // required in failure responses too.
        regionStoreUrl.noticeMessage = jsonObj.getString(JsonKey.noticeMessage.toString());

        if(regionStoreUrl.resultCode == 0 ) {            
            regionStoreUrl.storeUrl = jsonObj.getString(JsonKey.storeUrl.toString());
            regionStoreUrl.shopId = jsonObj.getString(JsonKey.shopId.toString());
            regionStoreUrl.channelId = jsonObj.getString(JsonKey.channelId.toString());
            regionStoreUrl.ratingLevel = jsonObj.getInt(JsonKey.ratingLevel.toString());
            regionStoreUrl.ratingMark = jsonObj.getString(JsonKey.ratingMark.toString());
            regionStoreUrl.ratingRequest = jsonObj.getString(JsonKey.ratingRequest.toString());
            regionStoreUrl.eulaVersion = jsonObj.getString(JsonKey.eulaVersion.toString());            
            // clientVer is read as an int while forceUpgradeYn is a separate string flag; both are
            // required on success.
            regionStoreUrl.clientVer = jsonObj.getInt(JsonKey.clientVer.toString());         
            regionStoreUrl.forceUpgradeYn = jsonObj.getString(JsonKey.forceUpgradeYn.toString());
            regionStoreUrl.downloadNetwork = jsonObj.getString(JsonKey.downloadNetwork.toString());
            regionStoreUrl.domainSupportYn = jsonObj.getString(JsonKey.domainSupportYn.toString());
            // The server time is replaced by its local-time conversion and the raw server string
            // is not kept in this object.
            regionStoreUrl.currentTime = MediaHubUtils.convertToLocalTime(jsonObj.getString(JsonKey.currentTime.toString()));
            
            // The literal key is needed because a constant named 3DSupportYn cannot be declared. A
            // missing key defaults to "N", so consumers only ever see the server value or "N".
            try {
            	regionStoreUrl.threeDSupportYn = jsonObj.getString("3DSupportYn");
    		} catch (Exception e) {
    			regionStoreUrl.threeDSupportYn = "N";
    		}
            
            // Reading list with getString and reparsing it with new JSONArray accepts either a
            // nested array, whose JSON text getString returns on Android, or a string that itself
            // holds array text. Each element becomes a TextHolder through parseLanguage.
            JSONArray jsonArray = new JSONArray(jsonObj.getString(JsonKey.list.toString()));      
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject itemObj = jsonArray.getJSONObject(i);                 
                regionStoreUrl.languageList.add(parseLanguage(itemObj)); 
            }
            
            try {
            	// The popup is optional as a whole: any failure inside parseProductDetail,
            	// including a missing required field of the popup, yields null rather than a
            	// partially filled object.
            	regionStoreUrl.smartPopup = parseProductDetail(jsonObj.getJSONObject((JsonKey.smartPopup.toString())));
    		} catch (Exception e) {
    			regionStoreUrl.smartPopup = null;
    		}
        	
            if(AppState.logLevel == 1){
                // The language codes are concatenated with no separator for the log line only;
                // codes "en" and "ko" print as "enko".
                String languageList = "";
        		
        		for (int i = 0; i < regionStoreUrl.languageList.size(); i++) {      			
        	        languageList += regionStoreUrl.languageList.get(i).languageCode;        	        
        		}        	
        	        
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserRegionsStoreUrl[START]***********************");                
                MediaHubUtils.logInfo("MediaHubParser", "regionStoreUrl : resultCode:" + regionStoreUrl.resultCode + ", clientMessage:" + regionStoreUrl.clientMessage + ", shopId:" + regionStoreUrl.shopId + ", channelId:" + regionStoreUrl.channelId +  ", domainSupportYn:" + regionStoreUrl.domainSupportYn + ", downloadNetwork:" + regionStoreUrl.downloadNetwork + ", ratingLevel:" + regionStoreUrl.ratingLevel + ", ratingMark:" + regionStoreUrl.ratingMark + ", ratingRequest:" + regionStoreUrl.ratingRequest + ", eulaVersion:" + regionStoreUrl.eulaVersion + ", clientVer:" + regionStoreUrl.clientVer + ", forceUpgradeYn:" + regionStoreUrl.forceUpgradeYn + ", mCurrenttime:" + regionStoreUrl.currentTime + ", languageList:" + languageList);
                // The same response also logs domainSupportYn under the MediaHubDRM tag, bracketed
                // by its own START and End markers.
                MediaHubUtils.logInfo("MediaHubDRM", "***********************parserRegionsStoreUrl[START]***********************");
                MediaHubUtils.logInfo("MediaHubDRM", "regionStoreUrl : domainSupportYn = " + regionStoreUrl.domainSupportYn);
                MediaHubUtils.logInfo("MediaHubDRM", "***********************parserRegionsStoreUrl[End]***********************");
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserRegionsStoreUrl[End]***********************");                
            }

            if(AppState.logLevel == 2){
                logChunked(result , "parserRegionsStoreUrl");
            }
        }
        else{
            logChunked(result , "parserRegionsStoreUrl");
        }

        return regionStoreUrl;
    }
    
    /**
     * Builds a ContentDetail from an already parsed object; parseRegionsStoreUrl uses it for the
     * smartPopup block. It reads popup id, title and message plus a full set of product fields,
     * all required except saffronUserLicenseId, which falls back to 0. seasonEpisodeNo is read as
     * a string here, whereas parseContent reads the same key as an int. formatList and
     * pricingTypeList are required and parsed with logging enabled.
     */
    public static ContentDetail parseProductDetail(JSONObject jsonObj) throws JSONException{        
    	ContentDetail productDetail = new ContentDetail();

        productDetail.popupId = jsonObj.getInt(JsonKey.popupId.toString());        
        productDetail.popupTitle = jsonObj.getString(JsonKey.popupTitle.toString());
        productDetail.popupMessage = jsonObj.getString(JsonKey.popupMessage.toString());
        productDetail.productId = jsonObj.getInt(JsonKey.productId.toString());
        productDetail.saffronItemId = jsonObj.getInt(JsonKey.saffronItemId.toString());
        
        try {
			productDetail.saffronUserLicenseId = jsonObj.getInt(JsonKey.saffronUserLicenseId.toString());
		} catch (Exception e) {
			// A missing or non-numeric saffronUserLicenseId becomes 0; parseProduct and
			// parseMyMediaItem instead treat the same key as required.
			productDetail.saffronUserLicenseId = 0;
		}
        
        productDetail.productTitle = jsonObj.getString(JsonKey.productTitle.toString());
        productDetail.episodeTitle = jsonObj.getString(JsonKey.episodeTitle.toString());
        productDetail.parentProductId = jsonObj.getInt(JsonKey.parentProductId.toString());
        productDetail.parentProductTitle = jsonObj.getString(JsonKey.parentProductTitle.toString());
        productDetail.productType = jsonObj.getString(JsonKey.productType.toString());
        productDetail.seasonEpisodeNo = jsonObj.getString(JsonKey.seasonEpisodeNo.toString());
        productDetail.availability = jsonObj.getString(JsonKey.availability.toString());
        productDetail.hdmiYn = jsonObj.getString(JsonKey.hdmiYn.toString());
        productDetail.wfdYn = jsonObj.getString(JsonKey.wfdYn.toString());
        productDetail.lastEpisodeYn = jsonObj.getString(JsonKey.lastEpisodeYn.toString());
        productDetail.releaseDate = jsonObj.getString(JsonKey.releaseDate.toString());
        productDetail.filmCompany = jsonObj.getString(JsonKey.filmCompany.toString());
        productDetail.thumbnailUrl = jsonObj.getString(JsonKey.thumbnailUrl.toString());
        productDetail.promoUrl = jsonObj.getString(JsonKey.promoUrl.toString());
        productDetail.largePosterUrl = jsonObj.getString(JsonKey.largePosterUrl.toString());
        productDetail.trailerUrl = jsonObj.getString(JsonKey.trailerUrl.toString());        
        productDetail.userRating = jsonObj.getInt(JsonKey.userRating.toString()); 
        productDetail.mpaaRating = jsonObj.getString(JsonKey.mpaaRating.toString());
        productDetail.runningTime = jsonObj.getString(JsonKey.runningTime.toString());
        productDetail.genre = jsonObj.getString(JsonKey.genre.toString());
        productDetail.synopsis = jsonObj.getString(JsonKey.synopsis.toString());
        productDetail.actor = jsonObj.getString(JsonKey.actor.toString());
        productDetail.director = jsonObj.getString(JsonKey.director.toString());

        // Both lists go through getString and new JSONArray, so either a nested array or a string
        // of array text is accepted; a missing key throws.
        JSONArray jsonArray = new JSONArray(jsonObj.getString(JsonKey.formatList.toString()));      
    	for(int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject itemObj = jsonArray.getJSONObject(i);                 
            productDetail.formatList.add(parseFormatList(itemObj, false)); 
        }
    	
        jsonArray = new JSONArray(jsonObj.getString(JsonKey.pricingTypeList.toString()));      
    	for(int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject itemObj = jsonArray.getJSONObject(i);                 
            productDetail.pricingTypeList.add(parsePricingType(itemObj, false)); 
        }        
    	
        return productDetail;
    }

    /**
     * Parses the store's main list into a GroupedList with a content list and an optional widget
     * list. isGroupCall together with a non-null context decides whether the raw text is
     * persisted; subCall independently silences the level 1 and level 2 logs and is what gets
     * forwarded to the item parsers.
     */
    public static GroupedList parseStoreList(Context context, String result, boolean isGroupCall, boolean subCall) throws JSONException{
    	
        GroupedList storeList = new GroupedList();
        JSONObject jsonObj = new JSONObject(result);         

        storeList.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());        
        storeList.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());
        
        // The three widget counters are optional as a group: if any one is missing, all three are
        // reset to 0, including values already read. Example: widgetTotalCount 5 is read,
        // widgetStartNum is missing, and the result holds 0, 0, 0.
        try {
        	storeList.widgetTotalCount = jsonObj.getInt(JsonKey.widgetTotalCount.toString());
        	storeList.widgetStartNum = jsonObj.getInt(JsonKey.widgetStartNum.toString());
        	storeList.widgetEndNum = jsonObj.getInt(JsonKey.widgetEndNum.toString());
		} catch (Exception e) {
			storeList.widgetTotalCount = 0; //No list
        	storeList.widgetStartNum = 0;
        	storeList.widgetEndNum = 0;
		}        
        
 
        // The widget counters above are kept even on a nonzero resultCode, while the list fields
        // below are filled only on success.
        if(storeList.resultCode == 0 ) {
        	
        	// The raw response is persisted under "main_caching_data" before listTitle and the
        	// lists are read, so a response that later throws is still cached; a null context
        	// skips caching rather than failing.
        	if(isGroupCall == true && context!= null){ //MAIN 데이터 저장
        		MediaHubUtils.updateSetting(context, "main_caching_data", result);
        	}
        	
            storeList.listTitle = jsonObj.getString(JsonKey.listTitle.toString());
            storeList.totalCount = jsonObj.getInt(JsonKey.totalCount.toString());
            storeList.startNum = jsonObj.getInt(JsonKey.startNum.toString());
            storeList.endNum = jsonObj.getInt(JsonKey.endNum.toString());
            
            if(AppState.logLevel == 1 && subCall == false){  
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserStoreList[START]***********************");                
                MediaHubUtils.logInfo("MediaHubParser", "storeList : resultCode:" + storeList.resultCode + ", clientMessage:" + storeList.clientMessage + ", listTitle:" + storeList.listTitle + ", totalCount:" + storeList.totalCount + ", startNum:" + storeList.startNum + ", endNum:" + storeList.endNum);
            }       
            
        	JSONArray jsonArray = jsonObj.getJSONArray(JsonKey.list.toString());
            
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject itemObj = jsonArray.getJSONObject(i);                 
                // subCall, not isGroupCall, is passed down, so a group call that is not a sub call
                // still logs each content item at level 1.
                storeList.contentsList.add(parseContent(itemObj, subCall)); 
            }
            
            // Any failure while reading widgetList, including a missing key, replaces the whole
            // list with null and discards widgets already added, so callers must handle a null
            // widgetList.
            try { 
            	JSONArray categoryArray = jsonObj.getJSONArray(JsonKey.widgetList.toString());
         	   
            	for(int i = 0; i < categoryArray.length(); i++)
                {
                    JSONObject itemObj = categoryArray.getJSONObject(i);                 
                    storeList.widgetList.add(parseWidget(itemObj, subCall)); 
                }                		
       		} catch (Exception e) {
       			storeList.widgetList = null;
       		}        	
            
            if(AppState.logLevel == 1 && subCall == false){
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserStoreList[End]***********************"); 
            }

            if(AppState.logLevel == 2 && subCall == false){           
                logChunked(result , "parserStoreList");
            }                
        }
        else{			
            logChunked(result , "parserStoreList");
        }
        
        return storeList;
    }

    /**
     * Parses a favorites list into a ListGroup; listTitle is not read here. Each item goes through
     * parseContent with logging on, so level 1 logs every favorite even though this method prints
     * no START or End markers of its own.
     */
    public static ListGroup parseFavoritesList(Context context, String result) throws JSONException{        
    	ListGroup favoritesList = new ListGroup();
        JSONObject jsonObj = new JSONObject(result);         

        favoritesList.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());        
        favoritesList.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());
        
        if(favoritesList.resultCode == 0 ) { 
        	
            favoritesList.totalCount = jsonObj.getInt(JsonKey.totalCount.toString());
            favoritesList.startNum = jsonObj.getInt(JsonKey.startNum.toString());
            favoritesList.endNum = jsonObj.getInt(JsonKey.endNum.toString());
            
            JSONArray jsonArray = jsonObj.getJSONArray(JsonKey.list.toString());
        	
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                // jsonObj is reassigned to each element, so nothing top-level can be read after
                // this loop.
                jsonObj = jsonArray.getJSONObject(i);                 
                favoritesList.contentsList.add(parseContent(jsonObj, false)); 
            }
            
            if(AppState.logLevel == 2){           
                logChunked(result , "parserFavoritesList");
            }                
        }
        else{
            logChunked(result , "parserFavoritesList");
        }        
        
        return favoritesList;
    }
    
    /**
     * Builds the request body carrying a CounterState's state and period. The template seeds both
     * keys with 0, and put then replaces them with the values from counterState; a null
     * counterState throws NullPointerException. The body is always logged, whatever
     * AppState.logLevel is, and parseApplicationInfo reads the same two keys back.
     */
    public static String buildPurchaseLockStateJson(CounterState counterState) throws JSONException{        
    	String requestParameter = "{\"state\":0" + ",\"period\":" + 0+ "}";
        	        
        JSONObject jsonObj = new JSONObject(requestParameter);
        
        jsonObj.put(JsonKey.state.toString(), counterState.state);
        jsonObj.put(JsonKey.period.toString(), counterState.period);
      
        logChunked(jsonObj.toString() , "SetPurchaseLockStateJSON");
        
        return jsonObj.toString();
    }
    
    /**
     * Writes text to the log between START and End marker lines in pieces of at most cnt
     * characters. Trace for 2500 characters: pieces 0 to 1000 and 1000 to 2000 are logged, then at
     * index 2000 the sum 3000 is not below 2500, so substring(2000) is logged and the loop breaks.
     * For exactly 2000 characters the second piece is taken by the else branch. Empty text skips
     * the loop, leaving only the two markers; null text throws NullPointerException on length().
     */
    private static void logChunked(String text, String label){

        String logLabel = "***********************" + label;

        MediaHubUtils.logInfo("MediaHubParser", logLabel + "[START]***********************");

        int length = text.length();        
        int cnt = 1000;
        int index = 0;
        
        while (index < length) {
            // The strict comparison sends a final piece that ends exactly at the text's end to the
            // else branch, which logs the rest and breaks out of the loop.
            if (index + cnt < length) {
                MediaHubUtils.logInfo("MediaHubParser", text.substring(index, index + cnt));
                index += cnt;
            }
            else {
                //마지막임. 끝까지 출력후 탈출
                MediaHubUtils.logInfo("MediaHubParser", text.substring(index));
                break;
            }
        }

        MediaHubUtils.logInfo("MediaHubParser", logLabel + "[End]***********************");        
    }
    
    /**
     * Builds one pricing entry; every key is required, so one missing field aborts the enclosing
     * response. promotionId is read as an int and discountPrice as a double, and the level 1 line
     * labels discountPrice as price.
     */
    private static PricingTypeList parsePricingType(JSONObject jsonObj, boolean isGroupCall) throws JSONException{
        PricingTypeList pricingTypeList = new PricingTypeList();

        pricingTypeList.pricingTypeCode = jsonObj.getString(JsonKey.pricingTypeCode.toString());
        pricingTypeList.typeName = jsonObj.getString(JsonKey.typeName.toString());
        pricingTypeList.reRentalYn = jsonObj.getString(JsonKey.reRentalYn.toString());
        pricingTypeList.promotionId = jsonObj.getInt(JsonKey.promotionId.toString());
        pricingTypeList.displayPromotion = jsonObj.getString(JsonKey.displayPromotion.toString());
        pricingTypeList.qualityCode = jsonObj.getString(JsonKey.qualityCode.toString());
        pricingTypeList.discountPrice = jsonObj.getDouble(JsonKey.discountPrice.toString());
        pricingTypeList.desc = jsonObj.getString(JsonKey.desc.toString());
        
        pricingTypeList.rentDays = jsonObj.getInt(JsonKey.rentDays.toString());

        if(AppState.logLevel == 1 && isGroupCall == false){
            MediaHubUtils.logInfo("MediaHubParser", "pricingTypeList : pricingTypeCode:" + pricingTypeList.pricingTypeCode + ", typeName:" + pricingTypeList.typeName + ", reRentalYn:" + pricingTypeList.reRentalYn + ", promotionId:" + pricingTypeList.promotionId + ", qualityCode:" + pricingTypeList.qualityCode + ", price:" + pricingTypeList.discountPrice + ", desc:" + pricingTypeList.desc);
        }

        return pricingTypeList;
    }
    
    /**
     * Parses a search response into a GroupedList whose content items come from
     * parseOspSearchItem, which fills only a subset of ContentsList fields and leaves the rest as
     * the holder's defaults. listTitle and the widget fields are not read here.
     */
    public static GroupedList parseOspSearch(Context context, String result) throws JSONException{        
    	GroupedList ospSearch = new GroupedList();
        JSONObject jsonObj = new JSONObject(result);         

        ospSearch.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());        
        ospSearch.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());   

        if(ospSearch.resultCode == 0 ) {
        	ospSearch.totalCount = jsonObj.getInt(JsonKey.totalCount.toString());
            ospSearch.startNum = jsonObj.getInt(JsonKey.startNum.toString());
            ospSearch.endNum = jsonObj.getInt(JsonKey.endNum.toString());
            
            if(AppState.logLevel == 1){
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserOspSearch[START]***********************");                
                MediaHubUtils.logInfo("MediaHubParser", "ospSearch : resultCode:" + ospSearch.resultCode + ", clientMessage:" + ospSearch.clientMessage + ", totalNum:" + ospSearch.totalCount + ", startNum:" + ospSearch.startNum + ", endNum:" + ospSearch.endNum);
            }
            
        	JSONArray jsonArray = jsonObj.getJSONArray(JsonKey.list.toString());
        	
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                // jsonObj is reassigned to each element, which is why all top-level counters are
                // read before the loop.
                jsonObj = jsonArray.getJSONObject(i);                 
                ospSearch.contentsList.add(parseOspSearchItem(jsonObj)); 
            }
            
            if(AppState.logLevel == 1){
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserOspSearch[End]***********************");
            }
            
            if(AppState.logLevel == 2){           
                logChunked(result , "parserOspSearch");
            }                
        }
        else{
            logChunked(result , "parserOspSearch");
        }        
        
        return ospSearch;
    }   
    
    /**
     * Wraps one element's required languageCode in a TextHolder; a missing key throws and aborts
     * the enclosing region response.
     */
    public static TextHolder parseLanguage(JSONObject jsonObj) throws JSONException{        
    	TextHolder languageList =  new TextHolder();
        
        languageList.languageCode = jsonObj.getString(JsonKey.languageCode.toString());
        
        return languageList;
    }
    
    /**
     * Reads the EULA text and version only on success and logs nothing on either path, so a failed
     * response leaves no raw dump in the log.
     */
    public static LabelQuad parseEula(String result) throws JSONException{        
    	LabelQuad eula = new LabelQuad();
        JSONObject jsonObj = new JSONObject(result);         

        eula.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());        
        eula.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());
        
        if(eula.resultCode == 0 ) {
        	eula.eulaDescription = jsonObj.getString(JsonKey.eulaDescription.toString());
            eula.eulaVersion = jsonObj.getString(JsonKey.eulaVersion.toString());
        }
        
        return eula; 
    }
    
    /**
     * Builds one caption language entry from two required keys; isGroupCall true suppresses its
     * log line.
     */
    private static CaptionLanguageList parseCaptionLanguage(JSONObject jsonObj, boolean isGroupCall) throws JSONException{
        CaptionLanguageList captionLanguageList = new CaptionLanguageList();        
        
        captionLanguageList.captionLanguageCode = jsonObj.getString(JsonKey.captionLanguageCode.toString());
        captionLanguageList.captionLanguage = jsonObj.getString(JsonKey.captionLanguage.toString());
        
        if(AppState.logLevel == 1 && !isGroupCall){
            MediaHubUtils.logInfo("MediaHubParser", "captionLanguageList : mCaptionLanguageCode:" + captionLanguageList.captionLanguageCode  + ",captionLanguageList : mCaptionLanguage + " + captionLanguageList.captionLanguage);
        }
        return captionLanguageList;
    }

    /**
     * Reads the required related-product counters and array for parseProductInfo. The counters are
     * copied as sent and not checked against the array length. Each related item goes through
     * parseContent with logging on.
     */
    private static RelevantProductList parseRelevantProducts(JSONObject jsonObj) throws JSONException{
        RelevantProductList relevantProductList = new RelevantProductList();
        
        relevantProductList.relevantTotalCount = jsonObj.getInt(JsonKey.relevantTotalCount.toString());
        relevantProductList.relevantStartNum = jsonObj.getInt(JsonKey.relevantStartNum.toString());
        relevantProductList.relevantEndNum = jsonObj.getInt(JsonKey.relevantEndNum.toString());
        
        if(AppState.logLevel == 1){
            MediaHubUtils.logInfo("MediaHubParser", "relevantProductList : relevantTotalCount:" + relevantProductList.relevantTotalCount + ", relevantStartNum:" + relevantProductList.relevantStartNum + ", relevantEndNum:" + relevantProductList.relevantEndNum);
        }
        
        JSONArray jsonArray = new JSONArray(jsonObj.getString(JsonKey.relevantProducts.toString()));
        
    	for(int i = 0; i < jsonArray.length(); i++)
        {
            // jsonObj now points at each element in turn, so the counters above must be read
            // first.
            jsonObj = jsonArray.getJSONObject(i);
            relevantProductList.relevantProducts.add(parseContent(jsonObj, false)); 
        }
        
        return relevantProductList;
    }
    
    /**
     * Parses country, currency and device status information. The raw text is logged first at any
     * log level, so even malformed input that makes the constructor throw still appears in the
     * log.
     */
    public static DetailInfo parseMediaHubDataInfo(String result) throws JSONException
    {
        logChunked(result , "parserMediaHubDataInfo");
       
        DetailInfo mediaHubInfo = new DetailInfo();
        JSONObject jsonObj = new JSONObject(result);

        mediaHubInfo.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        mediaHubInfo.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());
        
        if(mediaHubInfo.resultCode == 0 ) {
            mediaHubInfo.countryCode = jsonObj.getString(JsonKey.countryCode.toString());
            mediaHubInfo.currencyUnit = jsonObj.getString(JsonKey.currencyUnit.toString());
            mediaHubInfo.currencySymbol = jsonObj.getString(JsonKey.currencySymbol.toString());
            // currencyPosition is an int here while the unit and symbol are strings; all seven
            // fields are required on success.
            mediaHubInfo.currencyPosition = jsonObj.getInt(JsonKey.currencyPosition.toString());
            mediaHubInfo.shopTimeZone = jsonObj.getString(JsonKey.shopTimeZone.toString());
            mediaHubInfo.deviceStatus = jsonObj.getString(JsonKey.deviceStatus.toString());
            mediaHubInfo.deviceOldUserId = jsonObj.getString(JsonKey.deviceOldUserId.toString());
            
        }
      
        return mediaHubInfo;
    }
    
    /**
     * Builds one content item with the full descriptive field set, pricing, caption and format
     * lists, and a joined caption string. Most keys are required; audioLanguage, favoriteYn and
     * the caption list are optional. isGroupCall silences this item's log line and is forwarded to
     * the pricing and format parsers, but captions are always parsed with false and so still log
     * at level 1.
     */
    private static ContentsList parseContent(JSONObject jsonObj, boolean isGroupCall) throws JSONException{        
        ContentsList contentList = new ContentsList();

        contentList.productId = jsonObj.getInt(JsonKey.productId.toString());      
        contentList.productTitle = jsonObj.getString(JsonKey.productTitle.toString()); 
        contentList.episodeTitle = jsonObj.getString(JsonKey.episodeTitle.toString());
        contentList.titleDuplicateYn = jsonObj.getString(JsonKey.titleDuplicateYn.toString());
        contentList.parentProductId = jsonObj.getInt(JsonKey.parentProductId.toString());
        contentList.parentProductTitle = jsonObj.getString(JsonKey.parentProductTitle.toString());
        contentList.filmCompany = jsonObj.getString(JsonKey.filmCompany.toString());
        contentList.thumbnailUrl = jsonObj.getString(JsonKey.thumbnailUrl.toString());
        contentList.promoUrl = jsonObj.getString(JsonKey.promoUrl.toString());
        contentList.largePosterUrl = jsonObj.getString(JsonKey.largePosterUrl.toString());
        contentList.landscapeImageUrl = jsonObj.getString(JsonKey.landscapeImageUrl.toString());
        contentList.landscapeImageUrl2 = jsonObj.getString(JsonKey.landscapeImageUrl2.toString());
        contentList.trailerUrl = jsonObj.getString(JsonKey.trailerUrl.toString());
        contentList.releaseDate = jsonObj.getString(JsonKey.releaseDate.toString());
        contentList.synopsis = jsonObj.getString(JsonKey.synopsis.toString());
        contentList.mpaaRating = jsonObj.getString(JsonKey.mpaaRating.toString());
        contentList.userRating = jsonObj.getInt(JsonKey.userRating.toString());
        contentList.runningTime = jsonObj.getString(JsonKey.runningTime.toString());
        contentList.actor = jsonObj.getString(JsonKey.actor.toString());
        contentList.director = jsonObj.getString(JsonKey.director.toString());
        contentList.genre = jsonObj.getString(JsonKey.genre.toString());
        contentList.productType = jsonObj.getString(JsonKey.productType.toString());
        // seasonEpisodeNo is an int in this model, unlike parseProductDetail, which stores the
        // same key as a string.
        contentList.seasonEpisodeNo = jsonObj.getInt(JsonKey.seasonEpisodeNo.toString());        
        contentList.lastEpisodeYn = jsonObj.getString(JsonKey.lastEpisodeYn.toString());
        contentList.leafProductFg = jsonObj.getString(JsonKey.leafProductFg.toString());
        contentList.availability = jsonObj.getString(JsonKey.availability.toString());
        contentList.hdmiYn = jsonObj.getString(JsonKey.hdmiYn.toString());
        contentList.wfdYn = jsonObj.getString(JsonKey.wfdYn.toString());
        
        try {
        	contentList.audioLanguage = jsonObj.getString(JsonKey.audioLanguage.toString());
		} catch (Exception e) {
			// A missing audioLanguage leaves null, so consumers must null-check it.
			contentList.audioLanguage = null;
		}
             
        // focusedYn is required here, although the neighbouring favoriteYn is optional.
        contentList.focusedYn = jsonObj.getString(JsonKey.focusedYn.toString());
        
        try {
            contentList.favoriteYn = jsonObj.getString(JsonKey.favoriteYn.toString());
		} catch (Exception e) {
            // A missing favoriteYn becomes null in this model, whereas parseProduct substitutes
            // "N" for the same key.
            contentList.favoriteYn = null;
		}
        
        if(AppState.logLevel == 1 && isGroupCall == false){ 
            MediaHubUtils.logInfo("MediaHubParser", "contentList : productId:" + contentList.productId + ", productTitle:" + contentList.productTitle + ", episodeTitle:" + contentList.episodeTitle + ", titleDuplicateYn:" + contentList.titleDuplicateYn + ", parentProductId:" + contentList.parentProductId + ", parentProductTitle:" + contentList.parentProductTitle + ", filmCompany:" + contentList.filmCompany + ", releaseDate:" + contentList.releaseDate + ", synopsis:" + contentList.synopsis + ", mpaaRating:" + contentList.mpaaRating + ", userRating:" + contentList.userRating + ", runningtime:" + contentList.runningTime + ", actor:" + contentList.actor + ", director:" + contentList.director + ", genre:" + contentList.genre + ", productType:" + contentList.productType + ", seasonEpisodeNo:" + contentList.seasonEpisodeNo + ", lastEpisodeYn:" + contentList.lastEpisodeYn + ", leafProductFg:" + contentList.leafProductFg + ", availability:" + contentList.availability + ", hdmiYn:" + contentList.hdmiYn + ", focusedYn:" + contentList.focusedYn); 
        }

        // pricingTypeList is required; read through getString and new JSONArray so either a nested
        // array or array text is accepted.
        JSONArray jsonArray = new JSONArray(jsonObj.getString(JsonKey.pricingTypeList.toString()));
                    	
    	for(int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject itemObj = jsonArray.getJSONObject(i);
            contentList.pricingTypeList.add(parsePricingType(itemObj, isGroupCall));
        }
    	
    	// captionLanguages starts empty so the join below can test equals("") to decide whether a
    	// comma is needed.
    	contentList.captionLanguages = new String("");
    	
    	try {
    		// The caption block is optional: any failure sets captionLanguageList to null, but
    		// captionLanguages keeps whatever was joined before the failure. Example: ["English",
    		// "", "Korean"] joins to "English,Korean"; if the third element lacked captionLanguage
    		// the list would become null and captionLanguages would stay "English".
    		jsonArray = new JSONArray(jsonObj.getString(JsonKey.captionLanguageList.toString()));
        	
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject itemObj = jsonArray.getJSONObject(i);                 
                contentList.captionLanguageList.add(parseCaptionLanguage(itemObj, false));
                
              //리스트 조합
                String captionList = contentList.captionLanguageList.get(i).captionLanguage;

            	if (captionList != null && !captionList.equals("")) {
            		if (contentList.captionLanguages.equals("")) {
            			contentList.captionLanguages = captionList;
            		}
            		else {
            			contentList.captionLanguages += "," + captionList;
            		}	
            	}
            }
		} catch (Exception e) {
			contentList.captionLanguageList = null;
		}      
    	
    	// formatList is required and is read after the optional caption block, so its absence
    	// throws even when captions parsed without trouble.
    	jsonArray = new JSONArray(jsonObj.getString(JsonKey.formatList.toString()));
    	
    	for(int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject itemObj = jsonArray.getJSONObject(i);
            contentList.formatList.add(parseFormatList(itemObj, isGroupCall));   
        }  
    	
        return contentList;
    }

    /**
     * Builds the full product object for parseProductInfo. Unlike parseProductDetail,
     * saffronUserLicenseId and categoryId are required here, favoriteYn defaults to "N", archiveYn
     * is required and audioLanguage defaults to null. Format and pricing lists are required; the
     * caption block is optional and joins a comma-separated captionLanguages string.
     */
    private static Product parseProduct(JSONObject jsonObj) throws JSONException{
        Product product = new Product();

        product.productId = jsonObj.getInt(JsonKey.productId.toString());
        product.saffronItemId = jsonObj.getInt(JsonKey.saffronItemId.toString());
        product.saffronUserLicenseId = jsonObj.getInt(JsonKey.saffronUserLicenseId.toString());
        product.categoryId = jsonObj.getInt(JsonKey.categoryId.toString());
        product.productTitle = jsonObj.getString(JsonKey.productTitle.toString());
        product.episodeTitle = jsonObj.getString(JsonKey.episodeTitle.toString());
        product.parentProductId = jsonObj.getInt(JsonKey.parentProductId.toString());
        product.parentProductTitle = jsonObj.getString(JsonKey.parentProductTitle.toString());
        product.productType = jsonObj.getString(JsonKey.productType.toString());
        product.seasonEpisodeNo = jsonObj.getInt(JsonKey.seasonEpisodeNo.toString());
        product.availability = jsonObj.getString(JsonKey.availability.toString());
        product.hdmiYn = jsonObj.getString(JsonKey.hdmiYn.toString());
        product.wfdYn = jsonObj.getString(JsonKey.wfdYn.toString());
        product.lastEpisodeYn = jsonObj.getString(JsonKey.lastEpisodeYn.toString());
        product.releaseDate = jsonObj.getString(JsonKey.releaseDate.toString());
        product.filmCompany = jsonObj.getString(JsonKey.filmCompany.toString());
        product.thumbnailUrl = jsonObj.getString(JsonKey.thumbnailUrl.toString());
        product.promoUrl = jsonObj.getString(JsonKey.promoUrl.toString());
        product.largePosterUrl = jsonObj.getString(JsonKey.largePosterUrl.toString());
        product.trailerUrl = jsonObj.getString(JsonKey.trailerUrl.toString());
        product.userRating = jsonObj.getInt(JsonKey.userRating.toString());
        product.mpaaRating = jsonObj.getString(JsonKey.mpaaRating.toString());
        product.runningTime = jsonObj.getString(JsonKey.runningTime.toString());
        product.genre = jsonObj.getString(JsonKey.genre.toString());
        product.synopsis = jsonObj.getString(JsonKey.synopsis.toString());
        product.actor = jsonObj.getString(JsonKey.actor.toString());
        product.director = jsonObj.getString(JsonKey.director.toString());
        
        try {
        	product.favoriteYn = jsonObj.getString(JsonKey.favoriteYn.toString());
		} catch (Exception e) {
			// A missing favoriteYn becomes "N" in this model, so consumers here never see null for
			// it.
			product.favoriteYn = "N";
		}

        product.archiveYn = jsonObj.getString(JsonKey.archiveYn.toString());
        
        try {
        	product.audioLanguage = jsonObj.getString(JsonKey.audioLanguage.toString());
		} catch (Exception e) {
			product.audioLanguage = null;
		}
        
        if(AppState.logLevel == 1){
            MediaHubUtils.logInfo("MediaHubParser", "product : productId:" + product.productId + ", saffronItemId:" + product.saffronItemId + ", saffronUserLiceseId:" + product.saffronUserLicenseId + ", categoryId:" + product.categoryId + ", productTitle:" + product.productTitle + ", episodeTitle:" + product.episodeTitle + ", parentProductId:" + product.parentProductId + ", parentProductTitle:" + product.parentProductTitle + ", productType:" + product.productType + ", seasonEpisodeNo:" + product.seasonEpisodeNo + ", availability:" + product.availability + ", hdmiYn:" + product.hdmiYn + ", lastEpisodeYn:" + product.lastEpisodeYn + ", releaseDate:" + product.releaseDate + ", fileCompany:" + product.filmCompany + ", mpaaRating:" + product.mpaaRating + ", userRating:" + product.userRating + ", runningtime:" + product.runningTime + ", genre:" + product.genre + ", synopsis:" + product.synopsis + ", actor:" + product.actor + ", director:"  + product.director + ", archiveYn:" + product.archiveYn + ", autidoLanguage:" + product.audioLanguage);
        }        
        
    	JSONArray jsonArray = new JSONArray(jsonObj.getString(JsonKey.formatList.toString()));
    	
    	for(int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject itemObj = jsonArray.getJSONObject(i);                 
            product.formatList.add(parseFormatList(itemObj, false)); 
        }

        jsonArray = new JSONArray(jsonObj.getString(JsonKey.pricingTypeList.toString()));
        
    	for(int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject itemObj = jsonArray.getJSONObject(i);
            product.pricingTypeList.add(parsePricingType(itemObj,false));
        }    	
    	
    	// The empty starting value lets the loop decide whether a comma is needed before appending
    	// the next caption language.
    	product.captionLanguages = new String("");
    	
    	try {
    		// Same join rule as parseContent: blank or null names are skipped, and a failure nulls
    		// the list while keeping the partly joined string.
    		jsonArray = new JSONArray(jsonObj.getString(JsonKey.captionLanguageList.toString()));
            
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject itemObj = jsonArray.getJSONObject(i);                 
                product.captionLanguageList.add(parseCaptionLanguage(itemObj, false));
                
                //리스트 조합
                String captionList = product.captionLanguageList.get(i).captionLanguage;
                
            	if (captionList != null && !captionList.equals("")) {
            		if (product.captionLanguages.equals("")) {
            			product.captionLanguages = captionList;
            		}
            		else {
            			product.captionLanguages += "," + captionList;
            		}	
            	}
                
            }
		} catch (Exception e) {
			product.captionLanguageList = null;
		}

        return product;
    }    
    
    /**
     * Reads the help text on success only. The raw response is logged first at any level, so the
     * text appears in the log even when parsing throws.
     */
    public static IdTitle parseHelpMessage(String result) throws JSONException
    {       
        logChunked(result , "parserHelpMessage");
        
        IdTitle helpMessage = new IdTitle();
        JSONObject jsonObj = new JSONObject(result);

        helpMessage.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        helpMessage.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());
        
        if(helpMessage.resultCode == 0 ) {
            helpMessage.helpDescription = jsonObj.getString(JsonKey.helpDescription.toString());
        }
      
        return helpMessage; 
    }

    /**
     * Builds one store category. categoryId is read as a string here; focusedProductId is optional
     * and defaults to 0, so a 0 cannot be told apart from a missing value.
     */
    private static CategoryList parseCategory(JSONObject jsonObj) throws JSONException{
        CategoryList categoryList = new CategoryList();

        categoryList.categoryId = jsonObj.getString(JsonKey.categoryId.toString());
        categoryList.categoryName = jsonObj.getString(JsonKey.categoryName.toString());
        categoryList.categoryType = jsonObj.getString(JsonKey.categoryType.toString());
        categoryList.categoryImageUrl = jsonObj.getString(JsonKey.categoryImageUrl.toString());
        categoryList.focusedYn = jsonObj.getString(JsonKey.focusedYn.toString());
        
        try {
			categoryList.focusedProductId = jsonObj.getInt(JsonKey.focusedProductId.toString());
		} catch (Exception e) {
			categoryList.focusedProductId = 0;
		}
        
        if(AppState.logLevel == 1){
            MediaHubUtils.logInfo("MediaHubParser", "storeCategoryList : categoryId:" + categoryList.categoryId + ", categoryName:" + categoryList.categoryName + ", categoryType:" + categoryList.categoryType + ", focusedYn:" + categoryList.focusedYn + ", forucedProductId:" + categoryList.focusedProductId);
        }

        return categoryList;
    }
    
    /**
     * Parses a category list response into a StoreCategory, one parseCategory result per list
     * element. Counters are copied as sent and not checked against the array length.
     */
    public static StoreCategory parseStoreCategory(String result) throws JSONException{       
        StoreCategory storeCategory = new StoreCategory();
        JSONObject jsonObj = new JSONObject(result);

        storeCategory.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        storeCategory.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString()); 

        if(storeCategory.resultCode == 0 ) {
        	storeCategory.totalCount = jsonObj.getInt(JsonKey.totalCount.toString());
            storeCategory.startNum = jsonObj.getInt(JsonKey.startNum.toString());
            storeCategory.endNum = jsonObj.getInt(JsonKey.endNum.toString());
            
            if(AppState.logLevel == 1){
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserStoreCategory[START]***********************");                
                MediaHubUtils.logInfo("MediaHubParser", "storeCategory : resultCode:" + storeCategory.resultCode + ", clientMessage:" + storeCategory.clientMessage + ", totalNum:" + storeCategory.totalCount + ", startNum:" + storeCategory.startNum + ", endNum:" + storeCategory.endNum);
            }
            
			JSONArray jsonArray = jsonObj.getJSONArray(JsonKey.list.toString());
        	
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                // jsonObj is reassigned to each element, so the counters are read before the loop.
                jsonObj = jsonArray.getJSONObject(i);                 
                storeCategory.categoryList.add(parseCategory(jsonObj)); 
            }
            
            if(AppState.logLevel == 1){
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserStoreCategory[End]***********************");
            }
            
            if(AppState.logLevel == 2){           
                logChunked(result , "parserStoreCategory");
            }                
        }
        else{
            logChunked(result , "parserStoreCategory");
        }
        
        return storeCategory; 
    }
    
    /**
     * Builds one widget entry with a smaller field set than parseContent and no pricing, caption
     * or format lists; every key is required, so one missing key throws and parseStoreList then
     * discards the whole widget list.
     */
    private static ProductRecord parseWidget(JSONObject jsonObj, boolean isGroupCall) throws JSONException{        
    	ProductRecord widgetList = new ProductRecord();
        
        widgetList.widgetTitle = jsonObj.getString(JsonKey.widgetTitle.toString());
        widgetList.productId = jsonObj.getInt(JsonKey.productId.toString());      
        widgetList.productTitle = jsonObj.getString(JsonKey.productTitle.toString()); 
        widgetList.episodeTitle = jsonObj.getString(JsonKey.episodeTitle.toString());        
        widgetList.titleDuplicateYn = jsonObj.getString(JsonKey.titleDuplicateYn.toString());
        widgetList.parentProductId = jsonObj.getInt(JsonKey.parentProductId.toString());
        widgetList.parentProductTitle = jsonObj.getString(JsonKey.parentProductTitle.toString());
        widgetList.thumbnailUrl = jsonObj.getString(JsonKey.thumbnailUrl.toString());
        widgetList.promoUrl = jsonObj.getString(JsonKey.promoUrl.toString());
        widgetList.largePosterUrl = jsonObj.getString(JsonKey.largePosterUrl.toString());
        widgetList.landscapeImageUrl = jsonObj.getString(JsonKey.landscapeImageUrl.toString());
        widgetList.landscapeImageUrl2 = jsonObj.getString(JsonKey.landscapeImageUrl2.toString());        
        widgetList.synopsis = jsonObj.getString(JsonKey.synopsis.toString());
        widgetList.productType = jsonObj.getString(JsonKey.productType.toString());
        widgetList.seasonEpisodeNo = jsonObj.getInt(JsonKey.seasonEpisodeNo.toString());
        widgetList.lastEpisodeYn = jsonObj.getString(JsonKey.lastEpisodeYn.toString());
    	
        if(AppState.logLevel == 1 && !isGroupCall){ 
            MediaHubUtils.logInfo("MediaHubParser", "widgetList: widgetTitle" + widgetList.widgetTitle + ",widgetList: mProductId" + widgetList.productId + ",widgetList: mProductTitle" + widgetList.productTitle + ",widgetList: mEpisodeTitle" + widgetList.episodeTitle + 
            		",widgetList: mTitleDuplicateYn" + widgetList.titleDuplicateYn + ",widgetList: mParentProductId" + widgetList.parentProductId + ",widgetList: mParentProductTitle" + widgetList.parentProductTitle + 
            		",widgetList: mSynopsis" + widgetList.synopsis + ",widgetList: mProductType" + widgetList.productType + ",widgetList: mSeasonEpisodeNo" + widgetList.seasonEpisodeNo + ",widgetList: mLastEpisodeYn" + widgetList.lastEpisodeYn);
        }
        
        return widgetList;
    }
    
    /**
     * Parses the detail of one product: purchase data, product and related products, each a
     * required nested object. They are parsed in that order, so a missing product throws after
     * purchaseData was already built, and the caller gets only the exception.
     */
    public static ProductInfo parseProductInfo(String result) throws JSONException
    {     
        ProductInfo productInfo = new ProductInfo();        
        JSONObject jsonObj = new JSONObject(result);

        productInfo.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        productInfo.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());
        
        if(productInfo.resultCode == 0 ) { 
            if(AppState.logLevel == 1){
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserProductInfo[START]***********************");                
                MediaHubUtils.logInfo("MediaHubParser", "productInfo : resultCode:" + productInfo.resultCode + ", clientMessage:" + productInfo.clientMessage);
            }        	
            
        // The nested parsers log at level 1 between this method's START and End markers.
        productInfo.purchaseData = parsePurchaseData(jsonObj.getJSONObject(JsonKey.purchaseData.toString()));            
        productInfo.product =  parseProduct(jsonObj.getJSONObject(JsonKey.product.toString()));
        productInfo.relevantProductList = parseRelevantProducts(jsonObj.getJSONObject(JsonKey.relevantProductList.toString()));

         if(AppState.logLevel == 1){
            MediaHubUtils.logInfo("MediaHubParser", "***********************parserProductInfo[End]***********************");  
         }  

            if(AppState.logLevel == 2){           
                logChunked(result , "parserProductInfo");
            }                
        }
        else{
            logChunked(result , "parserProductInfo");
        }        
        
       
        return productInfo; 
    }
    
    /**
     * Builds one category with its product list; productList must be a real array. Each product
     * goes through parseContent with isGroupCall true, which silences item, pricing and format
     * logs but not caption logs.
     */
    private static CategoryItem parseCategoryProducts(JSONObject jsonObj) throws JSONException{
    	CategoryItem categoryItem = new CategoryItem();

    	categoryItem.categoryId = jsonObj.getString(JsonKey.categoryId.toString());
    	categoryItem.categoryName = jsonObj.getString(JsonKey.categoryName.toString());
    	categoryItem.categoryType = jsonObj.getString(JsonKey.categoryType.toString());
    	categoryItem.productTypeCode = jsonObj.getString(JsonKey.productTypeCode.toString());
    	categoryItem.categoryImageUrl = jsonObj.getString(JsonKey.categoryImageUrl.toString());
        
    	JSONArray jsonArray = jsonObj.getJSONArray(JsonKey.productList.toString());
        
    	for(int i = 0; i < jsonArray.length(); i++)
        {
            jsonObj = jsonArray.getJSONObject(i);                 
            categoryItem.productList.add(parseContent(jsonObj, true)); 
        }
    	
        return categoryItem; 
    }
    
    /**
     * Builds one banner and its products. bannerName, bannerId, bannerType and landscapeImgUrl are
     * required; the product key holds the array, read through getString and new JSONArray. jsonObj
     * is reassigned inside the loop, so the banner fields must be read first.
     */
    private static ViewFlipperHolder parseBanner(JSONObject jsonObj, boolean isGroupCall) throws JSONException{ 
    	ViewFlipperHolder banner = new ViewFlipperHolder();
        
        banner.bannerName = jsonObj.getString(JsonKey.bannerName.toString());
       
    	banner.bannerId = jsonObj.getString(JsonKey.bannerId.toString());
    	banner.bannerType = jsonObj.getString(JsonKey.bannerType.toString());
    	banner.landscapeImgUrl = jsonObj.getString(JsonKey.landscapeImgUrl.toString());
        
    	JSONArray jsonArray = new JSONArray(jsonObj.getString(JsonKey.product.toString()));
     	
    	for(int i = 0; i < jsonArray.length(); i++)
        {
            jsonObj = jsonArray.getJSONObject(i);                 
            banner.productList.add(parseProductListItem(jsonObj, isGroupCall)); 
        }
     	
        return banner; 
    }
    
    /**
     * Builds one search result with only the fields a search hit carries, including iconUrl, plus
     * its required format list; all other ContentsList fields keep the holder's defaults.
     */
    private static ContentsList parseOspSearchItem(JSONObject jsonObj) throws JSONException{
        ContentsList ospSearchList = new ContentsList();
        
        ospSearchList.productId = jsonObj.getInt(JsonKey.productId.toString());
        ospSearchList.productTitle = jsonObj.getString(JsonKey.productTitle.toString());
        ospSearchList.releaseDate = jsonObj.getString(JsonKey.releaseDate.toString());
        ospSearchList.thumbnailUrl = jsonObj.getString(JsonKey.thumbnailUrl.toString());
        ospSearchList.iconUrl = jsonObj.getString(JsonKey.iconUrl.toString());
        ospSearchList.genre = jsonObj.getString(JsonKey.genre.toString());
        ospSearchList.actor = jsonObj.getString(JsonKey.actor.toString());
        ospSearchList.director = jsonObj.getString(JsonKey.director.toString());
        ospSearchList.mpaaRating = jsonObj.getString(JsonKey.mpaaRating.toString());
        ospSearchList.hdmiYn = jsonObj.getString(JsonKey.hdmiYn.toString());
        ospSearchList.wfdYn = jsonObj.getString(JsonKey.wfdYn.toString());
        
        if(AppState.logLevel == 1){   
            MediaHubUtils.logInfo("MediaHubParser", "ospSearchList : productId:" + ospSearchList.productId + ", productTitle:" + ospSearchList.productTitle + ", releaseDate:" + ospSearchList.releaseDate + ", genre:" + ospSearchList.genre + ", actor:" + ospSearchList.actor + ", director:" + ospSearchList.director + ", mpaaRating:" + ospSearchList.mpaaRating + ", hdmiYn:" + ospSearchList.hdmiYn);
        }
        
        JSONArray jsonArray = new JSONArray(jsonObj.getString(JsonKey.formatList.toString()));
        
    	for(int i = 0; i < jsonArray.length(); i++)
        {
            // jsonObj now points at each format element; every item field has been read before
            // this loop.
            jsonObj = jsonArray.getJSONObject(i);                 
            ospSearchList.formatList.add(parseFormatList(jsonObj, false)); 
        }
    	
        return ospSearchList;
    }    
    
    /**
     * Parses a category-with-products response. Nothing is logged on either path, and
     * categoryCount is copied as sent, not derived from the list length.
     */
    public static TrackGroup parseCategoryList(String result) throws JSONException
    {    	
        TrackGroup categoryList = new TrackGroup();        
        JSONObject jsonObj = new JSONObject(result);
        
        categoryList.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        categoryList.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());
        
        if(categoryList.resultCode == 0 ) {
        	categoryList.categoryCount = jsonObj.getInt(JsonKey.categoryCount.toString());
            
            JSONArray jsonArray = jsonObj.getJSONArray(JsonKey.list.toString());
        	
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                jsonObj = jsonArray.getJSONObject(i);                 
                categoryList.categoryList.add(parseCategoryProducts(jsonObj)); 
            }        	       
        }
       
        return categoryList; 
    }
    
    /**
     * Builds one banner product entry. productId is read as a string here; releaseDate, favoriteYn
     * and audioLanguage are optional and become null. The caption list is optional too and becomes
     * null on any failure, and unlike parseContent no joined caption string is built. jsonObj is
     * reassigned inside the caption loop, so it must stay last.
     */
    private static ProductItem parseProductListItem(JSONObject jsonObj, boolean isGroupCall) throws JSONException{ 
    	ProductItem productListItem = new ProductItem();
        
    	productListItem.productId = jsonObj.getString(JsonKey.productId.toString());
    	productListItem.productTypeCode = jsonObj.getString(JsonKey.productTypeCode.toString());
    	productListItem.productType = jsonObj.getString(JsonKey.productType.toString());
    	productListItem.productTitle = jsonObj.getString(JsonKey.productTitle.toString());
    	productListItem.imgUrl = jsonObj.getString(JsonKey.imgUrl.toString());
    	productListItem.largePosterUrl = jsonObj.getString(JsonKey.largePosterUrl.toString());
    	
    	productListItem.landscapeImageUrl = jsonObj.getString(JsonKey.landscapeImageUrl.toString());
    	productListItem.landscapeImageUrl2 = jsonObj.getString(JsonKey.landscapeImageUrl2.toString());
        
        try {
        	productListItem.releaseDate = jsonObj.getString(JsonKey.releaseDate.toString());
		} catch (Exception e) {
			productListItem.releaseDate = null;
		}

        try {
        	productListItem.favoriteYn = jsonObj.getString(JsonKey.favoriteYn.toString());
		} catch (Exception e) {
			productListItem.favoriteYn = null;
		}
          
        try {
        	productListItem.audioLanguage = jsonObj.getString(JsonKey.audioLanguage.toString());
		} catch (Exception e) {
			productListItem.audioLanguage = null;
		}
        
        try {
		JSONArray jsonArray = new JSONArray(jsonObj.getString(JsonKey.captionLanguageList.toString()));
        	
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                jsonObj = jsonArray.getJSONObject(i);                 
                productListItem.captionLanguageList.add(parseCaptionLanguage(jsonObj, isGroupCall));
            }
		} catch (Exception e) {
			productListItem.captionLanguageList = null;
		}
        
        return productListItem; 
    }

    /**
     * Parses the result of a purchase request: order identifiers, pricing code, dates, four price
     * amounts, a due date, a message and the payment list. All keys are required on success; list
     * must be a real array whose elements go through parsePurchaseMethod.
     */
    public static ProductPurchaseRequest parseProductPurchase(String result) throws JSONException{        
        ProductPurchaseRequest productPurchaseRequest = new ProductPurchaseRequest();
        JSONObject jsonObj = new JSONObject(result);

        productPurchaseRequest.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        productPurchaseRequest.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());

        if(productPurchaseRequest.resultCode == 0 ) {
        	productPurchaseRequest.orderId = jsonObj.getLong(JsonKey.orderId.toString());
        	productPurchaseRequest.orderItemId = jsonObj.getLong(JsonKey.orderItemId.toString());
        	productPurchaseRequest.orderStatus = jsonObj.getString(JsonKey.orderStatus.toString());
        	productPurchaseRequest.productId = jsonObj.getInt(JsonKey.productId.toString());
        	productPurchaseRequest.pricingTypeCode = jsonObj.getString(JsonKey.pricingTypeCode.toString());
        	// purchaseDate is kept twice: the raw server string in purchaseDateGmt and the
        	// local-time conversion in purchaseDate, so both forms stay available to callers.
        	productPurchaseRequest.purchaseDateGmt = jsonObj.getString(JsonKey.purchaseDate.toString());
        	productPurchaseRequest.purchaseDate = MediaHubUtils.convertToLocalTime(jsonObj.getString(JsonKey.purchaseDate.toString()));
        	productPurchaseRequest.netPrice = jsonObj.getDouble(JsonKey.netPrice.toString());
        	productPurchaseRequest.taxPrice = jsonObj.getDouble(JsonKey.taxPrice.toString());
        	productPurchaseRequest.grossPrice = jsonObj.getDouble(JsonKey.grossPrice.toString());
        	productPurchaseRequest.costAmount = jsonObj.getDouble(JsonKey.costAmount.toString());
        	// additionalCostSeq is stored as a double like the price amounts next to it.
        	productPurchaseRequest.additionalCostSeq = jsonObj.getDouble(JsonKey.additionalCostSeq.toString());
        	productPurchaseRequest.dueDate = jsonObj.getString(JsonKey.dueDate.toString());
        	productPurchaseRequest.message = jsonObj.getString(JsonKey.message.toString());

            if(AppState.logLevel == 1){ 
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserProductPurchaseRequest[START]***********************");                
                MediaHubUtils.logInfo("MediaHubParser", "productPurchaseResult : resultCode:" + productPurchaseRequest.resultCode + ", clientMessage:" + productPurchaseRequest.clientMessage + ", orderId:" + productPurchaseRequest.orderId+ ", orderItemId:" + productPurchaseRequest.orderItemId + ", orderStatus:" + productPurchaseRequest.orderStatus + ", productId:" + productPurchaseRequest.productId + ", pricingTypeCode:" + productPurchaseRequest.pricingTypeCode + ", purchaseDate:" + productPurchaseRequest.purchaseDate + ", purchaseDateGMT:" + productPurchaseRequest.purchaseDateGmt + ", netPrice:" + productPurchaseRequest.netPrice + ", taxPrice:" + productPurchaseRequest.taxPrice + ", grossPrice:" + productPurchaseRequest.grossPrice + ", costAmount:" + productPurchaseRequest.costAmount + ", additonalCostSeq:" + productPurchaseRequest.additionalCostSeq + ", dueDate:" + productPurchaseRequest.dueDate + ", message:" + productPurchaseRequest.message);               
            }        	
        	
            JSONArray jsonArray = jsonObj.getJSONArray(JsonKey.list.toString());
            
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                jsonObj = jsonArray.getJSONObject(i);                 
                productPurchaseRequest.paymentList.add(parsePurchaseMethod(jsonObj)); 
            }
        	
            if(AppState.logLevel == 1){            
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserProductPurchaseRequest[End]***********************");
            } 
            
            if(AppState.logLevel == 2){           
                logChunked(result , "parserProductPurchaseRequest");
            }                
        }
        else{
            logChunked(result , "parserProductPurchaseRequest");
        }
        
        return productPurchaseRequest; 
    }
    
    /**
     * Builds the purchase block of parseProductInfo; order ids are longs and all five keys are
     * required.
     */
    private static PurchaseData parsePurchaseData(JSONObject jsonObj) throws JSONException{
        PurchaseData purchaseData = new PurchaseData();
        
        purchaseData.orderId = jsonObj.getLong(JsonKey.orderId.toString());
        purchaseData.orderItemId = jsonObj.getLong(JsonKey.orderItemId.toString());
        purchaseData.pricingTypeCode = jsonObj.getString(JsonKey.pricingTypeCode.toString());
        purchaseData.dueDate = jsonObj.getString(JsonKey.dueDate.toString());
        purchaseData.rentDays = jsonObj.getInt(JsonKey.rentDays.toString());

        if(AppState.logLevel == 1){
            MediaHubUtils.logInfo("MediaHubParser", "purchaseData : orderId:" + purchaseData.orderId + ", orderItemId:" + purchaseData.orderItemId + ", pricingTypeCode:" + purchaseData.pricingTypeCode + ", dueDate:" + purchaseData.dueDate + ", rentDays:" + purchaseData.rentDays);
        }

        return purchaseData;
    }
    
    /**
     * Parses playback and download locations for a product. serviceId, contentId, both URLs and
     * fileSize are required on success; captionUrl falls back to null and lastPlayPosition to 0,
     * so playback with a missing position starts from 0.
     */
    public static TimedDetail parseProductDownloadUrl(String result) throws JSONException{        
        TimedDetail productDownloadUrl = new TimedDetail();
        JSONObject jsonObj = new JSONObject(result);

        productDownloadUrl.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        productDownloadUrl.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());        

        if(productDownloadUrl.resultCode == 0 ) {                
        	productDownloadUrl.serviceId = jsonObj.getString(JsonKey.serviceId.toString());
        	productDownloadUrl.contentId = jsonObj.getString(JsonKey.contentId.toString());
        	productDownloadUrl.downloadUrl = jsonObj.getString(JsonKey.downloadURL.toString());
        	productDownloadUrl.indexUrl = jsonObj.getString(JsonKey.indexURL.toString());
            
            try {
            	productDownloadUrl.captionUrl = jsonObj.getString(JsonKey.captionUrl.toString());
    		} catch (Exception e) {
    			productDownloadUrl.captionUrl = null;
    		}
            
            try {
            	productDownloadUrl.lastPlayPosition = jsonObj.getLong(JsonKey.lastPlayPosition.toString());
    		} catch (Exception e) {
    			productDownloadUrl.lastPlayPosition = 0;
    		}
            
        	// fileSize is required here, unlike parseFormatList, where a missing size quietly
        	// becomes 0.
        	productDownloadUrl.fileSize = jsonObj.getLong(JsonKey.fileSize.toString());
            
            if(AppState.logLevel == 1){                      
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserProductDownloadUrl[START]***********************");        
                MediaHubUtils.logInfo("MediaHubParser", "productDownloadUrl : resultCode:" + productDownloadUrl.resultCode + ", clientMessage:" + productDownloadUrl.clientMessage + ", serviceId:" + productDownloadUrl.serviceId + ", contentId:" + productDownloadUrl.contentId + ", fileSize:" + productDownloadUrl.fileSize);
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserProductDownloadUrl[End]***********************");
            }            	   
            
            if(AppState.logLevel == 2){           
                logChunked(result , "parserProductDownloadUrl");
            }                
        }
        else{
            logChunked(result , "parserProductDownloadUrl");
        }
        
        return productDownloadUrl; 
    }   

    /**
     * Builds one payment line of a purchase result from three required keys. At level 1 the card
     * number is printed only through ContentFormatter.mask, never as read.
     */
    private static PriceInfo parsePurchaseMethod(JSONObject jsonObj) throws JSONException{
        PriceInfo purchaseMethod = new PriceInfo();
        
        purchaseMethod.paymentMethod = jsonObj.getString(JsonKey.paymentMethod.toString());
        purchaseMethod.paymentAmount = jsonObj.getDouble(JsonKey.paymentAmount.toString());
        purchaseMethod.cardNumber = jsonObj.getString(JsonKey.cardNumber.toString());

        if(AppState.logLevel == 1){
            ContentFormatter mPrint = new ContentFormatter(); 
            MediaHubUtils.logInfo("MediaHubParser", "productPurchaseList : paymentMethod:" + purchaseMethod.paymentAmount + ", paymentAmount:" + purchaseMethod.paymentAmount + ", c***N*****:" + mPrint.mask(purchaseMethod.cardNumber)); 
        }

        return purchaseMethod;
    }  

    /**
     * Parses a sign-in result: user id, blacklist check and reason, device registration result, HD
     * availability, migration flag and the required hdSupportDevices array. The blacklist reason
     * and each device's nickname and id are logged only through ContentFormatter.mask.
     */
    public static SeasonDetail parseSignInResult(String result) throws JSONException{
        SeasonDetail signInResult = new SeasonDetail();
        JSONObject jsonObj = new JSONObject(result);

        signInResult.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        signInResult.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());
        
        if(signInResult.resultCode == 0 ) {

        	signInResult.userId = jsonObj.getString(JsonKey.userId.toString());
        	signInResult.blackListCheck = jsonObj.getInt(JsonKey.blackListCheck.toString());
        	signInResult.blackListReason = jsonObj.getString(JsonKey.blackListReason.toString());
        	signInResult.deviceRegistResult = jsonObj.getInt(JsonKey.deviceRegistResult.toString());
        	signInResult.hdAvailableDevice = jsonObj.getString(JsonKey.hdAvailableDevice.toString());
        	signInResult.migrationYn = jsonObj.getString(JsonKey.migrationYn.toString());
        	
        	JSONArray jsonArray = jsonObj.getJSONArray(JsonKey.hdSupportDevices.toString());
        	
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                // jsonObj is reassigned to each device, so all top-level fields are read before
                // the loop.
                jsonObj = jsonArray.getJSONObject(i);                 
                signInResult.hdSupportDevices.add(parseDevice(jsonObj)); 
            }
            
            if(AppState.logLevel == 1){
                ContentFormatter mPrint = new ContentFormatter(); 
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserSignInResult[START]***********************");        
                MediaHubUtils.logInfo("MediaHubParser", "mResultCode : " + signInResult.resultCode);
                MediaHubUtils.logInfo("MediaHubParser", "mClientMessage : " + signInResult.clientMessage);
                MediaHubUtils.logInfo("MediaHubParser", "mUserId : " + signInResult.userId);
                MediaHubUtils.logInfo("MediaHubParser", "mBlackListCheck : " + signInResult.blackListCheck);
                MediaHubUtils.logInfo("MediaHubParser", "m*********R***** : " + mPrint.mask(signInResult.blackListReason));
                MediaHubUtils.logInfo("MediaHubParser", "mDeviceRegistResult : " + signInResult.deviceRegistResult);
                MediaHubUtils.logInfo("MediaHubParser", "mHdAvailableDevice : " + signInResult.hdAvailableDevice);
                MediaHubUtils.logInfo("MediaHubParser", "mMigrationYn : " + signInResult.migrationYn);

        		for (int i = 0; i < signInResult.hdSupportDevices.size(); i++) {
        			KeyValue tmpDeviceInfo = signInResult.hdSupportDevices.get(i);         			
        	        // The label text is prepended before masking, so the mask is applied to the
        	        // combined label and value string rather than to the value alone.
        	        MediaHubUtils.logInfo("MediaHubParser", "d*****N***n*** : " + mPrint.mask("DEVICENICKNAME:" + tmpDeviceInfo.deviceNickname));
        	        MediaHubUtils.logInfo("MediaHubParser", "d*****Id : " + mPrint.mask("DEVICEID:" + tmpDeviceInfo.deviceId));
        		}
                
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserSignInResult[End]***********************");
            }
            
            if(AppState.logLevel == 2){           
                logChunked(result , "parserSignInResult");
            }                
        }
        else{
            logChunked(result , "parserSignInResult");
        }
        

        return signInResult; 
    }
    
    /**
     * Builds one device entry from a required nickname and id; parseSignInResult and
     * parseRemoveDevice both use it.
     */
    private static KeyValue parseDevice(JSONObject jsonObj) throws JSONException{        
    	KeyValue deviceInfo = new KeyValue();
        
    	deviceInfo.deviceNickname = jsonObj.getString(JsonKey.deviceNickname.toString());
    	deviceInfo.deviceId = jsonObj.getString(JsonKey.deviceId.toString());
        
        return deviceInfo;  
    }    
    
    /**
     * Parses the list of products with new episodes into a ChapterGroup; each element supplies a
     * product id, title, thumbnail and new-episode count.
     */
    public static ChapterGroup parseNewEpisode(String result) throws JSONException
    {       
        ChapterGroup newEpisode = new ChapterGroup();
        JSONObject jsonObj = new JSONObject(result);

        newEpisode.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        newEpisode.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString()); 

        if(newEpisode.resultCode == 0 ) {
        	newEpisode.totalCount = jsonObj.getInt(JsonKey.totalCount.toString());
            newEpisode.startNum = jsonObj.getInt(JsonKey.startNum.toString());
            newEpisode.endNum = jsonObj.getInt(JsonKey.endNum.toString());
            
            if(AppState.logLevel == 1){
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserNewEpisode[START]***********************");                
                MediaHubUtils.logInfo("MediaHubParser", "newEpisode : resultCode:" + newEpisode.resultCode + ", clientMessage:" + newEpisode.clientMessage + ", totalCount:" + newEpisode.totalCount + ", startNum:" + newEpisode.startNum + ", endNum:" + newEpisode.endNum);
            }
            
			JSONArray jsonArray = jsonObj.getJSONArray(JsonKey.list.toString());
        	
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                jsonObj = jsonArray.getJSONObject(i);                 
                newEpisode.newEpisodeList.add(parseNewEpisodeItem(jsonObj)); 
            }
            
            if(AppState.logLevel == 1){
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserNewEpisode[End]***********************");
            }
            
            if(AppState.logLevel == 2){           
                logChunked(result , "parserNewEpisode");
            }                
        }
        else{
            logChunked(result , "parserNewEpisode");
        }
        
        return newEpisode;
    } 

    /**
     * newEpCnt is read as an int and all four keys are required.
     */
    private static TypedEntry parseNewEpisodeItem(JSONObject jsonObj) throws JSONException{
    	TypedEntry newEpisodeItem =  new TypedEntry();
        
    	newEpisodeItem.productId = jsonObj.getInt(JsonKey.productId.toString());
    	newEpisodeItem.productTitle = jsonObj.getString(JsonKey.productTitle.toString());
    	newEpisodeItem.thumbnailUrl = jsonObj.getString(JsonKey.thumbnailUrl.toString());
    	newEpisodeItem.newEpCnt = jsonObj.getInt(JsonKey.newEpCnt.toString());        
    	
        if(AppState.logLevel == 1){
            MediaHubUtils.logInfo("MediaHubParser", "newEpisodeList : productId:" + newEpisodeItem.productId + ", productTitle:" + newEpisodeItem.productTitle + ", newEpCnt:" + newEpisodeItem.newEpCnt);
        }
        
        return newEpisodeItem;
    }      
    
    /**
     * Parses the user's payment methods into an EpisodeGroup. Unlike most list parsers, the whole
     * list is parsed before the level 1 header is logged, so a throw inside an item leaves no
     * START marker. Nickname and card number are printed only through ContentFormatter.mask.
     */
    public static EpisodeGroup parsePaymentMethods(String result) throws JSONException{
        EpisodeGroup paymentMethods = new EpisodeGroup();
        JSONObject jsonObj = new JSONObject(result);

        paymentMethods.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        paymentMethods.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());
        
        if(paymentMethods.resultCode == 0 ) {     	
        	paymentMethods.totalCount = jsonObj.getInt(JsonKey.totalCount.toString());
        	paymentMethods.startNum = jsonObj.getInt(JsonKey.startNum.toString());
        	paymentMethods.endNum = jsonObj.getInt(JsonKey.endNum.toString());
        	
        	JSONArray jsonArray = jsonObj.getJSONArray(JsonKey.list.toString());
        	
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                jsonObj = jsonArray.getJSONObject(i);                 
                paymentMethods.paymentMethodList.add(parsePaymentMethod(jsonObj)); 
            }
        	
            if(AppState.logLevel == 1){
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserPaymentMethod[START]***********************");                
                MediaHubUtils.logInfo("MediaHubParser", "mResultCode : " + paymentMethods.resultCode);
                MediaHubUtils.logInfo("MediaHubParser", "mClientMessage : " + paymentMethods.clientMessage);
                MediaHubUtils.logInfo("MediaHubParser", "mTotalCount : " + paymentMethods.totalCount);
                MediaHubUtils.logInfo("MediaHubParser", "mStartNum : " + paymentMethods.startNum);
                MediaHubUtils.logInfo("MediaHubParser", "mEndNum : " + paymentMethods.endNum);
                
        		for (int i = 0; i < paymentMethods.paymentMethodList.size(); i++) {
        			SortableItem tmpPaymentInfo = paymentMethods.paymentMethodList.get(i);         			
        	        MediaHubUtils.logInfo("MediaHubParser", "mUserPaymentMethodId : " + tmpPaymentInfo.userPaymentMethodId);
        	        MediaHubUtils.logInfo("MediaHubParser", "mPaymentMethod : " + tmpPaymentInfo.paymentMethod);
        	        MediaHubUtils.logInfo("MediaHubParser", "mAvailableMethodYn : " + tmpPaymentInfo.availableMethodYn);        	        
        	        ContentFormatter mPrint = new ContentFormatter();      
        	        MediaHubUtils.logInfo("MediaHubParser", "mN***n*** : " + mPrint.mask(tmpPaymentInfo.nickname));        	        
        	        MediaHubUtils.logInfo("MediaHubParser", "mC***N***** : " + mPrint.mask(tmpPaymentInfo.cardNumber));
        	        MediaHubUtils.logInfo("MediaHubParser", "mCardTypeCode : " + tmpPaymentInfo.cardTypeCode); 
        	        
        	        MediaHubUtils.logInfo("MediaHubParser", "mNewCardYn : " + tmpPaymentInfo.newCardYn);
        	        MediaHubUtils.logInfo("MediaHubParser", "mBalance : " + tmpPaymentInfo.balance);
        	        MediaHubUtils.logInfo("MediaHubParser", "mExpirationDate : " + tmpPaymentInfo.expirationDate);
        		}
        		
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserPaymentMethod[End]***********************");
            }
            
            if(AppState.logLevel == 2){           
                logChunked(result , "parserPaymentMethod");
            }                
        }
        else{
            logChunked(result , "parserPaymentMethod");
        }
        return paymentMethods; 
    } 
    
    /**
     * Builds one stored payment method. availableMethodYn is read as an int despite its suffix,
     * balance as a double, and expirationDate is stored only as its local-time conversion; every
     * key is required.
     */
    private static SortableItem parsePaymentMethod(JSONObject jsonObj) throws JSONException{        
    	SortableItem paymentMethod =  new SortableItem();
        
    	paymentMethod.userPaymentMethodId = jsonObj.getInt(JsonKey.userPaymentMethodId.toString());
    	paymentMethod.nickname = jsonObj.getString(JsonKey.nickname.toString());    	
    	paymentMethod.paymentMethod = jsonObj.getString(JsonKey.paymentMethod.toString());
    	paymentMethod.availableMethodYn = jsonObj.getInt(JsonKey.availableMethodYn.toString());
        
    	paymentMethod.imageUrl = jsonObj.getString(JsonKey.imageUrl.toString());
    	paymentMethod.cardTypeCode = jsonObj.getString(JsonKey.cardTypeCode.toString()); 
    	paymentMethod.cardNumber = jsonObj.getString(JsonKey.cardNumber.toString());    	
    	paymentMethod.newCardYn = jsonObj.getString(JsonKey.newCardYn.toString());    	
    	paymentMethod.balance = jsonObj.getDouble(JsonKey.balance.toString());
    	paymentMethod.expirationDate = MediaHubUtils.convertToLocalTime(jsonObj.getString(JsonKey.expirationDate.toString()));
    	
        return paymentMethod;  
    }    
    
    /**
     * Builds one supported card type from three required keys; at level 1 it logs type code and
     * name but not imageUrl.
     */
    private static CaptionItem parseCardType(JSONObject jsonObj) throws JSONException{        
        CaptionItem systemSupportCardList = new CaptionItem();        
        
        systemSupportCardList.cardTypeCode = jsonObj.getString(JsonKey.cardTypeCode.toString());
        systemSupportCardList.cardName = jsonObj.getString(JsonKey.cardName.toString());
        systemSupportCardList.imageUrl = jsonObj.getString(JsonKey.imageUrl.toString());    	
        
        if(AppState.logLevel == 1){            
            MediaHubUtils.logInfo("MediaHubParser", "systemSupportCardList : cardTypeCode:" + systemSupportCardList.cardTypeCode  + ", cardName:" + systemSupportCardList.cardName);
        }
        
        return systemSupportCardList;
    }     
    
    /**
     * Parses the card types supported for a payment method; paymentMethodId is required on success
     * along with the counters, and each list element goes through parseCardType.
     */
    public static ListBundle parseSystemSupportCardType(String result) throws JSONException{        
    	ListBundle systemSupportCardType = new ListBundle();
        JSONObject jsonObj = new JSONObject(result);         

        systemSupportCardType.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());        
        systemSupportCardType.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());        

        if(systemSupportCardType.resultCode == 0 ) {
        	systemSupportCardType.paymentMethodId = jsonObj.getInt(JsonKey.paymentMethodId.toString());
        	systemSupportCardType.totalCount = jsonObj.getInt(JsonKey.totalCount.toString());
        	systemSupportCardType.startNum = jsonObj.getInt(JsonKey.startNum.toString());
        	systemSupportCardType.endNum = jsonObj.getInt(JsonKey.endNum.toString());  
            
            if(AppState.logLevel == 1){
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserSystemSupportCardType[START]***********************");                
                MediaHubUtils.logInfo("MediaHubParser", "systemSupportCardType : resultCode:" + systemSupportCardType.resultCode + ", clientMessage:" + systemSupportCardType.clientMessage + ", paymentMethodId:" + systemSupportCardType.paymentMethodId + ", totalCount:" + systemSupportCardType.totalCount + ", startNum:" + systemSupportCardType.startNum + ", endNum:" + systemSupportCardType.endNum);
            }   
            
			JSONArray jsonArray = jsonObj.getJSONArray(JsonKey.list.toString());
        	
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                jsonObj = jsonArray.getJSONObject(i);                 
                systemSupportCardType.cardList.add(parseCardType(jsonObj)); 
            }
        	
        	if(AppState.logLevel == 1){
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserSystemSupportCardType[End]***********************");
            }
        	
        	if(AppState.logLevel == 2){           
                logChunked(result , "parserSystemSupportCardType");
            }                
        }
        else{
            logChunked(result , "parserSystemSupportCardType");
        }
        
        return systemSupportCardType; 
    }    
    
    /**
     * Builds one purchase history entry. userRating is read as a string in this model, unlike
     * parseContent; purchaseDate is kept both raw and converted to local time; the format list is
     * required and parsed last because jsonObj is reassigned in its loop.
     */
    private static PlayableItem parseUserPurchase(JSONObject jsonObj) throws JSONException{        
        PlayableItem userPurchaseItem = new PlayableItem();

        userPurchaseItem.orderId = jsonObj.getLong(JsonKey.orderId.toString());
        userPurchaseItem.orderItemId = jsonObj.getLong(JsonKey.orderItemId.toString());
        userPurchaseItem.orderStatus = jsonObj.getString(JsonKey.orderStatus.toString());
        userPurchaseItem.license = jsonObj.getInt(JsonKey.license.toString());
        userPurchaseItem.paymentMethod = jsonObj.getString(JsonKey.paymentMethod.toString());
        userPurchaseItem.cardNumber = jsonObj.getString(JsonKey.cardNumber.toString());
        userPurchaseItem.netPrice = jsonObj.getDouble(JsonKey.netPrice.toString());
        userPurchaseItem.taxPrice = jsonObj.getDouble(JsonKey.taxPrice.toString());
        userPurchaseItem.grossPrice = jsonObj.getDouble(JsonKey.grossPrice.toString());
        userPurchaseItem.pricingTypeCode = jsonObj.getString(JsonKey.pricingTypeCode.toString()); 
        userPurchaseItem.pricingTypeDescription = jsonObj.getString(JsonKey.pricingTypeDescription.toString());        
        userPurchaseItem.productId = jsonObj.getInt(JsonKey.productId.toString());
        userPurchaseItem.productTitle = jsonObj.getString(JsonKey.productTitle.toString());
        userPurchaseItem.parentProductId = jsonObj.getInt(JsonKey.parentProductId.toString());
        userPurchaseItem.parentProductTitle = jsonObj.getString(JsonKey.parentProductTitle.toString());
        userPurchaseItem.lastEpisodeYn = jsonObj.getString(JsonKey.lastEpisodeYn.toString());
        userPurchaseItem.releaseDate = jsonObj.getString(JsonKey.releaseDate.toString());
        userPurchaseItem.thumbnailUrl = jsonObj.getString(JsonKey.thumbnailUrl.toString());
        userPurchaseItem.promoUrl = jsonObj.getString(JsonKey.promoUrl.toString());
        userPurchaseItem.largePosterUrl = jsonObj.getString(JsonKey.largePosterUrl.toString());
        userPurchaseItem.mpaaRating = jsonObj.getString(JsonKey.mpaaRating.toString());
        userPurchaseItem.userRating = jsonObj.getString(JsonKey.userRating.toString());
        userPurchaseItem.runningTime = jsonObj.getString(JsonKey.runningTime.toString());
        userPurchaseItem.synopsis = jsonObj.getString(JsonKey.synopsis.toString());
        userPurchaseItem.actor = jsonObj.getString(JsonKey.actor.toString());
        userPurchaseItem.director = jsonObj.getString(JsonKey.director.toString());
        userPurchaseItem.genre = jsonObj.getString(JsonKey.genre.toString());
        userPurchaseItem.purchaseDateGmt = jsonObj.getString(JsonKey.purchaseDate.toString());
        userPurchaseItem.purchaseDate = MediaHubUtils.convertToLocalTime(jsonObj.getString(JsonKey.purchaseDate.toString()));
        userPurchaseItem.dueDate = jsonObj.getString(JsonKey.dueDate.toString());

        if(AppState.logLevel == 1){
            ContentFormatter mPrint = new ContentFormatter();
            MediaHubUtils.logInfo("MediaHubParser", "userPurchaseList : orderId:" + userPurchaseItem.orderId + ", orderIdItem:" + userPurchaseItem.orderItemId + ", orderStatus:" + userPurchaseItem.orderStatus + ", license:" + userPurchaseItem.license + ", paymentMethod:" + userPurchaseItem.paymentMethod + ", c***N*****:" + mPrint.mask(userPurchaseItem.cardNumber) + ", netPrice:" + userPurchaseItem.netPrice + ", taxPrice:" + userPurchaseItem.taxPrice + ", grossPrice:" + userPurchaseItem.grossPrice  + ", pricingTypeCode:" + userPurchaseItem.pricingTypeCode + ", pricingTypeDescription:" + userPurchaseItem.pricingTypeDescription + ", productId:" + userPurchaseItem.productId + ", productTitle:" + userPurchaseItem.productTitle + ", parentProductId:" + userPurchaseItem.parentProductId + ", parentProductTitle:" + userPurchaseItem.parentProductTitle + ", lastEpisodeYn:" + userPurchaseItem.lastEpisodeYn + ", releaseDate:" + userPurchaseItem.releaseDate + ", mpaaRating:" + userPurchaseItem.mpaaRating + ", userRating:" + userPurchaseItem.userRating + ", runningTime:" + userPurchaseItem.runningTime + ", synopsis:" + userPurchaseItem.synopsis + ", actor:" + userPurchaseItem.actor + ", director:" + userPurchaseItem.director + ", genre:" + userPurchaseItem.genre + ", purchaseDate:" + userPurchaseItem.purchaseDate + ", purchaseDateGMT:" + userPurchaseItem.purchaseDateGmt + ", dueDate:" + userPurchaseItem.dueDate);
        }           
        
        JSONArray jsonArray = new JSONArray(jsonObj.getString(JsonKey.formatList.toString()));
    	
    	for(int i = 0; i < jsonArray.length(); i++)
        {
            jsonObj = jsonArray.getJSONObject(i);                 
            userPurchaseItem.formatList.add(parseFormatList(jsonObj, false)); 
        }  
    	
        return userPurchaseItem;  
    }    

    /**
     * Parses the direct billing start result: order ids, product id, initToken and authUrl, all
     * required on success. authUrl is stored but left out of the level 1 line.
     */
    public static DetailRecord parseDirectBillingResult(String result) throws JSONException
    {       
        DetailRecord directBillingPurchaseResult = new DetailRecord();
        JSONObject jsonObj = new JSONObject(result);

        directBillingPurchaseResult.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        directBillingPurchaseResult.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString()); 

        if(directBillingPurchaseResult.resultCode == 0 ) {
        	directBillingPurchaseResult.orderId = jsonObj.getLong(JsonKey.orderId.toString());
        	directBillingPurchaseResult.orderItemId = jsonObj.getLong(JsonKey.orderItemId.toString());
        	directBillingPurchaseResult.productId = jsonObj.getInt(JsonKey.productId.toString());
        	directBillingPurchaseResult.initToken = jsonObj.getString(JsonKey.initToken.toString());
        	directBillingPurchaseResult.authUrl = jsonObj.getString(JsonKey.authUrl.toString());
            
            if(AppState.logLevel == 1){
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserDirectBillingPurchaseResult[START]***********************");                
                MediaHubUtils.logInfo("MediaHubParser", "directBillingPurchaseResult : resultCode:" + directBillingPurchaseResult.resultCode + ", clientMessage:" + directBillingPurchaseResult.clientMessage + ", orderId:" + directBillingPurchaseResult.orderId + ", orderItemId:" + directBillingPurchaseResult.orderItemId + ", productId:" + directBillingPurchaseResult.productId + ", initToken:" + directBillingPurchaseResult.initToken);
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserDirectBillingPurchaseResult[End]***********************");                
            }
            
            if(AppState.logLevel == 2){           
                logChunked(result , "parserDirectBillingPurchaseResult");
            }               
        }
        else{
            logChunked(result , "parserDirectBillingPurchaseResult");
        }
        
        return directBillingPurchaseResult; 
    }

    /**
     * Parses a purchase history page into an AdditionalInfo; each list element goes through
     * parseUserPurchase and list must be a real array.
     */
    public static AdditionalInfo parseUserPurchases(String result) throws JSONException{
        AdditionalInfo userPurchases = new AdditionalInfo();
        JSONObject jsonObj = new JSONObject(result);
        
        userPurchases.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        userPurchases.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());

        if(userPurchases.resultCode == 0 ) {
        	userPurchases.totalCount = jsonObj.getInt(JsonKey.totalCount.toString());
        	userPurchases.startNum = jsonObj.getInt(JsonKey.startNum.toString());
        	userPurchases.endNum = jsonObj.getInt(JsonKey.endNum.toString());

            if(AppState.logLevel == 1){                
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserUserPurchases[START]***********************");        
                MediaHubUtils.logInfo("MediaHubParser", "userPurchases : resultCode:" + userPurchases.resultCode + ", clientMessage:" + userPurchases.clientMessage + ", totalCount:" + userPurchases.totalCount + ", startNum:" + userPurchases.startNum + ", endNum:" + userPurchases.endNum);
            }
            
			JSONArray jsonArray = jsonObj.getJSONArray(JsonKey.list.toString());
        	
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                jsonObj = jsonArray.getJSONObject(i);                 
                userPurchases.purchaseList.add(parseUserPurchase(jsonObj)); 
            }
        	
        	if(AppState.logLevel == 1){
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserUserPurchases[End]***********************");
            }
        	
        	if(AppState.logLevel == 2){           
                logChunked(result , "parserUserPurchases");
            }                  
        }
        else{
            logChunked(result , "parserUserPurchases");
        }
        
        return userPurchases; 
    }       
    
    /**
     * Builds one owned item: order, license and product data with pricing, format and optional
     * caption lists. saffronItemId and saffronUserLicenseId are both required here, userRating is
     * a string, audioLanguage defaults to null, and purchaseDate is kept both raw and converted to
     * local time.
     */
    private static ProductDetail parseMyMediaItem(JSONObject jsonObj ) throws JSONException{        
    	ProductDetail userPurchaseList = new ProductDetail();

        userPurchaseList.orderId = jsonObj.getLong(JsonKey.orderId.toString());
        userPurchaseList.orderItemId = jsonObj.getLong(JsonKey.orderItemId.toString());   
        userPurchaseList.license = jsonObj.getInt(JsonKey.license.toString());
        userPurchaseList.pricingTypeCode = jsonObj.getString(JsonKey.pricingTypeCode.toString());
        userPurchaseList.productId = jsonObj.getInt(JsonKey.productId.toString());
        userPurchaseList.saffronItemId = jsonObj.getInt(JsonKey.saffronItemId.toString());
        userPurchaseList.saffronUserLicenseId = jsonObj.getInt(JsonKey.saffronUserLicenseId.toString());
        userPurchaseList.productTitle = jsonObj.getString(JsonKey.productTitle.toString());
        userPurchaseList.productTypeCode = jsonObj.getString(JsonKey.productTypeCode.toString());
        userPurchaseList.episodeTitle = jsonObj.getString(JsonKey.episodeTitle.toString());
        userPurchaseList.parentProductId = jsonObj.getInt(JsonKey.parentProductId.toString());
        userPurchaseList.parentProductTitle = jsonObj.getString(JsonKey.parentProductTitle.toString());
        userPurchaseList.parentThumbnailUrl = jsonObj.getString(JsonKey.parentThumbnailUrl.toString());
        userPurchaseList.seasonEpisodeNo = jsonObj.getInt(JsonKey.seasonEpisodeNo.toString());
        userPurchaseList.lastEpisodeYn = jsonObj.getString(JsonKey.lastEpisodeYn.toString());
        userPurchaseList.releaseDate = jsonObj.getString(JsonKey.releaseDate.toString());
        userPurchaseList.purchaseDateGmt = jsonObj.getString(JsonKey.purchaseDate.toString());
        userPurchaseList.purchaseDate = MediaHubUtils.convertToLocalTime(jsonObj.getString(JsonKey.purchaseDate.toString()));
        userPurchaseList.thumbnailUrl = jsonObj.getString(JsonKey.thumbnailUrl.toString()); 
        userPurchaseList.promoUrl = jsonObj.getString(JsonKey.promoUrl.toString());
        userPurchaseList.largePosterUrl = jsonObj.getString(JsonKey.largePosterUrl.toString());
        userPurchaseList.mpaaRating = jsonObj.getString(JsonKey.mpaaRating.toString());
        userPurchaseList.userRating = jsonObj.getString(JsonKey.userRating.toString());
        userPurchaseList.runningTime = jsonObj.getString(JsonKey.runningTime.toString());
        userPurchaseList.actor = jsonObj.getString(JsonKey.actor.toString());
        userPurchaseList.director = jsonObj.getString(JsonKey.director.toString());
        userPurchaseList.genre = jsonObj.getString(JsonKey.genre.toString());
        userPurchaseList.synopsis = jsonObj.getString(JsonKey.synopsis.toString());
        userPurchaseList.dueDate = jsonObj.getString(JsonKey.dueDate.toString());
        userPurchaseList.rentDays = jsonObj.getInt(JsonKey.rentDays.toString());
        userPurchaseList.videoAttrTypeCode = jsonObj.getString(JsonKey.videoAttrTypeCode.toString());
        userPurchaseList.availability = jsonObj.getString(JsonKey.availability.toString());
        userPurchaseList.hdmiYn = jsonObj.getString(JsonKey.hdmiYn.toString());
        userPurchaseList.wfdYn = jsonObj.getString(JsonKey.wfdYn.toString());
        userPurchaseList.archiveYn = jsonObj.getString(JsonKey.archiveYn.toString());
        
        try {
        	userPurchaseList.audioLanguage = jsonObj.getString(JsonKey.audioLanguage.toString());
		} catch (Exception e) {
			userPurchaseList.audioLanguage = null;
		}        
        
        if(AppState.logLevel == 1){
            MediaHubUtils.logInfo("MediaHubParser", "myMediaList : orderId:" + userPurchaseList.orderId + ", orderIdItem:" + userPurchaseList.orderItemId + ", license:" + userPurchaseList.license + ", pricingTypeCode:" + userPurchaseList.pricingTypeCode + ", productId:" + userPurchaseList.productId + ", saffronItemId:" + userPurchaseList.saffronItemId + ", saffronUserLicenseId:" + userPurchaseList.saffronUserLicenseId + ", productTitle:" + userPurchaseList.productTitle + ", productTypeCode:" + userPurchaseList.productTypeCode + ", episodeTitle:" + userPurchaseList.episodeTitle + ", parentProductTitle:" + userPurchaseList.parentProductTitle + ", seasonEpisodeNo:" + userPurchaseList.seasonEpisodeNo + ", lastEpisodeYn:" + userPurchaseList.lastEpisodeYn + ", releaseDate:" + userPurchaseList.releaseDate + ", purchaseDate:" + userPurchaseList.purchaseDate + ", purchaseDateGMT:" + userPurchaseList.purchaseDateGmt + ", mpaaRating:" + userPurchaseList.mpaaRating + ", userRating:" + userPurchaseList.userRating + ", runningTime:" + userPurchaseList.runningTime + ", actor:" + userPurchaseList.actor + ", director:" + userPurchaseList.director + ", genre:" + userPurchaseList.genre + ", synopsis:" + userPurchaseList.synopsis + ", dueDate:" + userPurchaseList.dueDate + ", rentDays:" + userPurchaseList.rentDays + ", vidoeAttrTypeCode:" + userPurchaseList.videoAttrTypeCode + ", availability:" + userPurchaseList.availability + ", hdmiYn:" + userPurchaseList.hdmiYn + ", archiveYn:" + userPurchaseList.archiveYn);
        }
        
        // Pricing and format lists are required and parsed with logging on; the itemObj variable
        // leaves jsonObj intact for the caption block after them.
        JSONArray jsonArray = new JSONArray(jsonObj.getString(JsonKey.pricingTypeList.toString()));
        
    	for(int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject itemObj = jsonArray.getJSONObject(i);
            userPurchaseList.pricingTypeList.add(parsePricingType(itemObj, false)); 
        }

    	jsonArray = new JSONArray(jsonObj.getString(JsonKey.formatList.toString()));
    	
    	for(int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject itemObj = jsonArray.getJSONObject(i);                 
            userPurchaseList.formatList.add(parseFormatList(itemObj, false)); 
        }
    	
    	userPurchaseList.captionLanguages = new String("");
    	
    	try {
    		// Same caption join as parseContent: blank names are skipped, and any failure nulls
    		// captionLanguageList while captionLanguages keeps what was joined so far.
    		jsonArray = new JSONArray(jsonObj.getString(JsonKey.captionLanguageList.toString()));
        	
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject itemObj = jsonArray.getJSONObject(i);                 
                userPurchaseList.captionLanguageList.add(parseCaptionLanguage(itemObj, false));
                
                //리스트 조합
                String captionList = userPurchaseList.captionLanguageList.get(i).captionLanguage;

            	if (captionList != null && !captionList.equals("")) {
            		if (userPurchaseList.captionLanguages.equals("")) {
            			userPurchaseList.captionLanguages = captionList;
            		}
            		else {
            			userPurchaseList.captionLanguages += "," + captionList;
            		}	
            	}                
                
            }
		} catch (Exception e) {
			userPurchaseList.captionLanguageList = null;
		}
        
        return userPurchaseList;  
    }   
    
    /**
     * Builds the product block of parseUserPurchaseProductInfo. purchasePrice is read with getInt
     * here, and purchaseDate is kept both raw and converted to local time. jsonObj is reassigned
     * in the format loop, so the fields above must be read first.
     */
    private static UserPurchaseProduct parseUserPurchaseProduct(JSONObject jsonObj) throws JSONException{
        UserPurchaseProduct purchaseProduct = new UserPurchaseProduct();
        
        purchaseProduct.productId = jsonObj.getInt(JsonKey.productId.toString());
        purchaseProduct.productTitle = jsonObj.getString(JsonKey.productTitle.toString());
        purchaseProduct.episodeTitle = jsonObj.getString(JsonKey.episodeTitle.toString());
        purchaseProduct.releaseDate = jsonObj.getString(JsonKey.releaseDate.toString());
        purchaseProduct.filmCompany = jsonObj.getString(JsonKey.filmCompany.toString());
        purchaseProduct.actor = jsonObj.getString(JsonKey.actor.toString());
        purchaseProduct.director = jsonObj.getString(JsonKey.director.toString());
        purchaseProduct.genre = jsonObj.getString(JsonKey.genre.toString());
        purchaseProduct.mpaaRating = jsonObj.getString(JsonKey.mpaaRating.toString());
        purchaseProduct.userRating = jsonObj.getInt(JsonKey.userRating.toString());
        purchaseProduct.productType = jsonObj.getString(JsonKey.productType.toString());
        purchaseProduct.runningTime = jsonObj.getString(JsonKey.runningTime.toString());
        purchaseProduct.availability = jsonObj.getString(JsonKey.availability.toString());
        purchaseProduct.hdmiYn = jsonObj.getString(JsonKey.hdmiYn.toString());
        purchaseProduct.wfdYn = jsonObj.getString(JsonKey.wfdYn.toString());        
        purchaseProduct.synopsis = jsonObj.getString(JsonKey.synopsis.toString());
        purchaseProduct.thumbnailUrl = jsonObj.getString(JsonKey.thumbnailUrl.toString());
        purchaseProduct.promoUrl = jsonObj.getString(JsonKey.promoUrl.toString());
        purchaseProduct.largePosterUrl = jsonObj.getString(JsonKey.largePosterUrl.toString());
        purchaseProduct.purchaseDateGmt = jsonObj.getString(JsonKey.purchaseDate.toString());
        purchaseProduct.purchaseDate = MediaHubUtils.convertToLocalTime(jsonObj.getString(JsonKey.purchaseDate.toString())); 
        purchaseProduct.purchasePrice = jsonObj.getInt(JsonKey.purchasePrice.toString());
                
        if(AppState.logLevel == 1){            
            MediaHubUtils.logInfo("MediaHubParser", "userPurchaseProduct : productId:" + purchaseProduct.productId + ", productTitle:" + purchaseProduct.productTitle + ", episodeTitle:" + purchaseProduct.episodeTitle  + ", releaseDate:" + purchaseProduct.releaseDate + ", studio:" + purchaseProduct.filmCompany + ", actor:" + purchaseProduct.actor  + ", director:" + purchaseProduct.director + ", genre:" + purchaseProduct.genre  + ", mpaaRating:" + purchaseProduct.mpaaRating  + ", userRating:" + purchaseProduct.userRating  + ", productType:" + purchaseProduct.productType  + ", runningTime:" + purchaseProduct.runningTime + ", availability:" + purchaseProduct.availability  + ", hdmiYn:" + purchaseProduct.hdmiYn + ", synopsis:" + purchaseProduct.synopsis + ", purchaseDate:" + purchaseProduct.purchaseDate + ", purchaseDateGMT:" + purchaseProduct.purchaseDateGmt + ", purchasePrice:" + purchaseProduct.purchasePrice);
        }
        
        JSONArray jsonArray = new JSONArray(jsonObj.getString(JsonKey.formatList.toString()));
    	
    	for(int i = 0; i < jsonArray.length(); i++)
        {
            jsonObj = jsonArray.getJSONObject(i);                 
            purchaseProduct.formatList.add(parseFormatList(jsonObj, false)); 
        }                      
        
        return purchaseProduct;
    }
    
    /**
     * Parses a page of owned items into a SectionGroup, one parseMyMediaItem result per list
     * element; counters are copied as sent.
     */
    public static SectionGroup parseMyMedia(String result) throws JSONException{
        SectionGroup userPurchaseList = new SectionGroup();
        JSONObject jsonObj = new JSONObject(result);
        
        userPurchaseList.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());        
        userPurchaseList.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());
        
        if(userPurchaseList.resultCode == 0 ) {
        	userPurchaseList.totalCount = jsonObj.getInt(JsonKey.totalCount.toString());
        	userPurchaseList.startNum = jsonObj.getInt(JsonKey.startNum.toString());
        	userPurchaseList.endNum = jsonObj.getInt(JsonKey.endNum.toString());
        	
            if(AppState.logLevel == 1){
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserMymedia[START]***********************");                
                MediaHubUtils.logInfo("MediaHubParser", "myMedia : resultCode:" + userPurchaseList.resultCode + ", clientMessage:" + userPurchaseList.clientMessage + ", totalCount:" + userPurchaseList.totalCount + ", startNum:" + userPurchaseList.startNum + ", endNum:" + userPurchaseList.endNum);
            }
           
            JSONArray jsonArray = jsonObj.getJSONArray(JsonKey.list.toString());
        	
        	for(int i = 0; i < jsonArray.length(); i++)
        	{
                jsonObj = jsonArray.getJSONObject(i);                 
                userPurchaseList.myMediaList.add(parseMyMediaItem(jsonObj));
        	}
            
            if(AppState.logLevel == 1){
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserMymedia[End]***********************");
            }
            
            if(AppState.logLevel == 2){           
                logChunked(result , "parserMymedia");
            }                  
        }
        else{
            logChunked(result , "parserMymedia");
        }
             
        return userPurchaseList; 
    }
    
    /**
     * Builds one registered device entry; every key is required, and regDate is stored only as its
     * local-time conversion.
     */
    private static FlagInfo parseDeviceInfo(JSONObject jsonObj) throws JSONException{        
        FlagInfo deviceInfo = new FlagInfo();
        
        deviceInfo.deviceNickname = jsonObj.getString(JsonKey.deviceNickname.toString());
        deviceInfo.deviceId = jsonObj.getString(JsonKey.deviceId.toString());
        deviceInfo.deviceUid = jsonObj.getString(JsonKey.deviceUid.toString());
        deviceInfo.deviceStatus = jsonObj.getString(JsonKey.deviceStatus.toString());
        deviceInfo.deviceTypeCode = jsonObj.getString(JsonKey.deviceTypeCode.toString());
        deviceInfo.domainHardeningYn = jsonObj.getString(JsonKey.domainHardeningYn.toString());
        deviceInfo.regDate = MediaHubUtils.convertToLocalTime(jsonObj.getString(JsonKey.regDate.toString()));
        deviceInfo.myDeviceFlag = jsonObj.getString(JsonKey.myDeviceFlag.toString());
        
        return deviceInfo;
    }
    
    /**
     * Parses the detail of one purchase: order, license, price and payment fields, then the nested
     * product. The top-level fields are logged before product is parsed, so a missing product
     * still leaves the header line at level 1 but then throws.
     */
    public static ExtendedProduct parseUserPurchaseProductInfo(String result) throws JSONException
    {     
    	ExtendedProduct userPurchaseProduct = new ExtendedProduct();        
        JSONObject jsonObj = new JSONObject(result);

        userPurchaseProduct.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        userPurchaseProduct.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());
        
        if(userPurchaseProduct.resultCode == 0 ) {  
        	userPurchaseProduct.orderId = jsonObj.getLong(JsonKey.orderId.toString());
        	userPurchaseProduct.orderItemId = jsonObj.getLong(JsonKey.orderItemId.toString());
        	userPurchaseProduct.orderStatus = jsonObj.getString(JsonKey.orderStatus.toString());
        	userPurchaseProduct.license = jsonObj.getInt(JsonKey.license.toString());
        	userPurchaseProduct.pricingTypeCode = jsonObj.getString(JsonKey.pricingTypeCode.toString());
        	userPurchaseProduct.pricingTypeDescription = jsonObj.getString(JsonKey.pricingTypeDescription.toString());
        	userPurchaseProduct.netPrice = jsonObj.getDouble(JsonKey.netPrice.toString());
        	userPurchaseProduct.taxPrice = jsonObj.getDouble(JsonKey.taxPrice.toString());
        	userPurchaseProduct.grossPrice = jsonObj.getDouble(JsonKey.grossPrice.toString());
        	userPurchaseProduct.costAmount = jsonObj.getDouble(JsonKey.costAmount.toString());
        	userPurchaseProduct.additionalCostSeq = jsonObj.getDouble(JsonKey.additionalCostSeq.toString());
        	userPurchaseProduct.dueDate = jsonObj.getString(JsonKey.dueDate.toString());
        	userPurchaseProduct.paymentMethod = jsonObj.getString(JsonKey.paymentMethod.toString());
        	userPurchaseProduct.rentDays = jsonObj.getInt(JsonKey.rentDays.toString());
        	userPurchaseProduct.cardNumber = jsonObj.getString(JsonKey.cardNumber.toString());

            if(AppState.logLevel == 1){
                ContentFormatter mPrint = new ContentFormatter();
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserUserPurchaseProductInfo[START]***********************");                
                MediaHubUtils.logInfo("MediaHubParser", "userPurchaseProductInfo : orderId:" + userPurchaseProduct.orderId + ", orderIdItem:" + userPurchaseProduct.orderItemId + ", orderId:" + userPurchaseProduct.orderId + ", orderItemId:" + userPurchaseProduct.orderItemId + ", orderStatus:" + userPurchaseProduct.orderStatus + ", license:" + userPurchaseProduct.license + ", pricingTypeCode:" + userPurchaseProduct.pricingTypeCode + ", pricingTypeDescription:" + userPurchaseProduct.pricingTypeDescription + ", netPrice:" + userPurchaseProduct.netPrice + ", taxPrice:" + userPurchaseProduct.taxPrice + ", grossPrice:" + userPurchaseProduct.grossPrice + "costAmount:" + userPurchaseProduct.costAmount + ", additionalCostSeq:" + userPurchaseProduct.additionalCostSeq + ", dueDate:" + userPurchaseProduct.dueDate + ", paymentMethod:" + userPurchaseProduct.paymentMethod + ", rentDays:" + userPurchaseProduct.rentDays + ", c***N*****:" + mPrint.mask(userPurchaseProduct.cardNumber));
            }
            
        	userPurchaseProduct.product = parseUserPurchaseProduct(jsonObj.getJSONObject(JsonKey.product.toString())); 
          	
            if(AppState.logLevel == 1){            
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserUserPurchaseProductInfo[End]***********************");  
            }
            
            if(AppState.logLevel == 2){           
                logChunked(result , "parserUserPurchaseProductInfo");
            }
        }
        else {
            logChunked(result , "parserUserPurchaseProductInfo");
        }        
        
        return userPurchaseProduct; 
    }
    
    /**
     * Parses the registered device list with deletePeriod and lastRemovalDate. list is read
     * through getString and new JSONArray, so array text is accepted too. Nickname, id and uid are
     * printed only through ContentFormatter.mask.
     */
    public static UserDeviceInfo parseUserDeviceInfo(String result) throws JSONException{
        UserDeviceInfo userDevice = new UserDeviceInfo();        
        JSONObject jsonObj = new JSONObject(result);

        userDevice.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        userDevice.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());
        
        if(userDevice.resultCode == 0 ) {
        	userDevice.deletePeriod = jsonObj.getInt(JsonKey.deletePeriod.toString());
        	// lastRemovalDate is converted to local time and the raw value is not kept.
        	userDevice.lastRemovalDate = MediaHubUtils.convertToLocalTime(jsonObj.getString(JsonKey.lastRemovalDate.toString()));
        	userDevice.totalCount = jsonObj.getInt(JsonKey.totalCount.toString());
        	userDevice.startNum = jsonObj.getInt(JsonKey.startNum.toString());
        	userDevice.endNum = jsonObj.getInt(JsonKey.endNum.toString());
        	
        	JSONArray jsonArray = new JSONArray(jsonObj.getString(JsonKey.list.toString()));
        	
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                jsonObj = jsonArray.getJSONObject(i);                 
                userDevice.deviceList.add(parseDeviceInfo(jsonObj)); 
            }
        	
            if(AppState.logLevel == 1){
                ContentFormatter mPrint = new ContentFormatter(); 
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserUserDeviceInfo[START]***********************");                
                MediaHubUtils.logInfo("MediaHubParser", "resultCode : " + userDevice.resultCode);
                MediaHubUtils.logInfo("MediaHubParser", "clientMessage : " + userDevice.clientMessage);
                MediaHubUtils.logInfo("MediaHubParser", "deletePeriod : " + userDevice.deletePeriod);
                MediaHubUtils.logInfo("MediaHubParser", "lastRemovalDate : " + userDevice.lastRemovalDate);
                MediaHubUtils.logInfo("MediaHubParser", "totalCount : " + userDevice.totalCount);
                MediaHubUtils.logInfo("MediaHubParser", "startNum : " + userDevice.startNum);
                MediaHubUtils.logInfo("MediaHubParser", "endNum : " + userDevice.endNum);
                
            	for (int i = 0; i < userDevice.deviceList.size(); i++) {
        			FlagInfo tmpUserDeviceInfo = userDevice.deviceList.get(i);         			
        	        MediaHubUtils.logInfo("MediaHubParser", "d*****N***n*** : " + mPrint.mask("DEVICENICKNAME:" + tmpUserDeviceInfo.deviceNickname));
        	        MediaHubUtils.logInfo("MediaHubParser", "d*****Id : " + mPrint.mask("DEVICEID:" + tmpUserDeviceInfo.deviceId));
        	        MediaHubUtils.logInfo("MediaHubParser", "d*****Uid : " + mPrint.mask(tmpUserDeviceInfo.deviceUid));
        	        MediaHubUtils.logInfo("MediaHubParser", "deviceStatus : " + tmpUserDeviceInfo.deviceStatus);
        	        MediaHubUtils.logInfo("MediaHubParser", "deviceTypeCode : " + tmpUserDeviceInfo.deviceTypeCode);
        	        MediaHubUtils.logInfo("MediaHubParser", "domainHardeningYn : " + tmpUserDeviceInfo.domainHardeningYn);
        	        MediaHubUtils.logInfo("MediaHubParser", "regDate : " + tmpUserDeviceInfo.regDate);
            	}
            	
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserUserDeviceInfo[End]***********************");
            }
            
            if(AppState.logLevel == 2){           
                logChunked(result , "parserUserDeviceInfo");
            }                
        }
        else{
            logChunked(result , "parserUserDeviceInfo");
        }       
        
        return userDevice; 
    }
    
    /**
     * Builds one entry of the devices listed for removal; all four keys are required. The service
     * and account ids are logged only through ContentFormatter.mask, while oldUserId is logged as
     * read.
     */
    private static ClipInfo parseBeDeletedDevice(JSONObject jsonObj) throws JSONException{
    	ClipInfo beDeletedDevice = new ClipInfo();
        
    	beDeletedDevice.oldUserId = jsonObj.getString(JsonKey.oldUserId.toString());
    	beDeletedDevice.deviceLeaveDomainUrl = jsonObj.getString(JsonKey.deviceLeaveDomainUrl.toString());
    	
    	beDeletedDevice.oldServiceId = jsonObj.getString(JsonKey.oldServiceId.toString());
    	beDeletedDevice.oldAccountId = jsonObj.getString(JsonKey.oldAccountId.toString());
    	
        if(AppState.logLevel == 1){
            ContentFormatter mPrint = new ContentFormatter();
            MediaHubUtils.logInfo("MediaHubParser", "beDeletedDevices : oldUserId:" + beDeletedDevice.oldUserId + ", oldS******Id:" + mPrint.mask(beDeletedDevice.oldServiceId) + ", oldA******Id:" + mPrint.mask(beDeletedDevice.oldAccountId));
        }

        return beDeletedDevice;
    }

    /**
     * Reads only resultCode and clientMessage, for responses with no payload. The raw text is
     * logged first at any level.
     */
    public static IdLabel parseResultCode(String result) throws JSONException
    {
      
        logChunked(result , "parserResultCodeClientMessage");
    	
    	IdLabel resultCodeMessage = new IdLabel();
        JSONObject jsonObj = new JSONObject(result);

        resultCodeMessage.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        resultCodeMessage.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());        
        
        return resultCodeMessage;
    }

    /**
     * Reads the saved playback position on success; the raw text is logged first at any level. On
     * a nonzero resultCode lastPlayPosition keeps the holder's default.
     */
    public static TimedIdRecord parseLastPlayPosition(String result) throws JSONException{ 
    	logChunked(result , "parsermLastPlayPosition");    	
    	TimedIdRecord lastPlayPosition = new TimedIdRecord();
        
        JSONObject jsonObj = new JSONObject(result);
        
        lastPlayPosition.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        lastPlayPosition.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString());
        
        if(lastPlayPosition.resultCode == 0 ) {  
        	lastPlayPosition.lastPlayPosition = jsonObj.getLong(JsonKey.lastPlayPosition.toString());
        }
        
        return lastPlayPosition;
    }
    
    /**
     * Parses a device removal result whose payload is the updated hdSupportDevices array, parsed
     * with parseDevice. The array is required on success.
     */
    public static RemoveDeviceResult parseRemoveDevice(String result) throws JSONException{
        RemoveDeviceResult removeDevice = new RemoveDeviceResult();
        JSONObject jsonObj = new JSONObject(result);
      
        removeDevice.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        removeDevice.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString()); 
        
    	if(removeDevice.resultCode == 0 ) {  
    		JSONArray jsonArray = jsonObj.getJSONArray(JsonKey.hdSupportDevices.toString());
        	
        	for(int i = 0; i < jsonArray.length(); i++)
            {
                jsonObj = jsonArray.getJSONObject(i);                 
                removeDevice.hdSupportDevices.add(parseDevice(jsonObj)); 
            }
        	
            if(AppState.logLevel == 1){
                ContentFormatter mPrint = new ContentFormatter(); 
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserRemoveDevice[START]***********************");                
                MediaHubUtils.logInfo("MediaHubParser", "mResultCode : " + removeDevice.resultCode);
                MediaHubUtils.logInfo("MediaHubParser", "mClientMessage : " + removeDevice.clientMessage);
                
        		for (int i = 0; i < removeDevice.hdSupportDevices.size(); i++) {
        			KeyValue tmpDeviceInfo = removeDevice.hdSupportDevices.get(i);         			
        	        MediaHubUtils.logInfo("MediaHubParser", "d*****N***n*** : " + mPrint.mask("DEVICENICKNAME:" + tmpDeviceInfo.deviceNickname));
        	        MediaHubUtils.logInfo("MediaHubParser", "d*****Id : " + mPrint.mask("DEVICEID:" + tmpDeviceInfo.deviceId));
        		}
        		
                MediaHubUtils.logInfo("MediaHubParser", "***********************parserRemoveDevice[End]***********************");
            }
            
            if(AppState.logLevel == 2){           
                logChunked(result , "parserRemoveDevice");
            }                
    	}
    	else{
            logChunked(result , "parserRemoveDevice");
    	}
        
        return removeDevice; 
    }    
    
    /**
     * Parses the domain registration check. Besides 0, the codes 4002, 1051 and 4005 are also
     * treated as carrying serviceId, accountId, deviceJoinDomainUrl and the beDeletedDevices list;
     * any other code only dumps the raw text.
     */
    public static StatsGroup parseDeviceDomainHardening(String result) throws JSONException{
        StatsGroup deviceDomainHardeningInfo = new StatsGroup();
        JSONObject jsonObj = new JSONObject(result);
        
        deviceDomainHardeningInfo.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        deviceDomainHardeningInfo.clientMessage = jsonObj.getString(JsonKey.clientMessage.toString()); 
        

        if(deviceDomainHardeningInfo.resultCode == 0 || 
        	deviceDomainHardeningInfo.resultCode == 4002 || 
        	deviceDomainHardeningInfo.resultCode == 1051 ||
        	deviceDomainHardeningInfo.resultCode == 4005) {
            // Any failure in the payload sets all four payload fields to null, including a
            // beDeletedDevices list that was partly filled, and skips the level 2 dump, so callers
            // must null-check each one.
            try {            	
            	deviceDomainHardeningInfo.serviceId = jsonObj.getString(JsonKey.serviceId.toString());
            	deviceDomainHardeningInfo.accountId = jsonObj.getString(JsonKey.accountId.toString());
            	deviceDomainHardeningInfo.deviceJoinDomainUrl = jsonObj.getString(JsonKey.deviceJoinDomainUrl.toString());            	
            	
            	if(AppState.logLevel == 1){                              
                    MediaHubUtils.logInfo("MediaHubParser", "***********************parserDeviceDomainHardening[START]***********************");        
                    ContentFormatter mPrint = new ContentFormatter();
                    MediaHubUtils.logInfo("MediaHubParser", "deviceDomainHardening : resultCode:" + deviceDomainHardeningInfo.resultCode + ", clientMessage:" + deviceDomainHardeningInfo.clientMessage+ ", s******Id:" + mPrint.mask(deviceDomainHardeningInfo.serviceId) + ", a******Id:" + mPrint.mask(deviceDomainHardeningInfo.accountId));
            	}    
            	
            	JSONArray jsonArray = new JSONArray(jsonObj.getString(JsonKey.beDeletedDevices.toString()));
            	
            	for(int i = 0; i < jsonArray.length(); i++)
                {
            		// jsonObj is reassigned to each device entry, so the three top-level strings
            		// are read before this loop.
            		jsonObj = jsonArray.getJSONObject(i);                 
                	deviceDomainHardeningInfo.beDeletedDevices.add(parseBeDeletedDevice(jsonObj)); 
                }
            	
            	if(AppState.logLevel == 1){
                    MediaHubUtils.logInfo("MediaHubParser", "***********************parserDeviceDomainHardening[End]***********************");                
            	} 
            	
            	if(AppState.logLevel == 2){           
                    logChunked(result , "parserDeviceDomainHardening");
                }            	                
    		} catch (Exception e) {
    			deviceDomainHardeningInfo.serviceId = null;
    			deviceDomainHardeningInfo.accountId = null;
    			deviceDomainHardeningInfo.deviceJoinDomainUrl = null;
    			deviceDomainHardeningInfo.beDeletedDevices = null;
    		}        
        }
        else{
            logChunked(result , "parserDeviceDomainHardening");
        }       
        
        return deviceDomainHardeningInfo; 
    }    
    
    /**
     * Parses a token response, which has no resultCode. Success or failure is decided by whether
     * the four token keys can all be read; if any of them fails, all four are reset, with
     * expiresIn set to -1, and the three error keys are read instead. If those error keys are
     * missing too, the JSONException from the catch block reaches the caller.
     */
    public static AccessTokenInfo parseAccessToken(String result) throws JSONException{
        AccessTokenInfo tokenInfo = new AccessTokenInfo();
        
        JSONObject jsonObj = new JSONObject(result);
        
        // The error fields start null so that a successful parse leaves them null and callers can
        // test error for null.
        tokenInfo.error = null; //initialize
        tokenInfo.errorCode = null;
        tokenInfo.errorDescription = null;
        
        try {
        	tokenInfo.expiresIn = jsonObj.getInt(JsonKey.expires_in.toString());
        	tokenInfo.tokenType = jsonObj.getString(JsonKey.token_type.toString());     
        	tokenInfo.refreshToken = jsonObj.getString(JsonKey.refresh_token.toString());
        	tokenInfo.accessToken = jsonObj.getString(JsonKey.access_token.toString());
        	
		} catch (Exception e) {
			// -1 marks "no token" for callers; tokenType, refreshToken and accessToken are reset
			// even if some of them were read before the failure.
			tokenInfo.expiresIn = -1;
			tokenInfo.tokenType = null;     
			tokenInfo.refreshToken = null;
			tokenInfo.accessToken = null;
			
	  		tokenInfo.error = jsonObj.getString(JsonKey.error.toString());
	  		tokenInfo.errorCode = jsonObj.getString(JsonKey.error_code.toString());
	  		tokenInfo.errorDescription = jsonObj.getString(JsonKey.error_description.toString());		
		}        
        
        return tokenInfo;
    }    
    
    /**
     * Reads state and period, the two keys that buildPurchaseLockStateJson writes, with no
     * resultCode check. The raw text is logged first at any level, and period is read as a long.
     */
    public static CounterState parseApplicationInfo(String result) throws JSONException{ 
    	logChunked(result , "parserApplicationInfo");
        CounterState applicationInfoResult = new CounterState();        
        JSONObject jsonObj = new JSONObject(result);
        
        applicationInfoResult.state = jsonObj.getInt(JsonKey.state.toString());
        applicationInfoResult.period = jsonObj.getLong(JsonKey.period.toString());
        
        return applicationInfoResult;
    }
    
    /**
     * Reads resultCode and, on 0, the server time converted to local time; clientMessage is not
     * read, so the response need not carry it. The raw text is logged first at any level.
     */
    public static CheckTimeResult parseCheckTime(String result) throws JSONException{ 
    	logChunked(result , "parserCheckTime");
    	CheckTimeResult checkTimeResult = new CheckTimeResult();        
        JSONObject jsonObj = new JSONObject(result);
        
        checkTimeResult.resultCode = jsonObj.getInt(JsonKey.resultCode.toString());
        
        if(checkTimeResult.resultCode == 0 ) {  
    		checkTimeResult.currentTime = MediaHubUtils.convertToLocalTime(jsonObj.getString(JsonKey.currentTime.toString()));    		
        }
        
        return checkTimeResult;
    } 
}
