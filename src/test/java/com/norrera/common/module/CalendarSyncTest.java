/*
 * Covers the calendar side of the native module: syncing a meeting opens the system calendar
 * insert screen and stores the meeting in shared preferences. It also covers the reminder poll
 * that each open screen runs over that stored list. The meeting helper builds the JSON the module
 * parses, and the stored helper reads the list back from preferences. The poll cases wait in real
 * time on background work, then check notifications, what remains stored, and that the poll is
 * disposed when its screen is destroyed or when the list cannot be parsed.
 */
package com.norrera.common.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;

import com.facebook.react.ReactApplication;
import com.norrera.MainActivity;
import com.norrera.common.base.BaseActivity;
import com.norrera.common.appupdate.utils.SharePreUtil;
import com.norrera.common.bean.ScheduleMeetingBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {

    private static RLMobileModule module() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(RLMobileModule.class);
    }

    /**
     * Values are pasted into the JSON text unescaped, so titles and times must not contain quotes.
     */
    private static String meeting(String title, String begin, String end) {
        return "{\"title\":\"" + title + "\",\"description\":\"weekly\",\"eventLocation\":\"room 1\","
                + "\"beginTime\":\"" + begin + "\",\"endTime\":\"" + end + "\"}";
    }

    /**
     * Returns "" when nothing has been stored under the module's key.
     */
    private static String stored() {
        return SharePreUtil.getString(RuntimeEnvironment.getApplication(), RLMobileModule.KEY_CALENDAR_SCHEDULED_MEETING, "");
    }

    @Test
    public void syncOpensCalendarInsertWithMeeting() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The end time has no seconds, yet it is parsed: the expected end below is 04:04:00.
        module().setSyncCalendar(meeting("Plan", "2030-01-02 03:04:05", "2030-01-02 04:04"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("vnd.android.cursor.item/event", insert.getType());
        // clear() zeroes every field, milliseconds included, so the expected instants in local
        // time have no stray parts.
        Calendar at = Calendar.getInstance();
        at.clear();
        at.set(2030, Calendar.JANUARY, 2, 3, 4, 5);
        assertEquals(at.getTimeInMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        at.set(2030, Calendar.JANUARY, 2, 4, 4, 0);
        assertEquals(at.getTimeInMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Plan", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("room 1", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertTrue(stored().contains("\"title\":\"Plan\""));
    }

    @Test
    public void syncWithoutScreenOrDataDoesNothing() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RLMobileModule m = module();
        // A null meeting is ignored while a screen exists; the next call comes after the screen is
        // destroyed.
        m.setSyncCalendar(null);
        main.pause().stop().destroy();
        m.setSyncCalendar(meeting("Plan", "2030-01-02 03:04:05", "2030-01-02 04:04:05"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // With no screen, neither the insert screen opens nor is the meeting stored.
        assertEquals("", stored());
    }

    @Test
    public void meetingStartingWithinTenMinutesIsRemindedOnce() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Stored at once: every open screen polls this list (until the screen is destroyed).
        List<ScheduleMeetingBean> list = new ArrayList<>();
        // Begin times 5, 30 and -5 minutes from now: only the first falls inside the ten-minute
        // window, the second is too far and the third has passed.
        for (String[] m : new String[][]{{"Soon", "5"}, {"Later", "30"}, {"Past", "-5"}}) {
            ScheduleMeetingBean bean = new ScheduleMeetingBean();
            bean.setTitle(m[0]);
            bean.setBeginTime(System.currentTimeMillis() + Integer.parseInt(m[1]) * 60_000L);
            list.add(bean);
        }
        SharePreUtil.putString(RuntimeEnvironment.getApplication(), RLMobileModule.KEY_CALENDAR_SCHEDULED_MEETING, new Gson().toJson(list));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 160 × 50 ms = 8 s for the poll to remove the reminded meeting from the
        // stored list.
        for (int i = 0; i < 160 && stored().contains("Soon"); i++) {
            Thread.sleep(50);
        }
        // Exactly one notification, for "Soon": "Later" stays stored for a later round and "Past"
        // is dropped without a reminder.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Soon", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您参加的会议即将开始", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(stored().contains("Later"));
        assertFalse(stored().contains("Past"));
    }

    /**
     * Reads the screen's private "subscribe" field, which holds the reminder poll's subscription.
     */
    private static Disposable poll(BaseActivity screen) throws Exception {
        Field poll = BaseActivity.class.getDeclaredField("subscribe");
        poll.setAccessible(true);
        return (Disposable) poll.get(screen);
    }

    @Test
    public void reminderPollEndsWithItsScreenAndABadListIsNoCrash() throws Exception {
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        Disposable closedPoll = poll(closed.get());
        assertFalse(closedPoll.isDisposed());
        closed.pause().stop().destroy();
        assertTrue(closedPoll.isDisposed());

        List<Throwable> crashes = new ArrayList<>();
        // Collects RxJava errors instead of letting the default handler rethrow them, so a failure
        // in the poll would show up in the list.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            SharePreUtil.putString(RuntimeEnvironment.getApplication(), RLMobileModule.KEY_CALENDAR_SCHEDULED_MEETING, "not json");
            Disposable badPoll = poll(Robolectric.buildActivity(MainActivity.class).setup().get());
            // Waits up to 80 × 50 ms = 4 s for the poll to end after meeting the unparsable list.
            for (int i = 0; i < 80 && !badPoll.isDisposed(); i++) {
                Thread.sleep(50);
            }
            assertTrue(badPoll.isDisposed());
            // The bad list ends the poll without any error reaching RxJava's handler.
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            // Restores the default handler so later cases are not affected.
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
