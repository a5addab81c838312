/*
 * Runs the start-up sequence that stands between launch and the main screens. Unless device_status
 * is "02", it sends request 3 and shows the returned EULA text. With "02" it first clears the
 * stored account and shows a de-authorization alert, then chains domain requests 28 and 29 and DRM
 * calls. Every reply arrives as a broadcast to responseReceiver, which picks a branch by comparing
 * it with the stored request ids. Each branch either sends the next request, starts a DRM step
 * whose completion event continues the chain, or shows an alert that ends the activity.
 */
package com.samsung.mediahub.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.drm.DrmManager;
import com.samsung.mediahub.screen.MyMedia;
import com.samsung.mediahub.screen.MyMediaDetail;
import com.samsung.mediahub.screen.MyMediaNesting;

/**
 * Only onLaunchComplete reports result 1; the back key, exitHandler, finishHandler, closeHandler
 * and finishAndCloseScreens set result 2 before finishing.
 */
public class LaunchFlow extends Activity
{
	/**
	 * Set just before a DRM call so that the next EVENT_PROCESSED broadcast knows whether to
	 * resend the join request or send the leave request; any EVENT_PROCESSED resets it to NONE.
	 */
	private enum DomainState
	{
		DOMAIN_STATE_NONE, // Idle state
		DOMAIN_STATE_REJOIN, // Rejoin process is in progress
		DOMAIN_STATE_LEAVE, // Leave process is in progress
	}

	/**
	 * Toggled by onPause and onResume and passed to ErrorNotifier.handleError with each failed
	 * response.
	 */
	private boolean paused = false;
	/**
	 * Replies are told apart only by comparing them with these ids through matchesRequestId; every
	 * resend overwrites the id.
	 */
	private long eulaRequestId;
	/**
	 * Also assigned by deleteHandler and by the EVENT_PROCESSED retry, all with domain_method
	 * "02", so those replies land in the join branch.
	 */
	private long joinRequestId;
	private long leaveRequestId; // Leave domain Request
	/**
	 * Sent with domain_method "01"; its reply is handled in the rejoin branch.
	 */
	private long rejoinRequestId; // Rejoin domain request Id
	/**
	 * Stays null until a EULA reply has been read; onLaunchComplete then stores its eulaVersion as
	 * the account id, or null if there is none.
	 */
	private CommonStructure.LabelQuad eulaResponse = null;
	private ProgressDialog progressDialog;
	private ContentProviderHelper requester;
	private DownloadDatabase store;
	private DomainState domainState = DomainState.DOMAIN_STATE_NONE; // DRM process state
	/**
	 * Reset to 3 in onCreate. Each EVENT_PROCESSED in REJOIN state uses one retry: with 3, three
	 * further join requests are sent, and the fourth such event shows the sign-in alert.
	 */
	private int retryCount = 3; // Join, Leave retry count
	/**
	 * Read from the launch extras; "02" selects the de-authorization path in onCreate and makes
	 * onLaunchComplete open the main screen.
	 */
	private String deviceStatus;
	/**
	 * Sent as domain_userid or old_user_id in every request 28 and 29.
	 */
	private String oldUserId;
	private LinearLayout progressLayout;

	private void hideProgress()
	{
		// progressLayout is only set in onCreate, hence the null check.
		if (progressLayout != null)
			progressLayout.setVisibility(View.GONE);
	}

	/**
	 * arg1 picks the style: 10 gives a simple alert, 0 an attention dialog; -1 and any other value
	 * show nothing, so the handler is never called.
	 */
	private void showDialog(int arg1, CharSequence arg2, Handler handler)
	{

		switch (arg1)
		{
		case -1:
		{

		}
		break;
		case 10:
		{
			CommonDialog.showSimpleAlert(this, arg2, handler);
		}
		break;
		case 0:
		{
			CommonDialog.showAttention(this, arg2, handler);
		}
		break;

		default:
			break;
		}
	}

