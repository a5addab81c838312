/*
 * Starts an external video player through an ACTION_VIEW intent for downloaded content or for
 * trailers. Before playing, a download is checked with MediaHubUtils.checkMuidOnContent unless the
 * caller skips the check. A failed check shows a remove-file popup and stops. The paused position
 * comes from DownloadDatabase and goes to the player as an extra. The details of the last accepted
 * content go into static fields, which the getters return later. If the content API reports domain
 * support "Y", user, app and device identifiers are added to the intent.
 */
package com.samsung.mediahub.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.download.DownloadInfo;
import com.samsung.mediahub.drm.DrmManager;

public class PlaybackLauncher {
	private static String title;
	private static long orderId;
	private static long deadline;
	private static int contentId;
	private static String contentType, contentGuid = null;
	
	/**
	 * Fetched once from DownloadDatabase.getInstance on first playback and reused by every later
	 * call.
	 */
	private static DownloadDatabase store = null;
	
	public static int getContentId(){
		return contentId;
	}
	
	/**
	 * Same as playContent except for FLAG_ACTIVITY_NEW_TASK. Android needs that flag when the
	 * context passed in is not an Activity.
	 */
	public static void playContentInNewTask(Context context, int cId, String cGuid, String cTitle, long cOrderId, long cDeadline, String cType, String contentUrl, boolean skipCheckMuid){
		if(!skipCheckMuid) {
			// Types 01 and 03 accept check results 0 or 1; types 02 and 04 accept only 0. Any
			// other type plays whatever the result. A rejected file returns here, before any
			// static field changes.
			int checkMuidOnContent = MediaHubUtils.checkMuidOnContent(context, contentUrl);
			
			if(cType.equals("01") || cType.equals("03")) {
				if(checkMuidOnContent != 0 && checkMuidOnContent != 1) {
					CommonDialog.showRemoveFilePopup(context, context.getText(R.string.cannot_play), contentUrl, new DownloadInfo(cId, cTitle, cGuid));
					return;
				}
			} else if(cType.equals("02") || cType.equals("04")) {
				if(checkMuidOnContent != 0) {
					CommonDialog.showRemoveFilePopup(context, context.getText(R.string.cannot_play), contentUrl, new DownloadInfo(cId, cTitle, cGuid));
					return;
				}
			}
		}

		if(store == null) store = DownloadDatabase.getInstance(context);
		// Read before the static fields change, so it uses the id and guid of the new content.
		long pausedPosition = store.getPausedPosition(cId, cGuid);
		
		contentId = cId; 
		title = cTitle; 
		orderId = cOrderId; 
		deadline = cDeadline;
		contentType = cType; 
		contentGuid = cGuid; 
		
		// A nonzero license state marks the DRM manager ready. A zero state leaves its current
		// readiness as it is.
		if(store.getLicenseState(cId, cGuid) != 0) {
			DrmManager.setReady(true);
		}
		
		try {
			Intent mediaPlayerIntent = new Intent(Intent.ACTION_VIEW);
			mediaPlayerIntent.putExtra("url", contentUrl);
			mediaPlayerIntent.putExtra("title_of_movie", cTitle);
			mediaPlayerIntent.putExtra("paused_position", pausedPosition);
			
			MediaHubUtils.logInfo("MediaHubAPP", "playContent - pausedPosition = " + pausedPosition);
			String domainSupportYn = Main.getContentApi(context).getDomainSupportYn();
			if( domainSupportYn != null && 
				domainSupportYn.equals("Y")) {
				mediaPlayerIntent.putExtra("user_guid", Main.getContentApi(context).getUserId());
				mediaPlayerIntent.putExtra("appId", "YOUR_APP_ID");
				mediaPlayerIntent.putExtra("deviceUid", Main.getContentApi(context).getDeviceId());
				// Zero-pads the order id to 11 digits, so 4521 becomes "00000004521".
				mediaPlayerIntent.putExtra("order_id", String.format("%011d", cOrderId));
			}

			mediaPlayerIntent.setDataAndType(Uri.parse(contentUrl), "video/*");
			mediaPlayerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mediaPlayerIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The caller's context must be able to start an activity without FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void playContent(Context context, int cId, String cGuid, String cTitle, long cOrderId, long cDeadline, String cType, String contentUrl, boolean skipCheckMuid){
		if(!skipCheckMuid) {
			int checkMuidOnContent = MediaHubUtils.checkMuidOnContent(context, contentUrl);
		
			if(cType.equals("01") || cType.equals("03")) {
				if(checkMuidOnContent != 0 && checkMuidOnContent != 1) {
					CommonDialog.showRemoveFilePopup(context, context.getText(R.string.cannot_play), contentUrl, new DownloadInfo(cId, cTitle, cGuid));
					return;
				}
			} else if(cType.equals("02") || cType.equals("04")) {
				if(checkMuidOnContent != 0) {
					CommonDialog.showRemoveFilePopup(context, context.getText(R.string.cannot_play), contentUrl, new DownloadInfo(cId, cTitle, cGuid));
					return;
				}
			}
		}

		if(store == null) store = DownloadDatabase.getInstance(context);
		long pausedPosition = store.getPausedPosition(cId, cGuid);
		
		contentId = cId; 
		title = cTitle; 
		orderId = cOrderId; 
		deadline = cDeadline;
		contentType = cType; 
		contentGuid = cGuid; 
		
		if(store.getLicenseState(cId, cGuid) != 0) {
			DrmManager.setReady(true);
		}
		
		try {
			Intent mediaPlayerIntent = new Intent(Intent.ACTION_VIEW);
			mediaPlayerIntent.putExtra("url", contentUrl);
			mediaPlayerIntent.putExtra("title_of_movie", cTitle);
			mediaPlayerIntent.putExtra("paused_position", pausedPosition);
			
			MediaHubUtils.logInfo("MediaHubAPP", "playContent - pausedPosition = " + pausedPosition);
			String domainSupportYn = Main.getContentApi(context).getDomainSupportYn();
			if( domainSupportYn != null && 
				domainSupportYn.equals("Y")) {
				mediaPlayerIntent.putExtra("user_guid", Main.getContentApi(context).getUserId());
				mediaPlayerIntent.putExtra("appId", "YOUR_APP_ID");
				mediaPlayerIntent.putExtra("deviceUid", Main.getContentApi(context).getDeviceId());
				mediaPlayerIntent.putExtra("order_id", String.format("%011d", cOrderId));
			}

			mediaPlayerIntent.setDataAndType(Uri.parse(contentUrl), "video/*");
			context.startActivity(mediaPlayerIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null or empty URL shows an error dialog and returns. Trailers skip the file check, the
	 * paused position and order_id, and they leave the static fields untouched.
	 */
	public static void playTrailer(Context context, String trailerUrl, String title) {
		if(trailerUrl == null || trailerUrl.equals("")) {
			CommonDialog.showSimpleMessage(context, context.getText(R.string.error), context.getText(R.string.cannot_access_and_retrieve_trailer).toString());
			return;
		}
		
		try {
			Intent mediaPlayerIntent = new Intent(Intent.ACTION_VIEW);

			mediaPlayerIntent.setDataAndType(Uri.parse(trailerUrl), "video/*");
			mediaPlayerIntent.putExtra("title_of_movie", title);
			
			String domainSupportYn = Main.getContentApi(context).getDomainSupportYn();
			if( domainSupportYn != null && 
					domainSupportYn.equals("Y")) {
					mediaPlayerIntent.putExtra("user_guid", Main.getContentApi(context).getUserId());
					mediaPlayerIntent.putExtra("appId", "YOUR_APP_ID");
					mediaPlayerIntent.putExtra("deviceUid", Main.getContentApi(context).getDeviceId());
				}
			
			context.startActivity(mediaPlayerIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public static String getTitle() { return title; }
	
	public static long getOrderId() { return orderId; }

	public static long getDeadline() { return deadline; }

	public static String getContentType() { return contentType; }

	public static String getContentGuid() { return contentGuid; }
	
	
}
