/*
 * Stand-in for Google Sign-In, a sign-in service that can't be had here. The sign-in intent is the
 * system's account picker; the account chosen there is remembered in the app's private
 * preferences until sign-out.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The status code of a cancelled sign-in. */
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final String ACCOUNT = "account";
    private static Context context;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        context = activity.getApplicationContext();
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = preferences(context).getString(ACCOUNT, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    /** Reads the account picker's result: the chosen account, or a failure when none was chosen. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        preferences(context).edit().putString(ACCOUNT, email).apply();
        return Tasks.forResult(new GoogleSignInAccount(email));
    }

    static void forget(Context context) {
        preferences(context).edit().remove(ACCOUNT).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