	/**
	 * Reached when the inline EULA dialog reports what 1 or the EULA screen returns result 1.
	 */
	private void onLaunchComplete()
	{

		if (store == null)
		{
			store = DownloadDatabase.getInstance(this);
		}

		if (store != null)
		{
			if (eulaResponse == null)
			{
				store.setAccountId(null);
			}
			else
			{
				store.setAccountId(eulaResponse.eulaVersion);
			}
		}

		// Update the widget
		sendBroadcast(new Intent("com.samsung.mediahub.widget.update"));

		// finish only schedules the close, so the widget broadcast already sent and the openMain
		// call below still run.
		setResult(1);
		finish();

		// Open the MainActivity
		if (deviceStatus != null && deviceStatus.equals("02"))
		{
			MediaHubUtils.openMain(this);
		}

	}

	/**
	 * Clears the account id, finishes any open MyMedia, MyMediaDetail and MyMediaNesting screens,
	 * returns result 2 and restarts the app through restartAppDestroy.
	 */
	private void finishAndCloseScreens()
	{
		if (store == null)
		{
			store = DownloadDatabase.getInstance(this);
		}

		store.setAccountId(null);
		if (MyMedia.getInstance() != null)
		{
			MyMedia.getInstance().finish();
		}

		if (MyMediaDetail.getInstance() != null)
		{
			MyMediaDetail.getInstance().finish();
		}

		if (MyMediaNesting.getInstance() != null)
		{
			MyMediaNesting.getInstance().finish();
		}

		setResult(2);
		finish();

		MediaHubUtils.restartAppDestroy(LaunchFlow.this);
	}

