/*
 * On create this activity only opens the confirm dialog and waits for a message on deleteHandler.
 * A message with what 1 runs the deletion on a worker thread under a progress dialog that cannot
 * be cancelled. The toast, the widget broadcast and finish then run back on the UI thread. Any
 * other what just closes the screen.
 */
package com.samsung.mediahub.screen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.samsung.mediahub.R;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.customview.MHActionBarActivity;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.download.DownloadHelper;

/**
 * Asks before deleting every downloaded content; on OK stops the downloads, deletes the files
 * and the My Media rows, then closes.
 */
public class DeleteAllContent extends MHActionBarActivity {

	public final Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message other than 1 closes the screen with nothing deleted.
			if (msg.what != 1) {
				finish();
				return;
			}
			// The final two arguments make the dialog indeterminate and not cancelable, so the
			// user cannot leave while the deletion runs.
			final ProgressDialog progress = ProgressDialog.show(DeleteAllContent.this, "",
					getText(R.string.deleting), true, false);
			new Thread(new Runnable() {
				public void run() {
					DownloadHelper downloadHelper = DownloadHelper.getInstance();
					// When there is no DownloadHelper instance, nothing is cancelled and the
					// deletion still goes ahead.
					if (downloadHelper != null) {
						downloadHelper.cancelAll();
					}
					MediaHubUtils.clearAllData(DeleteAllContent.this, false);
					DownloadDatabase.getInstance(DeleteAllContent.this).deleteAll(DeleteAllContent.this);
					// The dialog, the toast and finish must run on the UI thread, not on the
					// worker.
					runOnUiThread(new Runnable() {
						public void run() {
							progress.dismiss();
							CommonDialog.showToast(DeleteAllContent.this, getString(R.string.toast_deleting_done),
									Toast.LENGTH_SHORT);
							// Widgets listening for this action refresh after the content is gone.
							sendBroadcast(new Intent("com.samsung.mediahub.widget.update"));
							finish();
						}
					});
				}
			}).start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonDialog.showDeleteAllContents(this, deleteHandler);
	}
}
