package com.samsung.mediahub.drm;

import android.drm.DrmInfoRequest;

// DrmInfoRequest used for PlayReady rights and domain requests
public class PlayReadyDrmRequest extends DrmInfoRequest {
	/**
	 * Adds nothing; passes type and MIME type straight to DrmInfoRequest.
	 */
	public PlayReadyDrmRequest(int requestType, String mimeType) {
		super(requestType, mimeType);
	}
}