	/**
	 * Passed to the inline EULA dialog: what 1 completes the launch, any other value clears and
	 * restarts.
	 */
	private Handler completionHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				onLaunchComplete();
			}
			else
			{
				finishAndCloseScreens();
			}
		}
	};

	/**
	 * Runs when the de-authorization alert from onCreate is closed. It sends request 28 under
	 * joinRequestId, so the reply is handled by the join branch of responseReceiver.
	 */
	public final Handler deleteHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			progressDialog = ProgressDialog.show(LaunchFlow.this, "", getText(R.string.deleting), true, false);
			// Returning true swallows every key, back included, so keys cannot dismiss the dialog
			// while the request runs.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					return true;
				}
			});

			Bundle extras = new Bundle();
			extras.putString("domain_method", "02");
			extras.putString("domain_userid", oldUserId);
			joinRequestId = requester.sendRequest(28, extras);
		}
	};

	/**
	 * Sets result 2 for any message but finishes only when what is 1.
	 */
	public final Handler exitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			setResult(2);
			switch (msg.what)
			{
			case 1:
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Given to ErrorNotifier; arg1 0 to 2 goes to finishHandler and 9 to browserHandler, with
	 * msg.what passed on; other arg1 values are dropped.
	 */
	public Handler routingHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.arg1)
			{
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

	public final Handler finishHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			setResult(2);
			switch (msg.what)
			{
			case 1:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * On what 1 it opens a fixed web address in a browser; unlike the other handlers it neither
	 * sets a result nor finishes.
	 */
	public final Handler browserHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")); //$NON-NLS-1$
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every "sign in again" alert uses this handler, so any message ends the activity with result
	 * 2.
	 */
	public final Handler closeHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			setResult(2);
			finish();
		}
	};

	/**
	 * Handles three actions: request replies, and DRM events that report whether a join or leave
	 * step was processed.
	 */
	private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			RequestMessage request;

			if (intent != null)
			{
				String intentAction = intent.getAction();
				if (intentAction != null)
				{
					if (intentAction.equals("com.samsung.mediahub.contentProvider.RESPONSE"))
					{
						Bundle bundle = intent.getExtras();
						if (bundle != null)
						{
							request = requester.getRequestMessage(bundle);
							// A failed reply goes to ErrorNotifier whichever request it belongs
							// to.
							if (!bundle.getBoolean("response_msg"))
							{
								int error_code = bundle.getInt("error_code");
								String error_msg = bundle.getString("error_msg");
								ErrorNotifier.handleError(LaunchFlow.this, paused, false, error_code, error_msg, routingHandler);
							}
							else
							{
								if (requester.matchesRequestId(request, eulaRequestId)) // EULA request
								{
									try
									{
										eulaResponse = (CommonStructure.LabelQuad) ResultCache.removeObject(request.requestId);
										if (eulaResponse != null)
										{
											if (eulaResponse.resultCode == 0)
											{
												// Layout class 1 shows the EULA as a dialog here;
												// other classes open the EULA screen with request
												// code 8, answered in onActivityResult.
												if (NetworkHelper.getScreenLayoutClass(context) == 1)
												{
													CommonDialog.showEula(LaunchFlow.this, eulaResponse.eulaDescription, completionHandler);
												}
												else
												{
													Bundle data = new Bundle();
													data.putString("eura_description", eulaResponse.eulaDescription);
													ScreenNavigator.navigateForResult(LaunchFlow.this, ScreenNavigator.Screen.EULA, data, 8);
												}
											}
											else
											{
												showDialog(0, getText(R.string.eula_fail), finishHandler);
											}
										}
										else
										{
											showDialog(10, getText(R.string.could_not_find_server), exitHandler);
										}

										// Hides the progress view whatever the outcome of the
										// branches above, but not when the cast fails.
										hideProgress();

									}
									catch (ClassCastException e)
									{
										// If the cached object is not a LabelQuad, the same EULA
										// request is sent again.
										Bundle extras = new Bundle();
										extras.putString("eula_typeCode", "04");
										eulaRequestId = requester.sendRequest(3, extras);
									}
								}
								else if (requester.matchesRequestId(request, joinRequestId)) // REQUEST_CODE_DRM_JOINRIGHTS
								{
									try
									{
										long joinDomainResult;
										CommonStructure.StatsGroup result = (CommonStructure.StatsGroup) ResultCache.removeObject(request.requestId);
										if (result != null)
										{
											if (result.resultCode == 0)
											{
												// With rights present a rejoin request (method "01")
												// follows. Otherwise the DRM leave step runs on the
												// first entry of beDeletedDevices, and its
												// EVENT_PROCESSED broadcast sends request 29.
												if (DrmManager.hasRights(result.serviceId, result.accountId)) {
													Bundle extras = new Bundle();
													extras.putString("domain_method", "01");
													extras.putString("domain_userid", oldUserId);
													rejoinRequestId = requester.sendRequest(28, extras);
												} else {
													MediaHubUtils.logInfo("MediaHubDRM", "[DRM] Leave Domain L1");
													// Set before the DRM call so that the completion
													// event already sees LEAVE.
													domainState = DomainState.DOMAIN_STATE_LEAVE;
													// Leave the domain
													joinDomainResult = DrmManager.queryAttributeString(
															((CommonStructure.ClipInfo) result.beDeletedDevices.get(0)).deviceLeaveDomainUrl,
															result.serviceId, result.accountId);
													MediaHubUtils.logInfo("MediaHubDRM", "leaveDomainResult == " + joinDomainResult);

													// A nonzero return means the DRM step did not start,
													// so no event will continue the chain and the flow
													// ends at the sign-in alert.
													if (joinDomainResult != 0)
													{
														hideProgress();
														CommonDialog.showAlertMessage(LaunchFlow.this, getText(R.string.failed_authorization),
																getText(R.string.sign_in_again), closeHandler);
													}
												}
											}
											else
											{
												// Result 1052 skips the DRM step and sends the leave
												// request directly.
												if (result.resultCode == 1052)
												{
													Bundle extras = new Bundle();
													extras.putString("delete_device_uid", null);
													extras.putString("old_user_id", oldUserId);
													leaveRequestId = requester.sendRequest(29, extras);
												}
												else
												{
													hideProgress();
													CommonDialog.showAlertMessage(LaunchFlow.this, getText(R.string.failed_authorization),
															getText(R.string.sign_in_again), closeHandler);
												}
											}
										}
										else
										{
											hideProgress();
											CommonDialog.showAlertMessage(LaunchFlow.this, getText(R.string.failed_authorization), getText(R.string.sign_in_again),
													closeHandler);
										}
									}
									catch (ClassCastException e)
									{
										// A cast failure resends the same join request.
										Bundle extras = new Bundle();
										extras.putString("domain_method", "02");
										extras.putString("domain_userid", oldUserId);
										joinRequestId = requester.sendRequest(28, extras);
									}
								}
								else if (requester.matchesRequestId(request, rejoinRequestId)) // REQUEST_CODE_DRM_JOINRIGHTS
								{
									try
									{
										long joinDomainResult;
										CommonStructure.StatsGroup result = (CommonStructure.StatsGroup) ResultCache.removeObject(request.requestId);
										if (result != null)
										{
											// These four codes start the DRM join; its
											// EVENT_PROCESSED sends a new join request, so join
											// and rejoin loop until hasRights is false or
											// retryCount reaches 0.
											if (result.resultCode == 0 || result.resultCode == 4002 || result.resultCode == 1051 || result.resultCode == 4005)
											{
												MediaHubUtils.logInfo("MediaHubDRM", "###### index J1");
												domainState = DomainState.DOMAIN_STATE_REJOIN;
												joinDomainResult = DrmManager.queryRightsInfo(result.deviceJoinDomainUrl, result.serviceId, result.accountId);
												MediaHubUtils.logInfo("MediaHubDRM", "joinDomainResult == " + joinDomainResult);

												if (joinDomainResult != 0)
												{
													hideProgress();
													CommonDialog.showAlertMessage(LaunchFlow.this, getText(R.string.failed_authorization),
															getText(R.string.sign_in_again), closeHandler);
												}
											}
											else
											{
												hideProgress();
												CommonDialog.showAlertMessage(LaunchFlow.this, getText(R.string.failed_authorization),
														getText(R.string.sign_in_again), closeHandler);
											}
										}
										else
										{
											hideProgress();
											CommonDialog.showAlertMessage(LaunchFlow.this, getText(R.string.failed_authorization), getText(R.string.sign_in_again),
													closeHandler);
										}
									}
									catch (ClassCastException e)
									{
										Bundle extras = new Bundle();
										extras.putString("domain_method", "01");
										extras.putString("domain_userid", oldUserId);
										rejoinRequestId = requester.sendRequest(28, extras);
									}
								}
								else if (requester.matchesRequestId(request, leaveRequestId))
								{
									try
									{
										CommonStructure.RemoveDeviceResult result = (CommonStructure.RemoveDeviceResult) ResultCache.removeObject(request.requestId);
										if (result != null)
										{
											if (result.resultCode == 0)
											{
												// After a successful leave, the download database
												// and all contents are removed, then the EULA
												// request below moves the flow on to the EULA
												// branch.
												DownloadDatabase.getInstance(LaunchFlow.this).deleteAll(LaunchFlow.this);
												MediaHubUtils.deleteAllContents(LaunchFlow.this, true);
												if (progressDialog != null)
													progressDialog.dismiss();

												Bundle extras = new Bundle();

												extras.putString("eula_typeCode", "04");
												eulaRequestId = requester.sendRequest(3, extras);
											}
											else
											{
												hideProgress();
												CommonDialog.showAlertMessage(LaunchFlow.this, getText(R.string.failed_authorization),
														getText(R.string.sign_in_again), closeHandler);
											}
										}
										else
										{
											hideProgress();
											CommonDialog.showAlertMessage(LaunchFlow.this, getText(R.string.failed_authorization),
													getText(R.string.sign_in_again), closeHandler);
										}
									}
									catch (ClassCastException e)
									{
										Bundle extras = new Bundle();
										extras.putString("delete_device_uid", null);
										extras.putString("old_user_id", oldUserId);
										leaveRequestId = requester.sendRequest(29, extras);
									}
								}
							}

						}
					}
					else if (intentAction.equals("com.samsung.mediahub.drm.EVENT_PROCESSED"))
					{
						// If DRM processing is finished and the DRM process state is domain registration
						// Try domain registration again
						// When the maximum retry count is over, show the sign in again alert
						if (domainState == DomainState.DOMAIN_STATE_REJOIN)
						{
							// At 0 no more join requests are sent; see retryCount.
							if (retryCount <= 0)
							{
								hideProgress();
								CommonDialog.showAlertMessage(LaunchFlow.this, getText(R.string.failed_authorization), getText(R.string.sign_in_again),
										closeHandler);
							}
							else
							{
								retryCount--;
								Bundle extras = new Bundle();
								extras.putString("domain_method", "02");
								extras.putString("domain_userid", oldUserId);
								joinRequestId = requester.sendRequest(28, extras);
							}
						}
						else if (domainState == DomainState.DOMAIN_STATE_LEAVE)
						{
							Bundle extras = new Bundle();
							extras.putString("delete_device_uid", null);
							extras.putString("old_user_id", oldUserId);
							leaveRequestId = requester.sendRequest(29, extras);
						}
						// Resets after every processed event, so a later event with no DRM step
						// pending does nothing.
						domainState = DomainState.DOMAIN_STATE_NONE;
					}
					else if (intentAction.equals("com.samsung.mediahub.drm.EVENT_NOT_PROCESSED"))
					{
						// Show the sign in again alert when a DRM error occurs
						hideProgress();
						// Any DRM failure ends the flow with the sign-in alert.
						CommonDialog.showAlertMessage(LaunchFlow.this, getText(R.string.failed_authorization), getText(R.string.sign_in_again), closeHandler);
					}
				}
			}

		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean result = true;

		// Back finishes on ACTION_UP with result 2 and returns true; the ACTION_DOWN of back still
		// goes to super.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			setResult(2);
			finish();
		}
		else
		{
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
		// Code 8 matches the EULA screen started in the EULA branch; result 1 completes, 2 clears
		// and restarts, and other results are ignored.
		case 8:

			switch (resultCode)
			{
			case 1:
				onLaunchComplete();
				break;
			case 2:
				finishAndCloseScreens();
				break;
			}

			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initialize retry count
		retryCount = 3;

		MediaHubUtils.getAccountName(this);

		setContentView(R.layout.launch_flow);

		RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.rl_frame);
		int margin = 0;
		// Despite its name this holds the layout class; class 1 gets a 56 px top padding and a
		// progress view without background.
		int orientation = NetworkHelper.getScreenLayoutClass(this);
		if (orientation == 1)
		{
			margin = 56;
		}
		frameLayout.setPadding(0, margin, 0, 0);

		progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
		progressLayout.setVisibility(View.VISIBLE);
		if (NetworkHelper.getScreenLayoutClass(this) == 1)
		{
			progressLayout.setBackgroundDrawable(null);
		}

		// requester and store must be set before the first request or the branch below.
		requester = ContentProviderHelper.connect(this);
		store = DownloadDatabase.getInstance(LaunchFlow.this);

		Bundle extras = ScreenNavigator.getIntentExtras(this);
		if (extras != null)
		{
			deviceStatus = extras.getString("device_status");
			oldUserId = extras.getString("device_old_user_id");
		}

		if (deviceStatus == null || !deviceStatus.equals("02"))
		{
			extras = new Bundle();
			extras.putString("eula_typeCode", "04");
			eulaRequestId = requester.sendRequest(3, extras);
		}
		else
		{
			// Account and user id are cleared before the alert; deleteHandler carries on once it
			// closes.
			store.setAccountId(null);
			Main.getContentApi(this).setUserId(null, false);
			CommonDialog.showAlertMessage(LaunchFlow.this, getText(R.string.de_authorization), getText(R.string.de_authorized).toString(), deleteHandler);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
		intentFilter.addAction("com.samsung.mediahub.drm.EVENT_PROCESSED");
		intentFilter.addAction("com.samsung.mediahub.drm.EVENT_NOT_PROCESSED");
		MediaHubUtils.registerAppReceiver(this, responseReceiver, intentFilter);

	}

	/**
	 * Dismisses the progress dialog shown by deleteHandler and unregisters the receiver set up in
	 * onCreate.
	 */
	@Override
	protected void onDestroy()
	{
		if (progressDialog != null)
			progressDialog.dismiss();

		unregisterReceiver(responseReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		paused = true;
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		paused = false;
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
