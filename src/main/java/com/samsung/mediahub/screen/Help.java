/*
 * Sends request 4 through the content provider helper on create, then waits for the response
 * broadcast that carries its request id. A failed response goes to ErrorNotifier. A missing
 * result, or one with a nonzero resultCode, shows a simple alert. A good result opens the help
 * dialog. The alerts and ErrorNotifier get finishHandler, and the help dialog finishes the screen
 * on dismiss.
 */
package com.samsung.mediahub.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.customview.MHBaseActivity;

/**
 * The help text of the screen named by help_screen_id (request 4), shown in the help dialog; the
 * screen closes with the dialog.
 */
public class Help extends MHBaseActivity {

	/**
	 * Connected in onCreate before the request is sent, and used again to decode and match each
	 * response.
	 */
	private ContentProviderHelper contentProviderHelper;
	/**
	 * The id of the one request this screen sends; responses carrying any other id are ignored.
	 */
	private long requestId;
	/**
	 * Tells ErrorNotifier whether the screen is in the background when an error arrives.
	 */
	private boolean paused = false;

	/**
	 * Any message closes the screen, whatever its what.
	 */
	public final Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};

	private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle args = intent.getExtras();
			if (args == null) {
				return;
			}
			RequestMessage response = contentProviderHelper.getRequestMessage(args);
			// Every screen's responses share this broadcast action, so only the one that matches
			// requestId is handled here.
			if (!contentProviderHelper.matchesRequestId(response, requestId)) {
				return;
			}
			if (!args.getBoolean("response_msg")) {
				ErrorNotifier.handleError(Help.this, paused, false, args.getInt("error_code"),
						args.getString("error_msg"), finishHandler);
				return;
			}
			// removeObject takes the result out of the cache, so it can be read only once.
			CommonStructure.IdTitle help = (CommonStructure.IdTitle) ResultCache.removeObject(response.requestId);
			if (help == null) {
				CommonDialog.showSimpleAlert(Help.this, getText(R.string.could_not_find_server), finishHandler);
			} else if (help.resultCode != 0) {
				CommonDialog.showSimpleAlert(Help.this,
						MediaHubUtils.getValueOrError(Help.this, help.clientMessage, help.resultCode), finishHandler);
			} else {
				// The dialog's dismiss listener closes the screen together with the dialog.
				CommonDialog.showHelp(Help.this, help.helpDescription).setDismissListener(
						new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								finish();
							}
						});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentProviderHelper = ContentProviderHelper.connect(this);
		MediaHubUtils.registerAppReceiver(this, responseReceiver, new IntentFilter("com.samsung.mediahub.contentProvider.RESPONSE"));

		Bundle extras = ScreenNavigator.getIntentExtras(this);
		Bundle request = new Bundle();
		// With no extras, screen_id is sent as null.
		request.putString("screen_id", extras != null ? extras.getString("help_screen_id") : null);
		requestId = contentProviderHelper.sendRequest(4, request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the receiver registration in onCreate.
		unregisterReceiver(responseReceiver);
		super.onDestroy();
	}
}
