/*
 * Stand-in for Google Sign-In's account, which can't be had here: a signed-in account's address.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }
}
