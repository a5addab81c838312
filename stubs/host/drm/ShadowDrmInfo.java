/*
 * Part of the stand-in DRM framework (see ShadowDrmManagerClient): the maker's framework takes
 * its own info types (32 joins a domain, 33 leaves it), which the platform's class refuses.
 */
package drm;

import android.drm.DrmInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(DrmInfo.class)
public class ShadowDrmInfo {

    @RealObject
    private DrmInfo info;

    @Implementation
    protected boolean isValid() {
        return info.getMimeType() != null && !info.getMimeType().isEmpty() && info.getData() != null
                && info.getData().length > 0;
    }
}
