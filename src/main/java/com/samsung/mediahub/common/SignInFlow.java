/*
 * Runs the account sign-in flow as an activity. It launches an external account view to verify the
 * user and/or get an auth code, trades that code for tokens through ContentProviderHelper
 * requests, then may join a DRM domain, registers the device and asks for new-episode data before
 * finishing. Each sendRequest returns an id that is stored in a field, and responseReceiver
 * compares every RESPONSE broadcast against those ids to choose the next step, taking the payload
 * from ResultCache. Progress through the DRM domain is tracked in domainState and advanced by DRM
 * event broadcasts. Dialog handlers feed user choices back into the same flow. The result is 1, or
 * 3 for action-bar callers, on success and 2 otherwise.
 */
package com.samsung.mediahub.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.AppState;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.contentProvider.ContentFormatter;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.drm.DrmManager;
import com.samsung.mediahub.screen.TvStoreSeasonDetail;
import com.samsung.mediahub.screen.land.TvStoreSeasonDetailLand;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One sign-in attempt per activity instance. The static sInstance and sRunning let other code see
 * whether a flow is live. All request, token and DRM state is kept in instance fields and shared
 * by the lifecycle methods, the handlers and responseReceiver.
 */
public class SignInFlow extends Activity {
	private static final String TAG = "MediaHubSignIn";
	/**
	 * Every DrmManager query result is compared with this value; any other value is treated as an
	 * immediate DRM failure.
	 */
	private static final int DRM_NO_ERROR = 0;
	/**
	 * Besides naming a server request, this value is also the activity request code for the
	 * device-management screen, so onActivityResult tests requestCode against it.
	 */
	private static final int REQUEST_ID_DEVICE_MY_DEVICES = 9;
	private static final int REQUEST_ID_USER_TOKEN = 17;
	private static final int REQUEST_ID_EPISODE = 18;
	private static final int REQUEST_ID_REGIST_DEVICE = 26;
	/**
	 * The join and rejoin constants hold the same value; their responses are told apart by the
	 * stored ids domainJoinRequestId and domainRejoinRequestId, not by this kind value.
	 */
	private static final int REQUEST_ID_DEVICE_DOMAINS_HARDENING = 28;
	private static final int REQUEST_ID_DEVICE_REJOIN_DOMAINS_HARDENING = 28;
	private static final int REQUEST_ID_DEVICE_REMOVE = 29;
	private static final int REQUEST_ID_AUTHCODE = 50;
	private static final int REQUEST_ID_GET_USER_TOKEN_BY_REFRESH_TOKEN = 51;

