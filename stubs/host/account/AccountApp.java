/*
 * Stand-in for the account application (com.osp.app.signin) that the app's sign-in flow opens
 * for a result. The account service is not rebuilt: asked for an auth code, it answers at once
 * with a signed-in account and a code that the stand-in store server exchanges for a token, and
 * holds the account in the device's account list, as the real application does once signed in.
 */
package account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

public final class AccountApp {

    public static final String PACKAGE = "com.osp.app.signin";
    /** The screen that the sign-in flow opens. */
    public static final String ACTIVITY = PACKAGE + ".AccountView";
    public static final String LOGIN_ID = "viewer@example.test";

    private AccountApp() {
    }

    /** Whether the intent opens one of the account application's screens. */
    public static boolean handles(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getPackageName().startsWith(PACKAGE);
    }

    /** The result code of the account screen: always a signed-in account. */
    public static int resultCode(Intent request) {
        return Activity.RESULT_OK;
    }

    /** The answer: the account's login id and, when one was asked for, an auth code. */
    public static Intent answer(Intent request) {
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(new Account(LOGIN_ID, PACKAGE), null, null);
        Intent data = new Intent();
        data.putExtra("login_id", LOGIN_ID);
        data.putExtra("authcode", "viewer");
        return data;
    }
}
