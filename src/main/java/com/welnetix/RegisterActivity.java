/*
 * Sign-in screen that sends the user on to MainActivity. On the first onCreate after install,
 * while the "firstTime" flag is still unset, it schedules analytics events at 10, 30, 60, 120 and
 * 300 seconds, then clears the flag. If a Google account is already signed in, MainActivity starts
 * at once as a new task. Otherwise the sign-in button launches Google's sign-in intent with
 * request code 9001, and onActivityResult hands the result to handleSignInResult, which opens
 * MainActivity on success and logs the status code on failure.
 */
package com.welnetix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.yandex.metrica.YandexMetrica;

public class RegisterActivity extends AppCompatActivity {
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences pref = getSharedPreferences("first_time", MODE_PRIVATE);
        // The flag defaults to true when absent and is set to false just below in every case, so
        // the timers are scheduled only in the first onCreate.
        if(pref.getBoolean("firstTime", true)) {
            final int[] times = new int[]{10,30,60,120, 300};
            for (final int seconds : times) {
                // Each Handler posts to the main thread with a delay of 1000 * seconds ms, for
                // example 300,000 for the last one. Nothing here removes these callbacks, so they
                // fire while the process lives, even after this screen has been left.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.w("Event11", "Event after " + seconds + " seconds");
                        YandexMetrica.reportEvent("Event after " + seconds + " seconds");
                    }
                }, 1000 * seconds);
            }
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("firstTime", false);
        editor.apply();

        // An account from an earlier sign-in opens MainActivity as a fresh task.
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

            Log.w("Cash", "finished");
        }
        // The layout and sign-in button are set up whether or not MainActivity was just started.
        setContentView(R.layout.activity_registration);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        SignInButton signInButton = findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // 9001 is the request code that onActivityResult matches to pick out the sign-in
                // result.
                startActivityForResult(signInIntent, 9001);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w("Cash", "onActivityResult " + requestCode + " " + resultCode);
        if (requestCode == 9001) {
            // Builds a task from the returned data; handleSignInResult reads it synchronously.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled. The status code is
            // then logged and the user stays on this screen.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // currently signed in
            if (account != null) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // The same clear-task flags as above, so Back from MainActivity does not return to
                // this screen.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        } catch (ApiException e) {
            Log.w("Cash", "" + e.getStatusCode());
        }
    }
}
