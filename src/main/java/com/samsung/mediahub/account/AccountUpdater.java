package com.samsung.mediahub.account;

import android.content.Context;

import com.samsung.mediahub.Main;

/**
 * Keeps the account name of the signed-in user in the store settings after a sign-in or a device
 * removal.
 */
public class AccountUpdater {
    public static void update(Context context, String accountInfo) {
        if (accountInfo != null) {
            Main.getContentApi(context).setSamsungAccount(accountInfo);
        }
    }
}
