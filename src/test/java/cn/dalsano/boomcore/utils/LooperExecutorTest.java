/*
 * Checks that a LooperExecutor wrapping the main looper runs a front-of-queue task before an
 * earlier-queued delayed one.
 */
package cn.dalsano.boomcore.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An executor built on an existing Looper.
 */
@RunWith(RobolectricTestRunner.class)
public class LooperExecutorTest {

    @Test
    public void executorOnAnExistingLooperRunsDelayedAndFrontTasks() {
        LooperExecutor executor = new LooperExecutor(Looper.getMainLooper());
        executor.requestStart();
        List<String> ran = new ArrayList<>();
        // Queued first with a 100 ms delay while executeFront's task goes ahead of it; idling
        // exactly 100 ms makes the delayed task due, giving the order front, delayed.
        executor.executeDely(100, () -> ran.add("delayed"));
        executor.executeFront(() -> ran.add("front"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("front", "delayed"), ran);
    }
}
