/*
 * Stand-in for the AppMetrica SDK, which can't be had here. Once activated, it writes each
 * reported event and each started activity to the app's log under the tag "AppMetrica".
 */
package com.yandex.metrica;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class YandexMetrica {
    public static final String TAG = "AppMetrica";
    private static boolean activated;

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        activated = true;
        Log.i(TAG, "activated for " + config.apiKey + " in " + context.getPackageName());
    }

    public static void enableActivityAutoTracking(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Here each activity start is logged as an event "start of" plus the class name.
                // The real SDK's auto tracking follows sessions instead.
                reportEvent("start of " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void reportEvent(String eventName) {
        if (activated) {
            Log.i(TAG, eventName);
        }
    }
}
