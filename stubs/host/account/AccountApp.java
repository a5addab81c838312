/*
 * Stand-in for the account application (com.osp.app.signin) that the app's sign-in flow opens
 * for a result. The account service is not rebuilt: asked for an auth code, it answers at once
 * with a signed-in account and a code that the stand-in store server exchanges for a token, and
 * holds the account in the device's account list, as the real application does once signed in.
 * Its screens reached by action (account information, change password, terms) only take their
 * intent; the account information returns, as the user leaving it does.
 */
package account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

public final class AccountApp {

    public static final String PACKAGE = "com.osp.app.signin";
    /** The screen that the sign-in flow opens. */
    public static final String ACTIVITY = PACKAGE + ".AccountView";
    /** The actions of its screens that the app opens: account information, change password, terms. */
    public static final String[] SCREENS = {"com.msc.action.samsungaccount.mediahub.accountinfo",
            "com.msc.action.samsungaccount.mediahub.changepassword", "com.msc.action.samsungaccount.mediahub.tncs"};
    public static final String LOGIN_ID = "viewer@example.test";

    private AccountApp() {
    }

    /**
     * The screen's result: the sign-in screen answers with a signed-in account, its login id and,
     * when one was asked for, an auth code; the account information returns with nothing; the
     * other screens return no result.
     */
    public static Instrumentation.ActivityResult answer(Intent request) {
        if (SCREENS[0].equals(request.getAction())) {
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent());
        } else if (request.getComponent() == null) {
            return null;
        }
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(new Account(LOGIN_ID, PACKAGE), null, null);
        Intent data = new Intent();
        data.putExtra("login_id", LOGIN_ID);
        data.putExtra("authcode", "viewer");
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }
}
