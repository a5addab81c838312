package com.samsung.mediahub.contentProvider;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.samsung.mediahub.R;
import com.samsung.mediahub.common.CommonDialog;

/**
 * Shows a failed content request (a RESPONSE broadcast with response_msg false) to the user.
 */
public class ErrorNotifier {

    /**
     * A paused screen shows nothing. A network failure (error_code 1) on a screen whose content is
     * already loaded is only a toast; every other failure is a dialog with the request's message,
     * or could_not_find_server when it has none. The dialog's reply goes to handler.
     */
    public static CommonDialog handleError(Context context, boolean paused, boolean loaded, int errorCode, String message,
            Handler handler) {
        if (paused) {
            return null;
        }
        CharSequence text = message != null ? message : context.getText(R.string.could_not_find_server);
        if (errorCode == 1) {
            if (loaded) {
                CommonDialog.showToast(context, text, Toast.LENGTH_SHORT);
                return null;
            }
            return CommonDialog.showNetworkDisconnected(context, text, handler);
        }
        return CommonDialog.showSimpleAlert(context, text, handler);
    }
}