	/**
	 * Taken from the "action_bar_call" extra; it chooses result 3 instead of 1 on success.
	 */
	private boolean actionBarCall;
	/**
	 * Kept so that the ClassCastException path can resend the token exchange with the same code.
	 */
	private String authCode;
	private String signUpInfo;
	/**
	 * Decides the account_mode sent to the account view and how a RESULT_OK from it is handled.
	 */
	private CaseMode caseMode;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null once the activity is
	 * destroyed.
	 */
	private static SignInFlow sInstance;
	/**
	 * True from onCreate until the account view returns a result or the activity is destroyed.
	 */
	private static boolean sRunning = false;
	/**
	 * Shown by domainErrorHandler and removeHandler; dismissProgress checks it for null because
	 * many failure paths run before any dialog was shown.
	 */
	private ProgressDialog progressDialog;
	/**
	 * These final handlers are created in the constructor rather than inline; the other handlers
	 * below use field initializers.
	 */
	public final Handler failedHandler;
	public Handler routingHandler;
	public final Handler finishHandler;
	public final Handler finishOnResultHandler;
	/**
	 * Reached through routingHandler when an error dialog's arg1 is 9; what 1 opens a fixed web
	 * address in a browser, and every other value is ignored.
	 */
	public final Handler browserHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
				case 1:
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Receives the choice from the max-devices dialog. Choice 1 opens device management with
	 * "from_signin", whose result comes back in onActivityResult under
	 * REQUEST_ID_DEVICE_MY_DEVICES. Choice 0 gives up: it sends the remove broadcast and restarts
	 * the app.
	 */
	public final Handler accountManageHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
				case 1:
					Bundle data = new Bundle();
					data.putBoolean("from_signin", true);
					ScreenNavigator.navigateForResult(SignInFlow.this, ScreenNavigator.Screen.MY_DEVICES_MANAGING, data,
							REQUEST_ID_DEVICE_MY_DEVICES);
					break;
				case 0:
					sendRemoveBroadcast();
					MediaHubUtils.restartAppDestroy(SignInFlow.this);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Receives the answer to the "authorized for another account" dialog. That dialog is only
	 * shown after checking that beDeletedDevices has an entry with a non-empty oldUserId, so
	 * get(0) here relies on that check.
	 */
	public final Handler domainErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
				case 1:
					// The dialog is indeterminate and not cancelable, and the key listener
					// consumes every key, so the user cannot dismiss it while the old device is
					// being handled.
					progressDialog = ProgressDialog.show(SignInFlow.this, "", getText(R.string.deleting), true, false);
					progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							return true;
						}
					});

					// With the sign-in flag on, DRM is involved. If rights still exist for the old
					// service and account, the old domain is rejoined first; otherwise the device
					// leaves the old domain at once.
					if (MediaHubUtils.isSignInFlagOn(SignInFlow.this)) {
						if (DrmManager.hasRights(domainResult.beDeletedDevices.get(0).oldServiceId,
								domainResult.beDeletedDevices.get(0).oldAccountId)) {
							MediaHubUtils.logInfo(TAG, "mRequestIdDeviceRejoinDomainsHardening Start !!!");
							Bundle data = new Bundle();
							data.putString("domain_method", "01");
							data.putString("domain_userid", domainResult.beDeletedDevices.get(0).oldUserId);
							domainRejoinRequestId = contentProvider.sendRequest(REQUEST_ID_DEVICE_REJOIN_DOMAINS_HARDENING,
									data);
						} else {
							MediaHubUtils.logInfo("MediaHubDRM", "[DRM] Leave Domain L2");
							// The state is set before the query so that the later EVENT_PROCESSED
							// broadcast is read as "leave done", which then sends the
							// device-removal request.
							domainState = DomainState.DOMAIN_STATE_LEAVE;
							int leaveDomainResult =
									DrmManager.queryAttributeString(domainResult.beDeletedDevices.get(0).deviceLeaveDomainUrl,
											domainResult.beDeletedDevices.get(0).oldServiceId,
											domainResult.beDeletedDevices.get(0).oldAccountId);
							MediaHubUtils.logInfo("MediaHubDRM", "leaveDomainResult == " + leaveDomainResult);

							// A non-zero value means the leave failed at once; zero means the
							// outcome arrives later as a DRM event broadcast.
							if (leaveDomainResult != DRM_NO_ERROR) {
								dismissProgress();
								CommonDialog.showAlertMessage(SignInFlow.this, getText(R.string.failed_authorization),
										getText(R.string.sign_in_again), retryHandler);
							}
						}
					} else {
						// With the flag off, DRM is skipped and the old user's device is removed
						// straight away; a null "delete_device_uid" is sent together with the old
						// user id.
						Bundle data = new Bundle();
						data.putString("delete_device_uid", null);
						data.putString("old_user_id", domainResult.beDeletedDevices.get(0).oldUserId);
						domainRemoveRequestId = contentProvider.sendRequest(REQUEST_ID_DEVICE_REMOVE, data);
					}
					break;
				// The user declined to replace the other account's authorization, so the only way
				// forward is the sign-in-again alert, whose handler restarts the app.
				case 0:
					CommonDialog.showAlertMessage(SignInFlow.this, getText(R.string.failed_authorization),
							getText(R.string.sign_in_again), retryHandler);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Ignores the message content: any reply sends the remove broadcast, when one applies, and
	 * restarts the app.
	 */
	public final Handler retryHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			sendRemoveBroadcast();
			MediaHubUtils.restartAppDestroy(SignInFlow.this);
		}
	};
	/**
	 * Used by the account-not-found dialog. It clears the saved downloading info and the stored
	 * downloading notification id, then restarts the app.
	 */
	public final Handler downloadNotifyHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			MediaHubUtils.saveDownloadingInfo(SignInFlow.this, null, null);
			MediaHubUtils.updateSetting(SignInFlow.this, "downloading_notification_id", "");
			MediaHubUtils.restartAppDestroy(SignInFlow.this);
		}
	};
	/**
	 * Receives the answer to the remove-account dialog. Unlike sendRemoveBroadcast, choice 1
	 * broadcasts removal without checking for the account package. The activity stays open behind
	 * a progress dialog until RemoveResponse arrives in responseReceiver.
	 */
	public final Handler removeHandler = new Handler() {

		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
				case 0:
					SignInFlow.this.finish();
					break;
				case 1:
					Intent intent = new Intent("com.osp.app.signin.mediahub.Remove");
					sendBroadcast(intent);

					progressDialog = ProgressDialog.show(SignInFlow.this, "", getText(R.string.signin_out), true, false);
					progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							return true;
						}
					});
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Continues sign-in once a blacklist alert is dismissed. It does the same steps as the
	 * non-blocked success branch of the user-token response, reading the stored signInResult.
	 */
	public final Handler signInEndHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			MediaHubUtils.logInfo(TAG, "mRequestSignIn end !!! ");
			MediaHubUtils.updateSetting(SignInFlow.this, "hd_available_device", signInResult.hdAvailableDevice);
			NetworkHelper.storeNetworkItems(SignInFlow.this, signInResult.hdSupportDevices);

			// A deviceRegistResult of 1 routes through the DRM domain join. Any other value
			// commits the tokens and goes straight to the episode request.
			if (signInResult.deviceRegistResult == 1) {
				MediaHubUtils.logInfo(TAG, "mRequestIdDeviceDomainsHardening Start !!!");
				Bundle data = new Bundle();
				data.putString("domain_method", "01");
				data.putString("domain_userid", signInResult.userId);
				domainJoinRequestId = contentProvider.sendRequest(REQUEST_ID_DEVICE_DOMAINS_HARDENING, data);
			} else {
				// The tokens only reach the content API here, after the server accepted them. The
				// account name comes from the dedicated account app's login id when that app is
				// installed, otherwise from the device account.
				Main.getContentApi(SignInFlow.this).setUserToken(userToken);
				Main.getContentApi(SignInFlow.this).setRefreshToken(refreshToken);
				if (mediaHubAccountPackage != null) {
					Main.getContentApi(SignInFlow.this).setSamsungAccount(loginId);
				} else {
					Main.getContentApi(SignInFlow.this).setSamsungAccount(MediaHubUtils.getAccountName(SignInFlow.this));
				}
				Main.getContentApi(SignInFlow.this).setNoSignInTime(20);

				episodeRequestId = contentProvider.sendRequest(REQUEST_ID_EPISODE, null);
			}
		}
	};

	/**
	 * CASE_VERIFY_AND_AUTH_CODE_MODE verifies the account first, then switches to
	 * CASE_NEED_AUTH_CODE and launches the account view again. CASE_NEED_VERIFY_MODE reuses the
	 * stored user token after verification.
	 */
	private static enum CaseMode {
		CASE_NEED_VERIFY_MODE, CASE_NEED_AUTH_CODE, CASE_VERIFY_AND_AUTH_CODE_MODE;
	}

	/**
	 * Records which DRM operation is waiting for its event broadcast; DOMAIN_STATE_NONE makes
	 * EVENT_PROCESSED do nothing.
	 */
	private static enum DomainState {
		DOMAIN_STATE_NONE, DOMAIN_STATE_JOIN, DOMAIN_STATE_REJOIN, DOMAIN_STATE_LEAVE;
	}

	private DomainState domainState;

	private LinearLayout progressLayout;
	/**
	 * The latest domain-join result. The rejoin, leave and remove steps later read its first
	 * beDeletedDevices entry.
	 */
	private CommonStructure.StatsGroup domainResult;
	private boolean goToHome;
	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews remoteViews;
	private boolean accountViewShowing;
	private boolean removeAccount;
	private boolean accountInfo;
	private boolean changePassword;
	private boolean termsAndConditions;
	private boolean paused;
	private boolean refreshFlowPending;

	/**
	 * The user-token response. Its userId is used for every domain-join request, including retries
	 * after device management.
	 */
	private CommonStructure.SeasonDetail signInResult;
	/**
	 * Cancels the flow after five minutes; it is started each time the account view returns
	 * RESULT_OK.
	 */
	private Timer autoCancelTimer;

	/**
	 * Tokens and login id are held here until a step succeeds, then copied into the content API.
	 */
	private String userToken;
	private String refreshToken;
	private String loginId;
	/**
	 * Records which account apps are installed. requestAuthCode prefers the dedicated media hub
	 * app, then the alternative one, then the base one.
	 */
	private PackageInfo samsungAccountPackage = null;
	private PackageInfo alternativeAccountPackage = null;
	private PackageInfo mediaHubAccountPackage = null;

	private ContentProviderHelper contentProvider;
	/**
	 * Each id is overwritten by the latest sendRequest of its kind, so only the response to the
	 * most recent request of that kind matches.
	 */
	private long authCodeRequestId;
	private long userTokenRequestId;
	private long episodeRequestId;
	private long registerDeviceRequestId;
	private long refreshTokenRequestId;
	private long domainJoinRequestId;
	private long domainRejoinRequestId;
	private long domainRemoveRequestId;

	/**
	 * Handles four actions: content-provider responses, DRM event processed, DRM event not
	 * processed, and the account app's remove response.
	 */
	private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			if (action.equals("com.samsung.mediahub.contentProvider.RESPONSE")) {
				Bundle bundle = intent.getExtras();
				if (bundle == null) {
					return;
				}

				// A false "response_msg" means the request failed. ErrorNotifier then gets the
				// paused flag and routingHandler for what the error dialog should do next.
				RequestMessage message = contentProvider.getRequestMessage(bundle);
				boolean response = bundle.getBoolean("response_msg");

				if (!response) { /* if error occur */
					int errorCode = bundle.getInt("error_code");
					String errorMsg = bundle.getString("error_msg");
					ErrorNotifier.handleError(SignInFlow.this, paused, false, errorCode, errorMsg, routingHandler);
				} else if (contentProvider.matchesRequestId(message, authCodeRequestId)) {
					try {
						CommonStructure.AccessTokenInfo contentInfo =
								(CommonStructure.AccessTokenInfo) ResultCache.removeObject(message.requestId);
						if (contentInfo != null) {
							// At log level 1 the error fields are masked as well as the tokens; at
							// other levels only the tokens are masked.
							if (AppState.logLevel == 1) {
								ContentFormatter contentFormatter = new ContentFormatter();
								MediaHubUtils.logInfo(
										TAG,
										"MH_REQ_A***_A*****_T**** u***_t*** == "
												+ contentFormatter.mask(contentInfo.accessToken) + " / r******_t**** == "
												+ contentFormatter.mask(contentInfo.refreshToken));

								MediaHubUtils.logInfo(
										TAG,
										"Request U***T**** mE**** = " + contentFormatter.mask(contentInfo.error)
												+ " / mE****_c*** = " + contentFormatter.mask(contentInfo.errorCode)
												+ " / mE****_d********** = "
												+ contentFormatter.mask(contentInfo.errorDescription));
							} else {
								MediaHubUtils.logInfo(TAG, "MH_REQ_AUTH_ACCESS_TOKEN user_token == "
										+ new ContentFormatter().mask(contentInfo.accessToken)
										+ " / refresh_token == " + new ContentFormatter().mask(contentInfo.refreshToken));

								MediaHubUtils.logInfo(TAG, "Request UserToken start mError = " + contentInfo.error
										+ " / mError_code = " + contentInfo.errorCode + " / mError_description = "
										+ contentInfo.errorDescription);
							}
						} else {
							MediaHubUtils.logInfo(TAG, "a***A*****T**** == null");
						}
						// Success needs an access token. Both tokens are kept locally and then
						// checked through the user-token request; they are not yet committed.
						if ((contentInfo != null) && (contentInfo.accessToken != null)) {
							userToken = contentInfo.accessToken;
							refreshToken = contentInfo.refreshToken;

							Bundle data = new Bundle();
							data.putString("user_token", userToken);
							userTokenRequestId = contentProvider.sendRequest(REQUEST_ID_USER_TOKEN, data);
						} else {
							// Without a token the flow ends with result 2, and goHome is honoured
							// through finishSignIn.
							sendRemoveBroadcast();

							MediaHubUtils.logInfo(TAG, "mRequestUserToken fail !!!");
							Toast.makeText(SignInFlow.this, getText(R.string.toast_sign_in_fail), Toast.LENGTH_LONG)
									.show();
							SignInFlow.this.setResult(2);
							finishSignIn();
							SignInFlow.this.finish();
						}
					} catch (ClassCastException e) {
						Bundle data = new Bundle();
						data.putString("auth_code", authCode);
						authCodeRequestId = contentProvider.sendRequest(REQUEST_ID_AUTHCODE, data);
					}
				} else if (contentProvider.matchesRequestId(message, userTokenRequestId)) {
					try {
						signInResult = (CommonStructure.SeasonDetail) ResultCache.removeObject(message.requestId);
						// The user id stored before this response. Null means nobody was signed
						// in, and only then do failures send the remove broadcast.
						String loading = Main.getContentApi(SignInFlow.this).getUserId();

						if (signInResult != null) {
							if (signInResult.resultCode == 0) {
								// A blacklisted account is shown an alert first. Sign-in then
								// continues through signInEndHandler once the alert is dismissed.
								if (Main.getContentApi(context).getBlackListCheck() == 1) {
									CommonDialog.showAlertMessage(context, context.getResources().getText(
											R.string.blocked),
											context.getResources().getText(R.string.blocked_comment), signInEndHandler);
								} else {
									MediaHubUtils.logInfo(TAG, "mRequestSignIn end !!! ");

									MediaHubUtils.updateSetting(SignInFlow.this, "hd_available_device",
											signInResult.hdAvailableDevice);
									NetworkHelper.storeNetworkItems(SignInFlow.this, signInResult.hdSupportDevices);

									// Same branch as in signInEndHandler: a value of 1 requires a
									// DRM domain join before device registration.
									if (signInResult.deviceRegistResult == 1) {
										MediaHubUtils.logInfo(TAG, "mRequestIdDeviceDomainsHardening Start !!!");
										Bundle data = new Bundle();
										data.putString("domain_method", "01");
										data.putString("domain_userid", signInResult.userId);
										domainJoinRequestId =
												contentProvider.sendRequest(REQUEST_ID_DEVICE_DOMAINS_HARDENING, data);
									} else {
										Main.getContentApi(SignInFlow.this).setUserToken(userToken);
										Main.getContentApi(SignInFlow.this).setRefreshToken(refreshToken);
										if (mediaHubAccountPackage != null) {
											Main.getContentApi(SignInFlow.this).setSamsungAccount(loginId);
										} else {
											Main.getContentApi(SignInFlow.this).setSamsungAccount(
													MediaHubUtils.getAccountName(SignInFlow.this));
										}
										Main.getContentApi(SignInFlow.this).setNoSignInTime(20);

										episodeRequestId = contentProvider.sendRequest(REQUEST_ID_EPISODE, null);
									}
								}
							} else {
								/* send broadcast for account removed */
								if (refreshFlowPending) {
									if (loading == null) {
										sendRemoveBroadcast();
									}
									refreshFlowPending = false;

									MediaHubUtils.logInfo(TAG, "mRequestSignIn fail !!!");
									Toast.makeText(
											SignInFlow.this,
											MediaHubUtils.getValueOrError(context, signInResult.clientMessage,
													signInResult.resultCode),
											Toast.LENGTH_LONG).show();
									SignInFlow.this.setResult(2);
									finishSignIn();
									SignInFlow.this.finish();
								} else {
									// Result 4001 starts the refresh-token request. The stale user
									// token is cleared in the content API first, while the local
									// refreshToken is sent.
									if (signInResult.resultCode == 4001) { // refresh token flow
										MediaHubUtils.logInfo(TAG, "mRequestUserTokenByRefreshToken start !!! ");
										Main.getContentApi(SignInFlow.this).setUserToken(null);
										Bundle data = new Bundle();
										data.putString("refresh_Token", refreshToken);
										refreshTokenRequestId =
												contentProvider.sendRequest(REQUEST_ID_GET_USER_TOKEN_BY_REFRESH_TOKEN,
														data);
									} else {
										if (loading == null) {
											sendRemoveBroadcast();
										}

										MediaHubUtils.logInfo(TAG, "mRequestSignIn fail !!!");
										Toast.makeText(
												SignInFlow.this,
												MediaHubUtils.getValueOrError(context, signInResult.clientMessage,
														signInResult.resultCode),
												Toast.LENGTH_LONG).show();
										SignInFlow.this.setResult(2);
										finishSignIn();
										SignInFlow.this.finish();
									}
								}
							}
						} else { /* if null */
							// A null payload means the server could not be reached. The alert's
							// handler finishes with result 2 when its message what is 1.
							if (loading == null) {
								sendRemoveBroadcast();
							}

							CommonDialog.showSimpleAlert(SignInFlow.this, getText(R.string.could_not_find_server),
									finishOnResultHandler);
						}
					} catch (ClassCastException e) {
						Bundle data = new Bundle();
						data.putString("user_token", userToken);
						userTokenRequestId = contentProvider.sendRequest(REQUEST_ID_USER_TOKEN, data);
					}
				} else if (contentProvider.matchesRequestId(message, domainJoinRequestId)) {
					try {
						CommonStructure.StatsGroup joinResult =
								(CommonStructure.StatsGroup) ResultCache.removeObject(message.requestId);

						if (joinResult != null) {
							domainResult = joinResult;

							if (domainResult.resultCode == 0) {
								// Both code 0 and code 1051 check for an old device under a
								// different, non-empty user id. For example, beDeletedDevices
								// [{oldUserId: "u1"}] shows the other-account dialog instead of
								// continuing.
								if ((domainResult.beDeletedDevices.size() > 0) && (domainResult.beDeletedDevices.get(0).oldUserId != null)
										&& !domainResult.beDeletedDevices.get(0).oldUserId.equals("")) {
									CommonDialog.showAuthorizedOtherAccount(SignInFlow.this, domainErrorHandler);
								} else {
									// With the sign-in flag on, the DRM join runs and domainState
									// becomes JOIN, so EVENT_PROCESSED later sends device
									// registration. A non-zero immediate result fails the sign-in.
									if (MediaHubUtils.isSignInFlagOn(SignInFlow.this)) {
										MediaHubUtils.logInfo(TAG, "mRequestIdDeviceDomainsHardening OK !!!");
										domainState = DomainState.DOMAIN_STATE_JOIN;
										int joinDomainResult =
												DrmManager.queryRightsInfo(domainResult.deviceJoinDomainUrl, domainResult.serviceId,
														domainResult.accountId);
										MediaHubUtils.logInfo("MediaHubDRM", "joinDomainResult == " + joinDomainResult);

										if (joinDomainResult != DRM_NO_ERROR) {
											sendRemoveBroadcast();

											Toast.makeText(SignInFlow.this, getText(R.string.toast_sign_in_fail),
													Toast.LENGTH_LONG).show();
											SignInFlow.this.setResult(2);
											finishSignIn();
											SignInFlow.this.finish();
										}
									} else {
										// With the flag off, no DRM join takes place and the
										// device is registered directly.
										MediaHubUtils.logInfo(TAG, "mRequestedRegisterDevice start !!! ");
										registerDeviceRequestId =
												contentProvider.sendRequest(REQUEST_ID_REGIST_DEVICE, null);
									}
								}
							} else if (domainResult.resultCode == 1051) {
								// For 1051 the DRM join is skipped even when the sign-in flag is
								// on, and registration follows directly unless an old account must
								// be handled first.
								if ((domainResult.beDeletedDevices.size() > 0) && (domainResult.beDeletedDevices.get(0).oldUserId != null)
										&& !domainResult.beDeletedDevices.get(0).oldUserId.equals("")) {
									CommonDialog.showAuthorizedOtherAccount(SignInFlow.this, domainErrorHandler);
								} else {
									MediaHubUtils.logInfo(TAG, "joinDomain OK !!!");
									MediaHubUtils.logInfo(TAG, "mRequestedRegisterDevice start !!! ");
									registerDeviceRequestId = contentProvider.sendRequest(REQUEST_ID_REGIST_DEVICE, null);
								}
							} else if (domainResult.resultCode == 1052) {
								// For 1052 the old user's device is removed right away; this reads
								// beDeletedDevices.get(0), so the list must hold an entry.
								Bundle data = new Bundle();
								data.putString("delete_device_uid", null);
								data.putString("old_user_id", domainResult.beDeletedDevices.get(0).oldUserId);
								domainRemoveRequestId = contentProvider.sendRequest(REQUEST_ID_DEVICE_REMOVE, data);
							} else if (domainResult.resultCode == 4002) {
								// 4002 means too many devices. The auto-cancel timer is stopped so
								// it does not end the flow while the user manages devices.
								if (autoCancelTimer != null) {
									autoCancelTimer.cancel();
								}
								CommonDialog.showMaxDevices(SignInFlow.this, accountManageHandler);
							} else if (domainResult.resultCode == 4009) {
								// For 4009 the server message is shown, and finishHandler ends the
								// flow only when the dialog sends what 1.
								CommonDialog.showAttention(SignInFlow.this,
										MediaHubUtils.getValueOrError(context, domainResult.clientMessage,
												domainResult.resultCode),
										finishHandler);
							} else {
								// Any other code ends the flow with the server message, or an
								// error text that getValueOrError builds from the result code.
								sendRemoveBroadcast();
								Toast.makeText(
										SignInFlow.this,
										MediaHubUtils
												.getValueOrError(context, domainResult.clientMessage,
														domainResult.resultCode),
										Toast.LENGTH_LONG).show();
								SignInFlow.this.setResult(2);
								finishSignIn();
								SignInFlow.this.finish();
							}
						} else { /* if null */
							sendRemoveBroadcast();
							Toast.makeText(SignInFlow.this, getText(R.string.could_not_find_server), Toast.LENGTH_LONG)
									.show();
							SignInFlow.this.setResult(2);
							finishSignIn();
							SignInFlow.this.finish();
						}
					} catch (ClassCastException e) {
						// The retry rebuilds the join request from signInResult, which must
						// already be set by the user-token step.
						Bundle data = new Bundle();
						data.putString("domain_method", "01");
						data.putString("domain_userid", signInResult.userId);
						domainJoinRequestId = contentProvider.sendRequest(REQUEST_ID_DEVICE_DOMAINS_HARDENING, data);
					}
				} else if (contentProvider.matchesRequestId(message, domainRejoinRequestId)) {
					try {
						CommonStructure.StatsGroup rejoinResult =
								(CommonStructure.StatsGroup) ResultCache.removeObject(message.requestId);

						if (rejoinResult != null) {
							// For a rejoin, codes 0, 4002, 1051 and 4005 all count as success. The
							// DRM join runs with state REJOIN, so EVENT_PROCESSED next leaves the
							// old domain and then removes the old device.
							if ((rejoinResult.resultCode == 0) || (rejoinResult.resultCode == 4002)
									|| (rejoinResult.resultCode == 1051) || (rejoinResult.resultCode == 4005)) {
								MediaHubUtils.logInfo(TAG, "mRequestIdDeviceRejoinDomainsHardening OK !!!");
								domainState = DomainState.DOMAIN_STATE_REJOIN;
								int joinDomainResult =
										DrmManager.queryRightsInfo(rejoinResult.deviceJoinDomainUrl, rejoinResult.serviceId,
												rejoinResult.accountId);
								MediaHubUtils.logInfo("MediaHubDRM", "joinDomainResult == " + joinDomainResult);

								if (joinDomainResult != DRM_NO_ERROR) {
									dismissProgress();
									CommonDialog.showAlertMessage(SignInFlow.this, getText(R.string.failed_authorization),
											getText(R.string.sign_in_again), retryHandler);
								}
							} else {
								sendRemoveBroadcast();
								dismissProgress();

								CommonDialog.showAlertMessage(SignInFlow.this, getText(R.string.failed_authorization),
										getText(R.string.sign_in_again), retryHandler);
							}
						} else { /* if null */
							sendRemoveBroadcast();
							dismissProgress();
							CommonDialog.showAlertMessage(SignInFlow.this, getText(R.string.failed_authorization),
									getText(R.string.sign_in_again), retryHandler);
						}
					} catch (ClassCastException e) {
						Bundle data = new Bundle();
						data.putString("domain_method", "01");
						data.putString("domain_userid", domainResult.beDeletedDevices.get(0).oldUserId);
						domainRejoinRequestId = contentProvider.sendRequest(REQUEST_ID_DEVICE_REJOIN_DOMAINS_HARDENING,
								data);
					}
				} else if (contentProvider.matchesRequestId(message, domainRemoveRequestId)) {
					try {
						CommonStructure.RemoveDeviceResult removeResult =
								(CommonStructure.RemoveDeviceResult) ResultCache.removeObject(message.requestId);

						if (removeResult != null) {
							// Success wipes every download record and all stored content and then
							// finishes. The result stays 2 here, as on failure, so the caller does
							// not treat it as a successful sign-in.
							if (removeResult.resultCode == 0) {
								DownloadDatabase.getInstance(SignInFlow.this).deleteAll(SignInFlow.this);
								MediaHubUtils.deleteAllContents(SignInFlow.this, true);
								dismissProgress();
								SignInFlow.this.setResult(2);
								SignInFlow.this.finish();
							} else if (removeResult.resultCode == 4009) {
								/* send broadcast for account removed */
								sendRemoveBroadcast();
								dismissProgress();

								// For 4009 the server's clientMessage replaces the generic
								// sign-in-again text.
								CommonDialog.showAlertMessage(SignInFlow.this, getText(R.string.failed_authorization),
										removeResult.clientMessage, retryHandler);
							} else {
								sendRemoveBroadcast();
								dismissProgress();

								CommonDialog.showAlertMessage(SignInFlow.this, getText(R.string.failed_authorization),
										getText(R.string.sign_in_again), retryHandler);
							}
						} else { /* if null */
							sendRemoveBroadcast();
							dismissProgress();
							CommonDialog.showAlertMessage(SignInFlow.this, getText(R.string.failed_authorization),
									getText(R.string.sign_in_again), retryHandler);
						}
					} catch (ClassCastException e) {
						Bundle data = new Bundle();
						data.putString("delete_device_uid", null);
						data.putString("old_user_id", domainResult.beDeletedDevices.get(0).oldUserId);
						domainRemoveRequestId = contentProvider.sendRequest(REQUEST_ID_DEVICE_REMOVE, data);
					}
				} else if (contentProvider.matchesRequestId(message, registerDeviceRequestId)) {
					try {
						CommonStructure.IdLabel registResult =
								(CommonStructure.IdLabel) ResultCache.removeObject(message.requestId);

						// Device registration is the last required step. Success sets the final
						// result before the episode request, so a failure in that request does not
						// change it.
						if (registResult == null) { /* if null */
							sendRemoveBroadcast();
							Toast.makeText(SignInFlow.this, getText(R.string.could_not_find_server), Toast.LENGTH_LONG)
									.show();
							SignInFlow.this.setResult(2);
							finishSignIn();
							SignInFlow.this.finish();
						} else if (registResult.resultCode == 0) {
							MediaHubUtils.logInfo(TAG, "mRequestedRegisterDevice end !!! ");

							if (actionBarCall) {
								SignInFlow.this.setResult(3);
							} else {
								SignInFlow.this.setResult(1);
							}

							Main.getContentApi(SignInFlow.this).setUserToken(userToken);
							Main.getContentApi(SignInFlow.this).setRefreshToken(refreshToken);
							if (mediaHubAccountPackage != null) {
								Main.getContentApi(SignInFlow.this).setSamsungAccount(loginId);
							} else {
								Main.getContentApi(SignInFlow.this).setSamsungAccount(MediaHubUtils.getAccountName(SignInFlow.this));
							}
							Main.getContentApi(SignInFlow.this).setNoSignInTime(20);

							episodeRequestId = contentProvider.sendRequest(REQUEST_ID_EPISODE, null);
						} else if (registResult.resultCode == 4002) {
							// Same max-devices handling as the domain-join 4002 branch: the timer
							// is stopped and the device-management dialog is shown.
							if (autoCancelTimer != null) {
								autoCancelTimer.cancel();
							}
							CommonDialog.showMaxDevices(SignInFlow.this, accountManageHandler);
						} else { /* other error */
							sendRemoveBroadcast();

							MediaHubUtils.logInfo(TAG, "mRequestedRegisterDevice fail !!!");
							Toast.makeText(SignInFlow.this, MediaHubUtils.getValueOrError(context, registResult.clientMessage, registResult.resultCode), Toast.LENGTH_LONG).show();
							SignInFlow.this.setResult(2);
							finishSignIn();
							SignInFlow.this.finish();
						}
					} catch (ClassCastException e) {
						registerDeviceRequestId = contentProvider.sendRequest(REQUEST_ID_REGIST_DEVICE, null);
					}
				} else if (contentProvider.matchesRequestId(message, episodeRequestId)) {
					try {
						CommonStructure.ChapterGroup eResult =
								(CommonStructure.ChapterGroup) ResultCache.removeObject(message.requestId);

						// An episode failure is only logged; the toast and success result below
						// still follow.
						if ((eResult == null) || (eResult.resultCode != 0)) {
							MediaHubUtils.logInfo(TAG, "mRequestIdNewEpisode fail !!!");
						} else {
							// One notification per new-episode entry. For productId 42 the
							// notification id and the PendingIntent request code are both 42, so
							// different products get separate notifications and intents, and a
							// later one for product 42 replaces the earlier one.
							for (int i = 0; i < eResult.newEpisodeList.size(); i++) {
								int episodeId = eResult.newEpisodeList.get(i).productId;
								remoteViews =
										new RemoteViews(SignInFlow.this.getPackageName(), R.layout.notification_episode);
								remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.icon);
								remoteViews.setTextViewText(R.id.tv_notifi_title,
										getText(R.string.new_episode_title));
								remoteViews.setTextViewText(R.id.tv_episode_title, eResult.newEpisodeList.get(i).productTitle);
								remoteViews.setTextViewText(R.id.tv_total,
										"( " + Integer.toString(eResult.newEpisodeList.get(i).newEpCnt) + " )");

								// Layout class 1 opens the landscape detail screen and also picks
								// the 48-pixel icon below.
								Intent detailIntent =
										new Intent(context,
												(NetworkHelper.getScreenLayoutClass(context) == 1) ? TvStoreSeasonDetailLand.class
														: TvStoreSeasonDetail.class);
								// CLEAR_TOP reuses an existing detail screen in the task instead
								// of stacking a new one on top of it.
								detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								detailIntent.putExtra("product_id", episodeId);
								// Using episodeId as the request code keeps each product's
								// PendingIntent separate, since intents that differ only in extras
								// would otherwise match.
								PendingIntent pIntent =
										PendingIntent.getActivity(context, episodeId, detailIntent, 0);
								notification = new Notification();
								notification.icon =
										(NetworkHelper.getScreenLayoutClass(context) == 1) ? R.drawable.icon_48
												: R.drawable.icon;
								notification.tickerText = getText(R.string.app_name);
								notification.contentView = remoteViews;
								notification.contentIntent = pIntent;
								notification.flags |= Notification.FLAG_AUTO_CANCEL;

								// the product id doubles as the notification id
								notificationManager.notify(episodeId, notification);

								// clear the ticker text for the next notification
								notification.tickerText = null;
							}

						}

						// This is reached whether or not the episode request succeeded, so sign-in
						// is reported as successful here.
						Toast.makeText(SignInFlow.this, getText(R.string.toast_sign_in_successful), Toast.LENGTH_LONG)
								.show();

						if (actionBarCall) {
							SignInFlow.this.setResult(3);
						} else {
							SignInFlow.this.setResult(1);
						}
						SignInFlow.this.finish();
					} catch (ClassCastException e) {
						episodeRequestId = contentProvider.sendRequest(REQUEST_ID_EPISODE, null);
					}
				} else if (contentProvider.matchesRequestId(message, refreshTokenRequestId)) {
					try {
						CommonStructure.AccessTokenInfo contentInfo =
								(CommonStructure.AccessTokenInfo) ResultCache.removeObject(message.requestId);

						if (contentInfo != null) {
							if (AppState.logLevel == 1) {
								ContentFormatter contentFormatter = new ContentFormatter();
								MediaHubUtils.logInfo(
										TAG,
										"RefreshToken MH_REQ_A***_A*****_BY_R******_T**** u***_t**** == "
												+ contentFormatter.mask(contentInfo.accessToken) + " / r******_t**** == "
												+ contentFormatter.mask(contentInfo.refreshToken));
								MediaHubUtils.logInfo(
										TAG,
										"RefreshToken Request U***T**** start mE**** = " + contentFormatter.mask(contentInfo.error)
												+ " / mE****_c*** = " + contentFormatter.mask(contentInfo.errorCode)
												+ " / mE****_d********** = "
												+ contentFormatter.mask(contentInfo.errorDescription));
							} else {
								MediaHubUtils.logInfo(TAG,
										"RefreshToken MH_REQ_AUTH_ACCESS_BY_REFRESH_TOKEN user_token == "
												+ new ContentFormatter().mask(contentInfo.accessToken)
												+ " / refresh_token == "
												+ new ContentFormatter().mask(contentInfo.refreshToken));
								MediaHubUtils.logInfo(TAG, "RefreshToken Request UserToken start mError = "
										+ contentInfo.error + " / mError_code = " + contentInfo.errorCode
										+ " / mError_description = " + contentInfo.errorDescription);
							}
						} else {
							MediaHubUtils.logInfo(TAG, "RefreshToken a***A*****T**** == null");
						}
						// The refreshed tokens replace the local ones. refreshFlowPending makes
						// the next user-token failure final.
						if ((contentInfo != null) && (contentInfo.accessToken != null)) {
							refreshFlowPending = true;
							userToken = contentInfo.accessToken;
							refreshToken = contentInfo.refreshToken;
							Bundle data = new Bundle();
							data.putString("user_token", userToken);
							userTokenRequestId = contentProvider.sendRequest(REQUEST_ID_USER_TOKEN, data);
						} else {
							MediaHubUtils.logInfo(TAG, "mRequestUserTokenByRefreshToken fail !!!");

							// A failed refresh clears both stored tokens, so the next launch goes
							// through the full verify-and-auth-code path.
							Main.getContentApi(SignInFlow.this).setUserToken(null);
							Main.getContentApi(SignInFlow.this).setRefreshToken(null);
							Toast.makeText(SignInFlow.this, getText(R.string.invalid_authorization), Toast.LENGTH_LONG)
									.show();
							SignInFlow.this.setResult(2);
							finishSignIn();
							SignInFlow.this.finish();
						}
					} catch (ClassCastException e) {
						Bundle data = new Bundle();
						data.putString("refresh_Token", refreshToken);
						refreshTokenRequestId = contentProvider.sendRequest(REQUEST_ID_GET_USER_TOKEN_BY_REFRESH_TOKEN, data);
					}
				}
			} else if (action.equals("com.samsung.mediahub.drm.EVENT_PROCESSED")) {
				if (domainState == DomainState.DOMAIN_STATE_JOIN) {
					domainState = DomainState.DOMAIN_STATE_NONE;
					MediaHubUtils.logInfo(TAG, "joinDomain OK !!!");
					MediaHubUtils.logInfo(TAG, "mRequestedRegisterDevice start !!! ");
					registerDeviceRequestId = contentProvider.sendRequest(REQUEST_ID_REGIST_DEVICE, null);
				} else if (domainState == DomainState.DOMAIN_STATE_REJOIN) {
					domainState = DomainState.DOMAIN_STATE_LEAVE;

					// The leave uses the old service and account ids from the first device that
					// must be removed, kept in domainResult.
					int leaveDomainResult =
							DrmManager.queryAttributeString(domainResult.beDeletedDevices.get(0).deviceLeaveDomainUrl,
									domainResult.beDeletedDevices.get(0).oldServiceId, domainResult.beDeletedDevices.get(0).oldAccountId);
					MediaHubUtils.logInfo("MediaHubDRM", "leaveDomainResult == " + leaveDomainResult);

					if (leaveDomainResult != DRM_NO_ERROR) {
						/* send broadcast for account removed */
						sendRemoveBroadcast();
						dismissProgress();

						domainState = DomainState.DOMAIN_STATE_NONE;
						CommonDialog.showAlertMessage(SignInFlow.this, getText(R.string.failed_authorization),
								getText(R.string.sign_in_again), retryHandler);
					}
				} else if (domainState == DomainState.DOMAIN_STATE_LEAVE) {
					domainState = DomainState.DOMAIN_STATE_NONE;
					MediaHubUtils.logInfo(TAG, "LeaveDomain OK !!!");
					MediaHubUtils.logInfo(TAG, "mRequestIdRemoveDevices start !!! ");

					Bundle data = new Bundle();
					data.putString("delete_device_uid", null);
					data.putString("old_user_id", domainResult.beDeletedDevices.get(0).oldUserId);
					domainRemoveRequestId = contentProvider.sendRequest(REQUEST_ID_DEVICE_REMOVE, data);
				}
			} else if (action.equals("com.samsung.mediahub.drm.EVENT_NOT_PROCESSED")) {
				/* send broadcast for account removed */
				sendRemoveBroadcast();
				dismissProgress();
				// A failed leave or rejoin ends at the sign-in-again alert. A failed join, or an
				// event in any other state, ends the flow with result 2.
				if ((domainState == DomainState.DOMAIN_STATE_LEAVE)
						|| (domainState == DomainState.DOMAIN_STATE_REJOIN)) {
					CommonDialog.showAlertMessage(SignInFlow.this, getText(R.string.failed_authorization),
							getText(R.string.sign_in_again), retryHandler);
				} else {
					MediaHubUtils.logInfo(TAG, "Drm Domain fail !!!");
					Toast.makeText(SignInFlow.this, getText(R.string.toast_sign_in_fail), Toast.LENGTH_LONG).show();
					SignInFlow.this.setResult(2);
					finishSignIn();
					SignInFlow.this.finish();
				}
			} else if (action.equals("com.osp.app.signin.mediahub.RemoveResponse")) {
				// The account app's reply to the remove broadcast. When "remove" is true, every
				// stored credential is cleared and no-sign-in time is reset to 0; the activity
				// finishes either way.
				dismissProgress();
				if (intent != null) {
					MediaHubUtils.logInfo(TAG,
							"intent.getBooleanExtra(remove, false) == "
									+ intent.getBooleanExtra("remove", false));
					if (intent.getBooleanExtra("remove", false)) {
						Main.getContentApi(SignInFlow.this).setUserToken(null);
						Main.getContentApi(SignInFlow.this).setRefreshToken(null);
						Main.getContentApi(SignInFlow.this).setSamsungAccount(null);
						Main.getContentApi(SignInFlow.this).setNoSignInTime(0);
						finishSignIn();
					}
				}

				SignInFlow.this.finish();
			}
		}
	};

	/**
	 * Sets the starting state; caseMode starts as verify-and-auth-code. onCreate may change it
	 * before the account view is launched.
	 */
	public SignInFlow() {
		this.paused = false;
		this.progressDialog = null;
		this.accountViewShowing = false;
		this.authCode = null;
		this.signUpInfo = null;
		this.caseMode = CaseMode.CASE_VERIFY_AND_AUTH_CODE_MODE;

		this.domainState = DomainState.DOMAIN_STATE_NONE;

		this.progressLayout = null;
		this.domainResult = null;
		this.goToHome = false;
		this.actionBarCall = false;
		this.removeAccount = false;
		this.accountInfo = false;
		this.changePassword = false;
		this.termsAndConditions = false;

		this.userToken = null;
		this.refreshToken = null;
		this.loginId = null;

		this.samsungAccountPackage = null;
		this.alternativeAccountPackage = null;
		this.mediaHubAccountPackage = null;
		this.refreshFlowPending = false;
		this.autoCancelTimer = null;

		this.failedHandler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				MediaHubUtils.logInfo(TAG, "mSignIn failed !!!");
				finishSignIn();
				SignInFlow.this.finish();
			}
		};

		// Routing uses arg1 and forwards what. For example arg1 1 with what 1 reaches
		// finishHandler, which finishes with result 2; arg1 9 reaches browserHandler; other arg1
		// values are dropped.
		this.routingHandler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				switch (m.arg1) {
					case 0:
					case 1:
					case 2:
						SignInFlow.this.finishHandler.sendEmptyMessage(m.what);
						break;
					case 9:
						browserHandler.sendEmptyMessage(m.what);
						break;
					default:
						break;
				}
			}
		};

		// Sets result 2 for every message, but only what 1 also finishes the activity.
		this.finishHandler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				setResult(2);
				switch (m.what) {
					case 1:
						setResult(2);
						finishSignIn();
						SignInFlow.this.finish();
						break;
					default:
						break;
				}
			}
		};

		// Unlike finishHandler, other what values leave the result unchanged.
		this.finishOnResultHandler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				switch (m.what) {
					case 1:
						setResult(2);
						finishSignIn();
						SignInFlow.this.finish();
						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * Returns the activity that is currently live, or null after onDestroy.
	 */
	public static SignInFlow getInstance() {
		return SignInFlow.sInstance;
	}

	public static boolean isRunning() {
		return SignInFlow.sRunning;
	}

	/**
	 * Only navigates home when the "go_to_home" extra was true. Callers still call finish
	 * themselves, and a result is not set here.
	 */
	private void finishSignIn() {
		/* go home if the caller asked for it */
		if (this.goToHome) {
			MediaHubUtils.openMain(this);
		}
	}

	/**
	 * Launches the account view of the preferred installed account app with request code 1;
	 * account_mode depends on caseMode. Any exception, such as the activity not being found,
	 * cancels the flow with result 2.
	 */
	private void requestAuthCode() {
		MediaHubUtils.logInfo(TAG, "S******_A****** Start !!!! bRequestAuthcode");

		try {
			/* 1. request auth code */
			Intent intent = new Intent();
			if (mediaHubAccountPackage != null) {
				intent.setClassName("com.osp.app.signin.mediahub", "com.osp.app.signin.mediahub.AccountView");
			} else if (alternativeAccountPackage != null) {
				intent.setClassName("com.osp.app.signin.alternative", "com.osp.app.signin.alternative.AccountView");
			} else {
				intent.setClassName("com.osp.app.signin", "com.osp.app.signin.AccountView");
			}
			intent.putExtra("client_id", "YOUR_CLIENT_ID");
			intent.putExtra("client_secret", "YOUR_CLIENT_SECRET");
			intent.putExtra("OSP_VER", "OSP_02");
			if (this.caseMode == CaseMode.CASE_NEED_AUTH_CODE) {
				intent.putExtra("account_mode", "REQUEST_AUTHCODE");
			} else {
				intent.putExtra("account_mode", "ACCOUNT_VERIFY");
			}
			// While the account view is showing, onTouchEvent treats a touch on this activity as a
			// cancel.
			this.accountViewShowing = true;
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			Toast.makeText(SignInFlow.this, getText(R.string.toast_sign_in_fail), Toast.LENGTH_LONG).show();
			this.cancelSignIn();
		}
	}

	/**
	 * Does not clear the field after dismissing, so a later call dismisses the same dialog again.
	 */
	private void dismissProgress() {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}

	/**
	 * Shared cancel path: hides any progress dialog, sets result 2, honours goToHome and finishes.
	 */
	private void cancelSignIn() {
		dismissProgress();
		setResult(2);
		this.finishSignIn();
		SignInFlow.this.finish();
	}

	/**
	 * 300000 ms is five minutes. Any earlier timer is cancelled first, so only the latest schedule
	 * can fire, and the task runs cancelSignIn on the Timer's own thread.
	 */
	private void startAutoCancelTimer() {
		TimerTask autoCancelTask = new TimerTask() {
			@Override
			public void run() {
				MediaHubUtils.logInfo(TAG, "signinAutoCancelTimer");
				cancelSignIn();
			}
		};

		if (this.autoCancelTimer != null) {
			this.autoCancelTimer.cancel();
		}
		this.autoCancelTimer = new Timer();
		this.autoCancelTimer.schedule(autoCancelTask, 300000L);
	}

	/**
	 * Only the dedicated media hub account app is told about removal; with any other account app
	 * this does nothing.
	 */
	private void sendRemoveBroadcast() {
		/* send broadcast for account removed */
		if (mediaHubAccountPackage != null) {
			Intent removeIntent = new Intent("com.osp.app.signin.mediahub.Remove");
			sendBroadcast(removeIntent);
		}
	}

	/**
	 * Back on key-up ends the flow without setting a result, so the last result set stays;
	 * onCreate sets 2 as the default.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			this.finishSignIn();
			SignInFlow.this.finish();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Handles three request codes: 1 for the account view, REQUEST_ID_DEVICE_MY_DEVICES for device
	 * management and 2 for account info.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		SignInFlow.sRunning = false;
		this.accountViewShowing = false;

		if (requestCode == 1) {
			MediaHubUtils.logInfo(TAG, "com.profile.app.account  onActivityResult resultCode == " + resultCode);

			switch (resultCode) {
				// The timer is restarted on each RESULT_OK, so each launch of the account view
				// gets its own five minutes.
				case RESULT_OK:
					/* start timer - for auto cancel case */
					this.startAutoCancelTimer();

					// When the dedicated account app returned a login id that differs from the
					// device account name, the stored user id, tokens and account are cleared so
					// that no old session is reused.
					if (mediaHubAccountPackage != null) {
						String currentAccount = MediaHubUtils.getAccountName(this);
						loginId = data.getStringExtra("login_id");

						ContentFormatter contentFormatter = new ContentFormatter();
						MediaHubUtils.logInfo(TAG, "data.getStringExtra(Constant.P*************_GET_EXTRA_A******) == "
								+ contentFormatter.mask(loginId));
						MediaHubUtils.logInfo(TAG, "c******A******FromA******M****** == "
								+ contentFormatter.mask(currentAccount));

						if (loginId == null) {
							Toast.makeText(this, getText(R.string.toast_sign_in_fail), Toast.LENGTH_LONG).show();
							this.finishSignIn();
							SignInFlow.this.finish();
							break;
						} else if (!loginId.equals(currentAccount)) {
							Main.getContentApi(this).setUserIdAndCheck(null);
							Main.getContentApi(this).setUserToken(null);
							Main.getContentApi(this).setRefreshToken(null);
							Main.getContentApi(this).setSamsungAccount(null);
						}
					}

					switch (this.caseMode) {
						case CASE_NEED_AUTH_CODE:
							/* 2. getAuthcode */
							this.authCode = data.getStringExtra("authcode");
							this.signUpInfo = data.getStringExtra("signUpInfo");

							if (this.signUpInfo != null) {
								if (AppState.logLevel == 1) {
									ContentFormatter contentFormatter = new ContentFormatter();
									MediaHubUtils.logInfo(TAG,
											"mS***U*I*** == " + contentFormatter.mask(this.signUpInfo));
								} else {
									MediaHubUtils.logInfo(TAG, "mSignUpInfo == " + this.signUpInfo);
								}
							}
							if (this.authCode != null) {
								if (AppState.logLevel == 1) {
									ContentFormatter contentFormatter = new ContentFormatter();
									MediaHubUtils.logInfo(TAG, "mA***C*** ==" + contentFormatter.mask(this.authCode));
								} else {
									MediaHubUtils.logInfo(TAG, "mAuthCode ==" + new ContentFormatter().mask(this.authCode));
								}

								/* 3. request user token, refresh token */
								MediaHubUtils.logInfo(TAG, "mRequestUserToken Start !!!!");
								Bundle requestData = new Bundle();
								requestData.putString("auth_code", this.authCode);
								this.authCodeRequestId = this.contentProvider.sendRequest(REQUEST_ID_AUTHCODE, requestData);
							} else {
								MediaHubUtils.logInfo(TAG, "CASE_NEED_AUTH_CODE  mAuthCode == null");
								Toast.makeText(this, getText(R.string.toast_sign_in_fail), Toast.LENGTH_LONG).show();
								this.finishSignIn();
								SignInFlow.this.finish();
							}
							break;
						// userToken was loaded in onCreate's verify-only branch and goes straight
						// to the user-token request.
						case CASE_NEED_VERIFY_MODE:
							MediaHubUtils.logInfo(TAG, "mRequestSignIn start !!! ");

							Bundle requestData = new Bundle();
							requestData.putString("user_token", userToken);
							userTokenRequestId = contentProvider.sendRequest(REQUEST_ID_USER_TOKEN, requestData);
							break;
						// Trace: the first RESULT_OK arrives in this mode, the mode switches to
						// NEED_AUTH_CODE and the view is launched again with REQUEST_AUTHCODE; its
						// RESULT_OK is then handled by the NEED_AUTH_CODE branch.
						case CASE_VERIFY_AND_AUTH_CODE_MODE:
							this.caseMode = CaseMode.CASE_NEED_AUTH_CODE;
							this.requestAuthCode();
							break;
						default:
							break;
					}
					break;
				case RESULT_CANCELED:
					MediaHubUtils.logInfo(TAG, "mSignIn cancel !!!");
					this.finishSignIn();
					SignInFlow.this.finish();
					break;
				case 1:
					// Result 1 with "passwordBlock" locks purchasing (state 1) and shows an alert
					// whose failedHandler finishes; without the extra it simply finishes.
					if ((data == null) || !data.getBooleanExtra("passwordBlock", false)) {
						MediaHubUtils.logInfo(TAG, "mSignIn failed !!!");
						this.finishSignIn();
						SignInFlow.this.finish();
					} else {
						/* locked for password */
						Main.getContentApi(this).setPurchaseLockState(1);
						CommonDialog.showAlertMessage(this, getResources().getText(R.string.purchasing_locked_title),
								getResources().getText(R.string.wrong_password_purchase_locked), this.failedHandler);
					}
					break;
				case 2:
					MediaHubUtils.logInfo(TAG, "mSignIn fail !!!");
					setResult(2);
					this.finishSignIn();
					SignInFlow.this.finish();
					break;
				// Codes 3 to 6 are all treated as plain failures with a toast; any other unknown
				// code is ignored.
				case 3:
				case 4:
				case 5:
				case 6:
					MediaHubUtils.logInfo(TAG, "mSignIn fail !!!");
					Toast.makeText(this, getText(R.string.toast_sign_in_fail), Toast.LENGTH_LONG).show();
					setResult(2);
					this.finishSignIn();
					SignInFlow.this.finish();
					break;
				default:
					break;
			}
		} else if (requestCode == REQUEST_ID_DEVICE_MY_DEVICES) {
			// Device management returning 1 retries the domain join with the same user id;
			// returning 2 leads to the sign-in-again alert.
			switch (resultCode) {
				case 1:
					Bundle requestData = new Bundle();
					requestData.putString("domain_method", "01");
					requestData.putString("domain_userid", signInResult.userId);
					domainJoinRequestId = contentProvider.sendRequest(REQUEST_ID_DEVICE_DOMAINS_HARDENING, requestData);
					break;
				case 2:
					CommonDialog.showAlertMessage(this, getText(R.string.failed_authorization),
							getText(R.string.sign_in_again), this.retryHandler);
					break;
				default:
					break;
			}
		} else if (requestCode == 2) {
			// From account info, any result other than 1 finishes. A result of 1 without
			// "passwordBlock" leaves this activity open.
			if (resultCode != 1) {
				this.finish();
			} else {
				if (data != null && data.getBooleanExtra("passwordBlock", false)) {
					/* block device locked password */
					Main.getContentApi(this).setPurchaseLockState(1);
					CommonDialog.showAlertMessage(this, this.getResources().getText(R.string.purchasing_locked_title),
							this.getResources().getText(R.string.wrong_password_purchase_locked), this.failedHandler);
				}
			}
		}

		// After every result the progress layout is shown again; layout class 1 removes its
		// background.
		this.progressLayout = (LinearLayout) this.findViewById(R.id.ll_progress);
		if (NetworkHelper.getScreenLayoutClass(this) == 1) {
			this.progressLayout.setBackgroundDrawable(null);
		}
		this.progressLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only for layout class 0, with Main running, and only when the previous screen is one of
		// four category screens, is the orientation theme reapplied on Main.
		if (NetworkHelper.getScreenLayoutClass(this) == 0) {
			Main main = Main.getInstance();
			if (main != null) {
				if ((ScreenNavigator.getPreviousScreen() == ScreenNavigator.Screen.MEDIA_HUB)
						|| (ScreenNavigator.getPreviousScreen() == ScreenNavigator.Screen.TV_STORE_CATEGORY)
						|| (ScreenNavigator.getPreviousScreen() == ScreenNavigator.Screen.MOVIE_STORE_CATEGORY)
						|| (ScreenNavigator.getPreviousScreen() == ScreenNavigator.Screen.MY_MEDIA_CATEGORY)) {
					main.applyOrientationTheme(newConfig);
				}
			}
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The receiver is registered and result 2 set before any branch can start a request. The first
	 * matching branch below decides the mode or finishes early.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SignInFlow.sInstance = this;
		this.goToHome = false;
		SignInFlow.sRunning = true;
		this.removeAccount = false;

		// Every flag defaults to false when the extras are absent.
		Bundle extras = ScreenNavigator.getIntentExtras(this);
		if (extras != null) {
			this.goToHome = extras.getBoolean("go_to_home");
			this.actionBarCall = extras.getBoolean("action_bar_call");
			this.removeAccount = extras.getBoolean("remove_account");
			this.accountInfo = extras.getBoolean("account_info");
			this.changePassword = extras.getBoolean("change_password");
			this.termsAndConditions = extras.getBoolean("terms_and_conditions");
		}

		MediaHubUtils.lockOrientation(this);

		// The connection must exist before requestAuthCode or any response handling uses
		// contentProvider.
		this.contentProvider = ContentProviderHelper.connect(this);

		this.authCode = null;
		this.domainState = DomainState.DOMAIN_STATE_NONE;

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
		filter.addAction("com.samsung.mediahub.drm.EVENT_PROCESSED");
		filter.addAction("com.samsung.mediahub.drm.EVENT_NOT_PROCESSED");
		filter.addAction("com.osp.app.signin.mediahub.RemoveResponse");
		// Registered for this activity's whole life and unregistered in onDestroy.
		this.registerReceiver(this.responseReceiver, filter);

		// The default result, so early exits and the back key report failure unless a step
		// replaces it.
		setResult(2);

		this.setContentView(R.layout.sing_in_flow);
		this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// The stored account name is compared with the device's current account to decide whether
		// the stored tokens may be reused.
		String prevCurrentAccount = Main.getContentApi(this).getSamsungAccount();
		String currentAccount = MediaHubUtils.getAccountName(this);

		ContentFormatter contentFormatter = new ContentFormatter();
		MediaHubUtils.logInfo(TAG,
				"prevSigninS******A****** == " + contentFormatter.mask("DEMAIL:" + prevCurrentAccount));
		MediaHubUtils.logInfo(TAG,
				"c******A******F***A******M****** == " + contentFormatter.mask("DEMAIL:" + currentAccount));

		// Set by every branch that handles the launch itself or finishes, so requestAuthCode runs
		// only for the three sign-in modes.
		boolean finishActivity = false;
		this.samsungAccountPackage = MediaHubUtils.getSignInPackageInfo(this);
		this.alternativeAccountPackage = MediaHubUtils.getAlternativeSignInPackageInfo(this);
		this.mediaHubAccountPackage = MediaHubUtils.getMediaHubSignInPackageInfo(this);

		if (!MediaHubUtils.isNetworkConnected(this)) {
			MediaHubUtils.logInfo(TAG, " SIGN_IN_FLOW No Network");
			setResult(2);
			CommonDialog.showToast(this, getText(R.string.network_not_connected), Toast.LENGTH_LONG);
			this.finish();
			finishActivity = true;
		} else if ((Main.getContentApi(this).getShopId() == null) || (Main.getContentApi(this).getChannelId() == null)) {
			MediaHubUtils.logInfo(TAG, " SIGN_IN_FLOW No shopid or No Channelid");
			setResult(2);
			CommonDialog.showToast(this, getText(R.string.connecting_server), Toast.LENGTH_LONG);
			this.finish();
			finishActivity = true;
		} else if (samsungAccountPackage == null) {
			MediaHubUtils.logInfo(TAG, " SIGN_IN_FLOW S******A****** package Not Fond");
			CommonDialog.showAccountNotFound(this, this.downloadNotifyHandler);
			finishActivity = true;
		} else if ((mediaHubAccountPackage == null) && (alternativeAccountPackage == null) && (samsungAccountPackage.versionCode == 1)) {
			MediaHubUtils.logInfo(TAG, " SIGN_IN_FLOW S******A****** package Not Fond 2");
			if (mediaHubAccountPackage == null) {
				Main.getContentApi(this).setSamsungAccount(null);
			}
			CommonDialog.showAccountNotFound(this, this.downloadNotifyHandler);
			finishActivity = true;
		} else if (this.removeAccount) {
			MediaHubUtils.logInfo(TAG, " SIGN_IN_FLOW S******A****** Removed!!!");

			this.progressLayout = (LinearLayout) this.findViewById(R.id.ll_progress);
			if (NetworkHelper.getScreenLayoutClass(this) == 1) {
				this.progressLayout.setBackgroundDrawable(null);
			}
			this.progressLayout.setVisibility(View.VISIBLE);
			// The activity stays open behind the progress layout while the remove dialog is shown;
			// removeHandler and RemoveResponse finish it.
			CommonDialog.showRemoveAccount(this, this.removeHandler);
			finishActivity = true;
		} else if (this.accountInfo) {
			MediaHubUtils.logInfo(TAG, " SIGN_IN_FLOW call AccountInfo");

			Intent intent = new Intent("com.msc.action.samsungaccount.mediahub.accountinfo");
			// Request code 2 brings the result back to the account-info branch of
			// onActivityResult.
			this.startActivityForResult(intent, 2);
			finishActivity = true;
		} else if (this.changePassword) {
			MediaHubUtils.logInfo(TAG, " SIGN_IN_FLOW call ChangePassword");

			Intent intent = new Intent("com.msc.action.samsungaccount.mediahub.changepassword");
			this.startActivity(intent);
			this.finish();
			finishActivity = true;
		} else if (this.termsAndConditions) {
			MediaHubUtils.logInfo(TAG, " SIGN_IN_FLOW call TermsAndConditions");

			Intent intent = new Intent("com.msc.action.samsungaccount.mediahub.tncs");
			this.startActivity(intent);
			this.finish();
			finishActivity = true;
		} else if ((currentAccount == null) || (prevCurrentAccount == null)
						|| (Main.getContentApi(this).getUserToken() == null)
						|| (Main.getContentApi(this).getUserId() == null)) {
			// Missing current account, stored account, user token or user id forces the full
			// verify-and-auth-code path with every stored token cleared.
			MediaHubUtils.logInfo(TAG, " 1.CASE_VERIFY_AND_AUTH_CODE_MODE");

			this.userToken = null;
			this.refreshToken = null;
			Main.getContentApi(this).setUserToken(null);
			Main.getContentApi(this).setRefreshToken(null);
			Main.getContentApi(this).setSamsungAccount(null);
			this.caseMode = CaseMode.CASE_VERIFY_AND_AUTH_CODE_MODE;
		} else if (!currentAccount.equals(prevCurrentAccount)) {
			// A different device account also forces the full path, so tokens of the earlier
			// account are not reused.
			MediaHubUtils.logInfo(TAG, " 2.CASE_VERIFY_AND_AUTH_CODE_MODE");

			this.userToken = null;
			this.refreshToken = null;
			Main.getContentApi(this).setUserToken(null);
			Main.getContentApi(this).setRefreshToken(null);
			Main.getContentApi(this).setSamsungAccount(null);
			this.caseMode = CaseMode.CASE_VERIFY_AND_AUTH_CODE_MODE;
		} else if (!Main.getContentApi(this).canSignIn()) { /* verified */
			// Same account with stored tokens: only verification is needed, then the stored user
			// token is checked with the server.
			MediaHubUtils.logInfo(TAG, " 3.CASE_ONLY_VERIFY_MODE");

			this.userToken = Main.getContentApi(this).getUserToken();
			this.refreshToken = Main.getContentApi(this).getRefreshToken();
			this.caseMode = CaseMode.CASE_NEED_VERIFY_MODE;
		} else {
			// Already signed in, so success is reported at once with the same 3-or-1 choice as the
			// full flow.
			MediaHubUtils.logInfo(TAG, "NO_CASE");
			if (this.actionBarCall) {
				setResult(3);
			} else {
				setResult(1);
			}
			this.finish();
			finishActivity = true;
		}

		if (!finishActivity) {
			this.requestAuthCode();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference and stops the timer so it cannot cancel a destroyed
		// activity.
		SignInFlow.sInstance = null;

		if (this.autoCancelTimer != null) {
			this.autoCancelTimer.cancel();
		}

		SignInFlow.sRunning = false;
		this.unregisterReceiver(this.responseReceiver);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// ErrorNotifier receives this flag with each failed response.
		this.paused = true;

		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.paused = false;

		// The layout exists only after a result or the remove-account branch has set it.
		if (this.progressLayout != null) {
			this.progressLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the account view is showing, any touch on this activity cancels with result 2.
		if (this.accountViewShowing) {
			setResult(2);
			this.finishSignIn();
			SignInFlow.this.finish();
		}
		return super.onTouchEvent(event);
	}
}
