/*
 * Part of the stand-in DRM framework (see ShadowDrmManagerClient): the maker's framework takes
 * its own request types (31 queries the domain), which the platform's class refuses.
 */
package drm;

import android.drm.DrmInfoRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(DrmInfoRequest.class)
public class ShadowDrmInfoRequest {

    @RealObject
    private DrmInfoRequest request;

    @Implementation
    protected boolean isValid() {
        return request.getMimeType() != null && !request.getMimeType().isEmpty();
    }
}
