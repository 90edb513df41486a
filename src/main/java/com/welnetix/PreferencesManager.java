/*
 * Persists energy, money and the last stop time in the private SharedPreferences file "Cache". The
 * update methods take deltas and return the stored result. Energy defaults to 100 and is clamped
 * to 0 to 100; money defaults to 0 and is floored at 0.
 */
package com.welnetix;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class PreferencesManager {
    private SharedPreferences preferences;
    private static final int DEFAULT_ENERGY = 100;
    private static final int DEFAULT_MONEY = 0;

    PreferencesManager(final Context context) {
        preferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
    }

    public int getMoney() {
        return preferences.getInt("Money", DEFAULT_MONEY);
    }

    public void setApplicationStopTime() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong("ApplicationStopTime", Calendar.getInstance().getTimeInMillis());
        edit.apply();
    }

    public long getApplicationStopTime() {
        // Returns 0 when nothing was ever stored, which MainActivity treats as "no stop time".
        return preferences.getLong("ApplicationStopTime", 0);
    }

    public int updateEnergyPreferences(int energy) {
        // Read, add, clamp, write. apply writes asynchronously, but the in-memory value changes at
        // once, so the next read sees it. Example: 95 stored plus 30 gives 125, stored as 100.
        energy += preferences.getInt("Energy", DEFAULT_ENERGY);
        if (energy > 100) {
            energy = 100;
        }
        if (energy < 0) {
            energy = 0;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("Energy", energy);
        edit.apply();

        return energy;
    }

    public int updateMoneyPreferences(int money) {
        // No upper bound is applied. Example: 3 stored minus 10 gives -7, stored as 0.
        money += preferences.getInt("Money", DEFAULT_MONEY);
        if (money < 0) {
            money = 0;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("Money", money);
        edit.apply();

        return money;
    }
}
