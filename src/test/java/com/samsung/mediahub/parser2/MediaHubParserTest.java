/*
 * Feeds hand-written store replies, as JSON strings, straight to MediaHubParser's static parse
 * methods, and each test then checks fields of the CommonStructure object that comes back. The
 * tests share only the CONTENT item and run under Robolectric's test runner.
 */
package com.samsung.mediahub.parser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.samsung.mediahub.common.CommonStructure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules by which the store's replies become the app's data. */
@RunWith(RobolectricTestRunner.class)
public class MediaHubParserTest {

    /**
     * One complete list item with every key a content entry carries; its formatList holds a single
     * SD format whose fileSize 4096 the first test reads back as a long.
     */
    private static final String CONTENT = "{\"productId\":7,\"productTitle\":\"T\",\"episodeTitle\":\"\",\"titleDuplicateYn\":\"N\","
            + "\"parentProductId\":0,\"parentProductTitle\":\"\",\"filmCompany\":\"\",\"thumbnailUrl\":\"u\",\"promoUrl\":\"\","
            + "\"largePosterUrl\":\"\",\"landscapeImageUrl\":\"\",\"landscapeImageUrl2\":\"\",\"trailerUrl\":\"\",\"releaseDate\":\"20110101\","
            + "\"synopsis\":\"\",\"mpaaRating\":\"PG\",\"userRating\":3,\"runningTime\":\"90\",\"actor\":\"\",\"director\":\"\",\"genre\":\"\","
            + "\"productType\":\"01\",\"seasonEpisodeNo\":0,\"lastEpisodeYn\":\"N\",\"leafProductFg\":\"Y\",\"availability\":\"000\","
            + "\"hdmiYn\":\"Y\",\"wfdYn\":\"Y\",\"audioLanguage\":\"en\",\"focusedYn\":\"N\",\"favoriteYn\":\"N\",\"pricingTypeList\":[],"
            + "\"captionLanguageList\":[],\"formatList\":[{\"typeName\":\"SD\",\"typeCode\":\"02\",\"fileSize\":4096}]}";

    @Test
    public void aListWithoutWidgetCountersKeepsItsItemsAndNoWidgets() throws Exception {
        // widgetTotalCount is 2 here, but widgetStartNum, widgetEndNum and widgetList are absent,
        // so the assertions below expect the count to come back as 0 and widgetList as null even
        // though the reply named 2.
        CommonStructure.GroupedList list = MediaHubParser.parseStoreList(null,
                "{\"resultCode\":0,\"clientMessage\":\"\",\"listTitle\":\"L\",\"totalCount\":1,\"startNum\":1,\"endNum\":1,"
                        + "\"widgetTotalCount\":2,\"list\":[" + CONTENT + "]}", false, true);

        assertEquals(1, list.contentsList.size());
        assertEquals("T", list.contentsList.get(0).productTitle);
        assertEquals(4096L, list.contentsList.get(0).formatList.get(0).fileSize);
        // A partial set of counters counts as none.
        assertEquals(0, list.widgetTotalCount);
        assertNull(list.widgetList);
    }

    @Test
    public void aFailedListReadsOnlyItsCodeAndMessage() throws Exception {
        // A non-zero resultCode with no list key: the test expects the code and message back and
        // an empty contentsList rather than a null one.
        CommonStructure.GroupedList list = MediaHubParser.parseStoreList(null,
                "{\"resultCode\":9001,\"clientMessage\":\"none\"}", false, true);

        assertEquals(9001, list.resultCode);
        assertEquals("none", list.clientMessage);
        assertTrue(list.contentsList.isEmpty());
    }

    @Test
    public void theStartReplyDefaultsItsOptionalFields() throws Exception {
        // The reply has no 3DSupportYn and no smartPopup key, so the assertions below check their
        // defaults, "N" and null; currentTime has 14 digits, the length of a yyyyMMddHHmmss stamp.
        CommonStructure.ExtendedDetail start = MediaHubParser.parseRegionsStoreUrl("{\"resultCode\":0,\"clientMessage\":\"\","
                + "\"noticeMessage\":\"\",\"storeUrl\":\"http://s/store\",\"shopId\":\"1\",\"channelId\":\"1\",\"ratingLevel\":18,"
                + "\"ratingMark\":\"18\",\"ratingRequest\":\"N\",\"eulaVersion\":\"2\",\"clientVer\":1,\"forceUpgradeYn\":\"N\","
                + "\"downloadNetwork\":\"01\",\"domainSupportYn\":\"N\",\"currentTime\":\"20261215080000\","
                + "\"list\":[{\"languageCode\":\"en\"},{\"languageCode\":\"ko\"}]}");

        assertEquals("http://s/store", start.storeUrl);
        assertEquals("N", start.threeDSupportYn);
        assertNull(start.smartPopup);
        assertEquals(2, start.languageList.size());
        assertEquals(14, start.currentTime.length());
    }

    @Test
    public void aTokenErrorLeavesNoToken() throws Exception {
        // An error reply with no access_token and no expires_in: the test expects expiresIn to
        // default to -1 and accessToken to stay null, while error and error_code are carried over.
        CommonStructure.AccessTokenInfo token = MediaHubParser.parseAccessToken(
                "{\"error\":\"invalid_grant\",\"error_code\":\"AUT_1002\",\"error_description\":\"No code\"}");

        assertEquals(-1, token.expiresIn);
        assertNull(token.accessToken);
        assertEquals("invalid_grant", token.error);
        assertEquals("AUT_1002", token.errorCode);
    }
}
