/*
 * Stand-in for Google Sign-In's client, which can't be had here: it opens the system's account
 * picker and signs out by forgetting the remembered account.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
    }

    public Task<Void> signOut() {
        GoogleSignIn.forget(context);
        return Tasks.forResult(null);
    }
}
