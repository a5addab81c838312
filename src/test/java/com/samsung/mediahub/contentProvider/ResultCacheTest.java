/*
 * Checks the hand-off of a parser's result by request id. ResultCache holds the object while a
 * RequestMessage carrying the id travels in a broadcast Intent, and the receiver takes the object
 * back with removeObject. Also checks that clear drops entries while put and remove keep working.
 */
package com.samsung.mediahub.contentProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultCacheTest {

    @Test
    public void aResultIsTakenOnceThroughTheBroadcastRequestMessage() {
        RequestMessage sent = new RequestMessage();
        sent.requestId = 42L;
        sent.requestType = 6;
        sent.extras = new Bundle();
        sent.extras.putString("start_num", "1");

        // The service side stores the parser's result and broadcasts the message.
        Object result = new Object();
        ResultCache.putObject(sent.requestId, result);
        Intent broadcast = new Intent("com.samsung.mediahub.contentProvider.RESPONSE");
        broadcast.putExtra("req_message", sent);

        // Writing the Intent to a Parcel and reading it back runs RequestMessage through its
        // Parcelable code, as a delivered broadcast would.
        Parcel parcel = Parcel.obtain();
        broadcast.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without this class loader, unparceling the extras could not find RequestMessage.
        received.setExtrasClassLoader(RequestMessage.class.getClassLoader());
        RequestMessage message = received.getParcelableExtra("req_message");

        assertEquals(6, message.requestType);
        assertEquals("1", message.extras.getString("start_num"));
        // The cache returns the same instance the service side stored; the second remove gives
        // null, so each result can be taken only once.
        assertSame(result, ResultCache.removeObject(message.requestId));
        assertNull(ResultCache.removeObject(message.requestId));
    }

    @Test
    public void clearDropsEntriesAndTheCacheStaysUsable() {
        ResultCache.putObject(7L, "x");
        ResultCache.clear();
        assertNull(ResultCache.removeObject(7L));
        ResultCache.putObject(7L, "y");
        assertEquals("y", ResultCache.removeObject(7L));
    }
}
