/*
 * Activates the AppMetrica analytics SDK once per process in Application.onCreate with the key
 * below, then turns on automatic activity tracking so screens are reported without per-activity
 * calls.
 */
package com.welnetix;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class App extends Application {

    private static final String API_KEY = "YOUR_APPMETRICA_API_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(API_KEY).build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);
    }
}
