/*
 * Holds the user on a progress screen until the content provider and download services are both
 * connected, then fetches server data in two requests before closing with a result. onCreate
 * registers a receiver for the two READY broadcasts and the RESPONSE broadcast, and both onResume
 * and each READY call startReadyCheck, which sends the first request once both services report
 * connected. The first response checks the server clock against the device clock and either opens
 * the time warning screen or sends the second request; the second response sets up DRM and calls
 * finishWithResult. Errors show a dialog whose handler decides whether the activity closes. The
 * static checkReady methods let other screens decide whether this activity must be opened.
 */
package com.samsung.mediahub.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.download.DownloadHelper;
import com.samsung.mediahub.drm.DrmManager;
import com.samsung.mediahub.config.LayoutMetrics;
import com.samsung.mediahub.screen.SDCardUnmount;
import com.samsung.mediahub.screen.land.SDCardUnmountLand;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceReadyCheck  extends Activity {

	/**
	 * Id returned by sendRequest for the type 1 request; responses are matched against it, and it
	 * is replaced whenever that request is sent again.
	 */
	private long firstRequestId;
	/**
	 * Id of the type 2 request, which is sent only after the first response passes the clock
	 * check.
	 */
	private long secondRequestId;
	private ContentProviderHelper contentRequester;
	private java.lang.String noticeMessage;
	/**
	 * True between onPause and onResume; passed to ErrorNotifier.handleError with each failed
	 * response.
	 */
	private boolean paused;
	private LinearLayout progressLayout;
	/**
	 * Set once request 1 has gone out; while true, startReadyCheck no longer closes at once when
	 * server data is already loaded, leaving the close to the response path.
	 */
	private boolean requested = false;
			
	private BroadcastReceiver readyReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			int errorNotice = -1;
			CharSequence message = null;
			Handler handler = null;
			if (intent != null) {
				String action = intent.getAction();				
				if (action != null) {
					
					// Either service becoming ready runs the check again, because both must be
					// connected before request 1 is sent.
					if (action.equals("com.samsung.mediahub.contentProvider.READY")) {
						startReadyCheck();
					} else if (action.equals("com.samsung.mediahub.download.READY")) {
						startReadyCheck();
					} else if (action.equals("com.samsung.mediahub.contentProvider.RESPONSE")) {
						Bundle data = intent.getExtras();
						// Responses that arrive before startReadyCheck has created
						// contentRequester are ignored.
						if (data != null && contentRequester != null) {
	
							RequestMessage message2 = contentRequester.getRequestMessage(data);
							// A failed request is reported through ErrorNotifier instead of
							// showError, so errorNotice stays -1 and the showError call at the end
							// does nothing.
							if (data.getBoolean("response_msg") == false) {								
								// Request Fail
								int requestType = data.getInt("error_code");
								String requestMessage = data.getString("error_msg");
								ErrorNotifier.handleError(ServiceReadyCheck.this, paused, false, requestType, requestMessage, responseHandler);
	
								hideView(progressLayout);
							    
							} else if (contentRequester.matchesRequestId(message2, firstRequestId)) {
								// Server info
								try {
									// removeObject takes the result out of the cache, so each
									// response is read once; a result of another type ends up in
									// the ClassCastException branch.
									CommonStructure.ExtendedDetail contentData = (CommonStructure.ExtendedDetail) ResultCache.removeObject(message2.requestId);
									if (contentData != null) {
										if (contentData.resultCode != 0) {
											message = MediaHubUtils.getValueOrError(context, contentData.clientMessage, contentData.resultCode);
											handler = finishHandler;
											errorNotice = 10;
											hideView(progressLayout);
										} else {
											// Both texts stay null unless the clock check below
											// fails, and Main receives contentData with whatever
											// they hold.
											contentData.serverTimeText = null;
											contentData.deviceTimeText = null;

											// The server time needs at least 14 characters; a null
											// or 13-character value shows invalid_server_time and
											// closes through finishHandler, and the progress view
											// stays visible.
											if (contentData.currentTime == null || (contentData.currentTime.length() < 14)) {
												message = context.getText(R.string.invalid_server_time);
												handler = finishHandler;
												errorNotice = 10;
											} else {
												// save available network
												NetworkHelper.saveAvailableNetwork(ServiceReadyCheck.this, contentData.downloadNetwork);

												Date localTime = new Date(); //local time
												Date serverTimestamp = MediaHubUtils.parseDate(contentData.currentTime);

												// When the clocks differ by more than
												// isWithinMinutes allows, the flow stops here: the
												// time warning screen opens, request 2 is never sent
												// and this activity does not finish itself.
												if (!MediaHubUtils.isWithinMinutes(localTime, serverTimestamp)) {
													SimpleDateFormat datePattern = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
													// Get the info to check if it is incorrect time error
													String timeMiliSeconds = datePattern.format(localTime).toString();
													contentData.deviceTimeText = timeMiliSeconds;
													String serverTime = datePattern.format(serverTimestamp).toString();
													contentData.serverTimeText = serverTime;

													SimpleDateFormat gmt = new SimpleDateFormat("Z");
													String gmtTime = gmt.format(localTime).toString();

													// SimpleDateFormat "Z" gives a sign and four digits,
													// e.g. "+0900", which is cut into "+09" and "00" to
													// give the gmt label followed by "+09:00".
													contentData.gmtOffset = getText(R.string.gmt) + gmtTime.substring(0, 3)
															+ ":"
															+ gmtTime.substring(3, 5);

													// Show the ShowCurrentTime screen
													Bundle saveConditionsBundle = new Bundle();
													saveConditionsBundle.putString("gmt", contentData.gmtOffset);
													saveConditionsBundle.putString("server_time", contentData.serverTimeText);
													saveConditionsBundle.putString("my_time", contentData.deviceTimeText);

													// ShowCurrentTime reads these three keys from its
													// extras.
													ScreenNavigator.navigateWithExtras(ServiceReadyCheck.this, ScreenNavigator.Screen.SHOW_CURRENT_TIME, saveConditionsBundle);
												} else {
													// The clocks agree: the server time is stored, the
													// notice is kept for finishWithResult, downloads
													// restart and the second request goes out.
													Main.setWidgetFlag(true);
													MediaHubUtils.saveServerTime(ServiceReadyCheck.this, serverTimestamp);

													if (contentData.noticeMessage != null && !contentData.noticeMessage.equals("")) {
														// Keep the notice message to return it as the result
														noticeMessage = contentData.noticeMessage;
													}

													DownloadHelper downloader = DownloadHelper.create(ServiceReadyCheck.this);
													downloader.restartDownload(ServiceReadyCheck.this);

													secondRequestId = contentRequester.sendRequest(2, null);
												}
											}

											// Runs after every successful first response, whatever
											// the clock check decided, including the invalid time
											// case.
											MediaHubUtils.deliverDeviceInfoAsync(ServiceReadyCheck.this, DownloadDatabase.getInstance(ServiceReadyCheck.this));
										}
										// Main receives the result even when resultCode is
										// nonzero.
										Main.setContentsData(contentData);
									} else {
										// No cached result for the id: the dialog uses
										// closeHandler, which also finishes on what 1.
										message = getText(R.string.could_not_find_server);
										handler = closeHandler;
										errorNotice = 10;

										hideView(progressLayout);
									}
								} catch (ClassCastException e) {
									// Not the expected response type: ask again
									handler = null;
									errorNotice = -1;
									// firstRequestId is replaced, so only the response to the new
									// request is matched.
									firstRequestId = contentRequester.sendRequest(1, null);
								}
						
							} else if (contentRequester.matchesRequestId(message2,
									secondRequestId)) {
							
								try {
									CommonStructure.DetailInfo myinfoData = (CommonStructure.DetailInfo) ResultCache
											.removeObject(message2.requestId);
									if (myinfoData != null) {
										if (myinfoData.resultCode != 0) {
											message = MediaHubUtils.getValueOrError(
													context, myinfoData.clientMessage, myinfoData.resultCode);
											handler = finishHandler;
											errorNotice = 10;
										} else {
											// On success the sales code and the session auth token
											// go to updateTvOutState, then DRM is set up and the
											// activity closes with its result.
											String dataToUpload = Main
													.getContentApi(ServiceReadyCheck.this).getSalesCode();
											NetworkHelper.updateTvOutState(
													context, SessionStore.getAuthToken(),
													dataToUpload);

											DrmManager.init(ServiceReadyCheck.this);
											finishWithResult();
										}
									} else {
										message = getText(R.string.could_not_find_server);
										handler = closeHandler;	
										errorNotice = 10;
									}
									// Hidden in both the success and error branches; the retry
									// branch below leaves it visible.
									hideView(progressLayout);
								} catch (ClassCastException e) {
									// Not the expected response type: ask again
									handler = null;
									errorNotice = -1;
									secondRequestId = contentRequester.sendRequest(2, null);
								}
							}
							// Shows a dialog only when a branch above set errorNotice to 10; -1
							// means there is nothing to show.
							showError(errorNotice, message, handler);
						}
					}
				}
			}
		}
	};
    
	/**
	 * Routes the button pressed in an error dialog to the matching handler.
	 */	
    public Handler responseHandler = new Handler() {

    	@Override
    	public void handleMessage(Message msg) {
    		// arg1 picks the target handler and what is passed on unchanged; e.g. arg1 1 with what
    		// 1 finishes, arg1 9 with what 1 opens the browser, and arg1 3 is ignored.
    		switch (msg.arg1) {
    		case 0:
    		case 1:
    		case 2:
    			finishHandler.sendEmptyMessage(msg.what);
    			break;
    		case 9:
    			browserHandler.sendEmptyMessage(msg.what);
    			break;
    		default:
    			break;
    		}
    	}
    };
    
    /**
     * Finishes only on what 1; any other value leaves the activity open with the RESULT_CANCELED
     * set in onCreate.
     */
    public final Handler finishHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				
			case 1:
				finish();
				break;			
				
			default:
				// pass
				break;
			}
		}
	};
	
	/**
	 * Opens the browser when asked.
	 */
	public final Handler browserHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 opens the page with ACTION_VIEW; this activity stays open behind it.
			switch (msg.what) {
			case 1:
				// Browser view			
				ServiceReadyCheck.this.startActivity(new Intent(
						android.content.Intent.ACTION_VIEW, Uri
								.parse("http://www.google.com")));
				break;
			default:
				// pass
				break;
			}
			
		}
	};
    
    /**
     * Behaves like finishHandler; used when no server result was found.
     */
    public final Handler closeHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;			
			default:
				// pass
				break;
			}
		}
	};
	
	/**
	 * Restarts the download helper, returns the notice message (if any) as the result and closes.
	 */
	private void finishWithResult() {
		// Downloads restart here too, which also covers the path where server data was already
		// loaded and no request was sent.
		DownloadHelper downloader = DownloadHelper.create(this);
		downloader.restartDownload(this);
		// Result code 100 with the notice_message extra carries a notice back to the caller, and
		// the notice is then cleared; a null or empty notice gives RESULT_OK.
		if (noticeMessage != null && !noticeMessage.equals("")) {				
			Intent resultIntent = new Intent();
			resultIntent.putExtra("notice_message", noticeMessage);
			this.setResult(100, resultIntent);
			noticeMessage = null;
		} else {				
			this.setResult(RESULT_OK);
		}
		this.finish();
	}
	
	/**
	 * Maps a code to a dialog: 10 gives a simple alert, 12 and 0 an attention dialog, and -1 or
	 * any other code shows nothing.
	 */
	private void showError(int code, CharSequence message, Handler handler) {
		if (code != -1) {		
			if (code == 10) {
				CommonDialog.showSimpleAlert(this, message, handler);			
			} else if (code == 12) {
				CommonDialog.showAttention(this, message, handler);
			} else if (code == 0) {
				CommonDialog.showAttention(this, message, handler);
			}
		}
	}
	
	
	private void showView(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideView(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		int keyCode = event.getKeyCode();
		// While the progress view is visible the menu key is consumed so no menu opens;
		// progressLayout is set in onCreate, before any key can arrive.
		if (keyCode == KeyEvent.KEYCODE_MENU && progressLayout.getVisibility() == View.VISIBLE) {
			return true;
		} 
		return super.dispatchKeyEvent(event);
	}	
	
	public static boolean checkReady(Context context, ContentProviderHelper requester) {
		return checkReadyWithDownload(context, requester, null);
	}
	
	/**
	 * Returns true only when external storage is present and both services are connected. With no
	 * storage it cancels the stored download notification, opens the SD card screen and finishes
	 * context, which must therefore be an Activity. Otherwise each unconnected service is started
	 * and a false result opens this activity for result with request code 7.
	 */
	public static boolean checkReadyWithDownload(Context context, 
			ContentProviderHelper requester, DownloadHelper downloader) {
		boolean result = false;
		String notiId = MediaHubUtils.getStoredValue(context, "downloading_notification_id");
		if (MediaHubUtils.getExternalStorageDir() == null) {
			if (notiId != null && !notiId.equals("")) {
				NotificationManager noti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The stored id must be numeric for Integer.valueOf; the setting is blanked
				// afterwards so the cancel happens once.
				noti.cancel(Integer.valueOf(notiId));
				MediaHubUtils.updateSetting(context, "downloading_notification_id", "");
			}
			Intent intent;
			// Layout class 1 selects the landscape variant of the screen.
			if (NetworkHelper.getScreenLayoutClass(context) == 1) {
				intent = new Intent(context, SDCardUnmountLand.class);
			} else {
				intent = new Intent(context, SDCardUnmount.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
			((Activity) context).finish();
		} else {
			result = true;
			// Connecting is started here but not waited for; result becomes false and the READY
			// broadcast later drives startReadyCheck in the opened activity.
			if (!ContentProviderHelper.isConnected()) {
				if (requester != null) {
					ContentProviderHelper.connect(context);
				} else {
					ContentProviderHelper.connect(context);
				}
				result = false;
				if (notiId != null && !notiId.equals("")) {
					NotificationManager noti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					noti.cancel(Integer.valueOf(notiId));
					MediaHubUtils.updateSetting(context, "downloading_notification_id", "");
				}
			}
			if (!DownloadHelper.isConnected()) {
				if (downloader != null) {
					DownloadHelper.create(context);					
				} else {
					DownloadHelper.create(context);
				}
				result = false;
			}
			if (!result) {
				ScreenNavigator.navigateForResult(context, ScreenNavigator.Screen.SERVICE_READY_CHECK, (Bundle) null,
						7);
			}
		}
		return result;
	}
	
	public static boolean checkReadyForDownload(Context context, DownloadHelper downloader) {
		return checkReadyWithDownload(context, null, downloader);
	}
	
	/**
	 * Does nothing until both services report connected. It then either closes at once when Main
	 * already has server data and no request is pending, or connects, clears the widget flag and
	 * sends request 1; as it runs on every resume and READY broadcast, request 1 can be sent again
	 * while data is still not loaded.
	 */
	private void startReadyCheck() {
		boolean ready = true;
		
		if (!ContentProviderHelper.isConnected()) {
			ready = false;
		}
		
		if (!DownloadHelper.isConnected()) {
			ready = false;
		}
		
		if (ready) {
			if (Main.getCurrentContentApi() != null &&  Main.isServerDataLoaded()) {				
				if (!requested) {
					finishWithResult();
				}
			} else {
				contentRequester = ContentProviderHelper.connect(this);
				Main.setWidgetFlag(false);
				firstRequestId = contentRequester.sendRequest(1, null);
				requested = true;
			}
		}
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutMetrics.applyLayoutForDevice(this);
		MediaHubUtils.lockOrientation(this);
		MediaHubUtils.loadLogLevel(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.samsung.mediahub.contentProvider.READY");
		filter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
		filter.addAction("com.samsung.mediahub.download.READY");
		// Unregistered in onDestroy.
		MediaHubUtils.registerAppReceiver(this, readyReceiver, filter);

		setContentView(R.layout.common_progress_white);	
		progressLayout = (LinearLayout) findViewById(R.id.ll_progress);  
		// Top padding of 56 pixels when the layout class is 1, none otherwise.
		progressLayout.setPadding(0, NetworkHelper.getScreenLayoutClass(this) == 1 ? 56 : 0, 0, 0);
		showView(progressLayout);
		
		// Until a check finishes, the result is RESULT_CANCELED.
		this.setResult(RESULT_CANCELED);
		// Reset on each creation so a new instance starts with no request pending.
		requested = false;
		
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(readyReceiver);
		
		super.onDestroy();
	}	

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// Runs on every resume, so coming back from another screen can close this activity or send
		// request 1.
		startReadyCheck();
	}

}
