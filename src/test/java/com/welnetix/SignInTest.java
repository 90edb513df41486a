/*
 * Robolectric tests of the sign-in screen, RegisterActivity, working with the sign-in library it
 * uses. The sign-in button starts an account picker for a result. A chosen account opens
 * MainActivity in a fresh task, and a cancel keeps the sign-in screen. Once an account is stored,
 * a new sign-in screen forwards at once, until log out on the main screen forgets it. Metrics are
 * read back from the log lines tagged YandexMetrica.TAG.
 */
package com.welnetix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.yandex.metrica.YandexMetrica;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * assertOpensFresh masks the intent's flags with this value and needs both flags set, not just
     * one.
     */
    private static final int FRESH_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /**
     * Collects, in order, the metric messages that start with prefix.
     */
    private static List<String> metrics(String prefix) {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(YandexMetrica.TAG)) {
            if (item.msg.startsWith(prefix)) {
                events.add(item.msg);
            }
        }
        return events;
    }

    private static RegisterActivity start() {
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private static void assertOpensFresh(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(FRESH_TASK, intent.getFlags() & FRESH_TASK);
    }

    /** Clicks the sign-in button and returns the started sign-in request. */
    private static ShadowActivity.IntentForResult clickSignIn(RegisterActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // Takes off the plain start record the click leaves, so later getNextStartedActivity calls
        // see only starts made after the click.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Signs in with an account chosen in the picker and returns the activity that opens. */
    private static Intent signIn(RegisterActivity activity) {
        // Answers the picker as if an account was chosen; the screen then starts its next
        // activity, which is returned.
        shadowOf(activity).receiveResult(clickSignIn(activity).intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensSignInScreenWithMetricsActive() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Activity activity = Start.launch();

        assertTrue(activity instanceof RegisterActivity);
        assertTrue(activity.findViewById(R.id.sign_in_button).isShown());
        // Exactly one activation and one start event: launching does not report either twice.
        assertEquals(1, metrics("activated").size());
        assertEquals(1, metrics("start of RegisterActivity").size());
    }

    @Test
    public void firstLaunchOnlyReportsTimedEvents() {
        start();
        int[] times = {10, 30, 60, 120, 300};
        int elapsed = 0;
        for (int i = 0; i < times.length; i++) {
            // Idles to one second before each mark; the running offset keeps the waits cumulative.
            // For example, for the mark at 30 s, 30 - 10 - 1 = 19 s reaches 29 s, and only one
            // event exists.
            shadowMainLooper().idleFor(Duration.ofSeconds(times[i] - elapsed - 1));
            assertEquals(i, metrics("Event after").size());
            shadowMainLooper().idleFor(Duration.ofSeconds(1));
            assertEquals("Event after " + times[i] + " seconds", metrics("Event after").get(i));
            elapsed = times[i];
        }

        // A second launch in the same test sends no timed events even after 600 s, so they come
        // only on first launch.
        ShadowLog.clear();
        start();
        shadowMainLooper().idleFor(Duration.ofSeconds(600));
        assertEquals(0, metrics("Event after").size());
    }

    @Test
    public void signInOpensMainScreenAndCancelStays() {
        RegisterActivity activity = start();
        ShadowActivity.IntentForResult request = clickSignIn(activity);
        // The picker is started with request code 9001, which the result must carry back.
        assertEquals(9001, request.requestCode);

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("Cash");
        // A cancel logs its status code, 12501, under the tag "Cash".
        assertEquals("12501", log.get(log.size() - 1).msg);

        assertOpensFresh(MainActivity.class, signIn(activity));
    }

    @Test
    public void returningUserOpensMainScreenAtOnce() {
        signIn(start());
        // After one sign-in, a new sign-in screen opens MainActivity at once.
        assertOpensFresh(MainActivity.class, shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void logOutOpensSignInScreenForGood() {
        signIn(start());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.logOut).performClick();
        // Runs the tasks posted by log out before checking what was started.
        shadowMainLooper().idle();
        assertOpensFresh(RegisterActivity.class, shadowOf(main).getNextStartedActivity());

        // After log out, a new sign-in screen starts nothing, so the account was forgotten.
        assertNull(shadowOf(start()).getNextStartedActivity());
    }
}
