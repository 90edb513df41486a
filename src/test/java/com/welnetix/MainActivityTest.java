/*
 * Robolectric tests of the main screen and of PreferencesManager, which read the same app storage.
 * Each test seeds energy or money through preferences before start() builds MainActivity. It then
 * clicks buttons and dialogs and checks the labels and progress bars through assertShows. The main
 * looper runs only when a test runs tasks or idles for a set time. So the spin delay and the
 * per-minute energy refill are stepped by hand.
 */
package com.welnetix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.yandex.metrica.YandexMetrica;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The prize of each wheel segment, in the wheel's order. */
    private static final int[] PRIZES = {10, -1, 1, -10, 5, -5};

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Writes made here before start() are what the new activity reads as its starting energy and
     * money.
     */
    private final PreferencesManager preferences = new PreferencesManager(app);

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Each check covers both the label text and the progress bar, so the two must agree.
     */
    private static void assertShows(MainActivity activity, int energy, int money) {
        assertEquals("Энергия " + energy + "%", activity.energyLeft.getText().toString());
        assertEquals(energy, activity.energyProgressBar.getProgress());
        assertEquals("Рубли " + money + "/1000", activity.money.getText().toString());
        assertEquals(money, activity.moneyProgressBar.getProgress());
    }

    @Test
    public void firstRunShowsFullEnergyAndNoMoney() {
        MainActivity activity = start();
        assertShows(activity, 100, 0);
        assertEquals(100, activity.energyProgressBar.getMax());
        assertEquals(1000, activity.moneyProgressBar.getMax());
    }

    @Test
    public void spinAtX2CostsThirtyAndPaysDoubleTheSegmentPrize() {
        MainActivity activity = start();
        activity.x2Button.performClick();
        long started = SystemClock.uptimeMillis();
        activity.spinButton.performClick();
        // The first task already charges the spin: 100 - 30 leaves 70 energy while both buttons
        // are disabled.
        shadowMainLooper().runOneTask();
        assertShows(activity, 70, 0);
        assertFalse(activity.spinButton.isEnabled() || activity.x2Button.isEnabled());

        // Running tasks one at a time moves the looper clock to each delayed task, so the elapsed
        // time below is the spin's length.
        while (!activity.spinButton.isEnabled()) {
            shadowMainLooper().runOneTask();
        }
        assertTrue(SystemClock.uptimeMillis() - started >= 2000);
        assertTrue(activity.x2Button.isEnabled());
        // The wheel stops after two full turns (720 degrees) in one of six 60-degree segments. For
        // example, degree 900 gives (900 - 720) / 60 = 3, PRIZES[3] = -10, doubled to -20. Money
        // then stays 0, because stored money does not go below zero.
        int prize = 2 * PRIZES[(activity.degree - 720) / 60];
        assertShows(activity, 70, Math.max(prize, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (prize > 0) {
            // Only a prize of 2 takes the form "рубля"; 10 and 20 take "рублей".
            String rubles = prize == 2 ? " рубля." : " рублей.";
            assertEquals("Поздравляем, вы выиграли " + prize + rubles, text(dialog, R.id.prize_text));
        } else {
            assertNull(dialog);
        }
        // Clicks again to set the stored multiplier back to x1.
        activity.x2Button.performClick();
    }

    @Test
    public void spinWithTooLittleEnergyOffersEnergy() {
        // 100 - 86 leaves 14, too little to spin, so energy stays 14 and the dialog offers an ad.
        preferences.updateEnergyPreferences(-86);
        MainActivity activity = start();
        activity.spinButton.performClick();
        shadowMainLooper().idle();
        assertShows(activity, 14, 0);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.viewAds).isShown());
    }

    @Test
    public void x2ButtonTogglesTheMultiplier() {
        MainActivity activity = start();
        activity.x2Button.performClick();
        assertEquals("x2", activity.x2Button.getText().toString());
        // The choice survives recreation, and the new button shows it.
        activity = start();
        assertEquals("x2", activity.x2Button.getText().toString());
        activity.x2Button.performClick();
        assertEquals("x1", activity.x2Button.getText().toString());
    }

    /** Opens the get-energy dialog, clicks view ad and returns the dialog. */
    private static Dialog viewAd(MainActivity activity) {
        activity.findViewById(R.id.getEnergy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.viewAds).performClick();
        return dialog;
    }

    @Test
    public void viewedAdAddsThirtyEnergy() {
        // 50 energy plus the ad's 30 gives 80. The ad closing triggers a new load, so isLoaded is
        // true again afterwards.
        preferences.updateEnergyPreferences(-50);
        MainActivity activity = start();
        Dialog dialog = viewAd(activity);

        assertFalse(dialog.isShowing());
        assertShows(activity, 80, 0);
        List<ShadowLog.LogItem> metrics = ShadowLog.getLogsForTag(YandexMetrica.TAG);
        assertEquals("rewardclick", metrics.get(metrics.size() - 1).msg);
        assertTrue(activity.mRewardedVideoAd.isLoaded());
    }

    @Test
    public void offlineAdFailsWithToast() {
        // With no active network the ad fails to load. So the click shows a toast, the dialog
        // stays open and energy stays at 50.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        preferences.updateEnergyPreferences(-50);
        MainActivity activity = start();
        Dialog dialog = viewAd(activity);

        assertTrue(dialog.isShowing());
        assertShows(activity, 50, 0);
        assertEquals("Ошибка загрузки рекламы. Пожалуйста, попробуйте позже.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void energyRefillsPerMinuteAwayAndOpen() {
        preferences.updateEnergyPreferences(-50);
        // A stop 5.5 minutes ago counts as 5 whole minutes, so 50 becomes 55 on start.
        app.getSharedPreferences("Cache", Context.MODE_PRIVATE).edit()
                .putLong("ApplicationStopTime", Calendar.getInstance().getTimeInMillis() - 5 * 60_000 - 30_000).apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertShows(controller.get(), 55, 0);

        // One minute with the screen open adds one more point: 56.
        shadowMainLooper().idleFor(Duration.ofSeconds(60));
        assertShows(controller.get(), 56, 0);

        long beforeStop = Calendar.getInstance().getTimeInMillis();
        controller.pause().stop();
        // Stopping the screen writes a new stop time of at least beforeStop.
        assertTrue(preferences.getApplicationStopTime() >= beforeStop);

        // A destroyed screen adds no more energy.
        controller.destroy();
        shadowMainLooper().idleFor(Duration.ofSeconds(60));
        // Adding 0 returns the stored energy unchanged, so this reads it after the destroyed
        // screen's minute.
        assertEquals(56, preferences.updateEnergyPreferences(0));
    }

    private static void assertOkCloses(int opener) {
        start().findViewById(opener).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void getMoneyDialogClosesOnOk() {
        assertOkCloses(R.id.getMoney);
    }

    @Test
    public void aboutDialogClosesOnOk() {
        assertOkCloses(R.id.about);
    }

    @Test
    public void storedEnergyStaysWithinRangeAndMoneyAboveZero() {
        // Energy is clamped to 0..100: 100 + 30 stays 100 and 100 - 110 gives 0. Money only stops
        // at 0: 3 - 10 gives 0, while 5000 is kept above the bar's 1000.
        assertEquals(100, preferences.updateEnergyPreferences(30));
        assertEquals(0, preferences.updateEnergyPreferences(-110));
        assertEquals(3, preferences.updateMoneyPreferences(3));
        assertEquals(0, preferences.updateMoneyPreferences(-10));
        assertEquals(5000, preferences.updateMoneyPreferences(5000));
    }
}
