/*
 * Robolectric tests for five meeting-screen widgets, each built on a bare Activity that JUnit
 * creates fresh for every test. A centred check box is drawn into a bitmap, two-finger and
 * one-finger gestures are fed to a movable layout and a sliding panel, a user row is bound to an
 * RxJava subject while it is attached and detached, and a video view receives frames through a
 * captured sink. Several tests drain the main looper with the shadow's idle() so that posted work
 * runs before they assert.
 */
package cn.dalsano.pelnotec.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dalsano.boomcore.BCCanvas;
import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.boomcore.adapter.BCVideoSink;
import cn.dalsano.pelnotec.R;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The meeting screens' own widgets: drawing, touch gestures and the user row's streams.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * setup() creates, starts and resumes the activity, so the views that need a window (the user
     * row's list and the video view) can become its content view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void centerCheckBoxDrawsWithoutALeftDrawable() {
        // There is no assertion, so the test fails only if laying out or drawing the text with no
        // left drawable throws.
        CenterCheckBox box = new CenterCheckBox(activity);
        box.setGravity(Gravity.CENTER);
        box.setText("Mic");
        // layout() gives the box a 300 x 60 frame so that draw() has bounds to centre the text in,
        // and the bitmap is the same size.
        box.layout(0, 0, 300, 60);
        box.draw(new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888)));
    }

    /** Two fingers: finger 0 at (100 + dx, 100 + dy), finger 1 at (100, 100). */
    private static MotionEvent twoFingers(int action, float dx, float dy) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Only the second pointer gets an explicit id, so the event carries two pointers with
        // distinct ids.
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100 + dx;
        coords[0].y = 100 + dy;
        coords[1].x = 100;
        coords[1].y = 100;
        // The arguments are downTime, eventTime, action, pointer count, properties, coordinates,
        // metaState, buttonState, x and y precision (1, 1), deviceId, edgeFlags, source and flags,
        // and the unused ones are zero.
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchScalesAndTurnsWithTheFingers() {
        MoveLayout layout = new MoveLayout(activity, 1f);
        // The pointer index 1 is shifted into the action's index bits to mark the second finger
        // landing. Finger 0 starts 50 px to the right of finger 1, so the starting span is 50 and
        // the angle is 0 degrees.
        layout.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 0));
        // the fingers go twice as far apart and a quarter turn round, and stay there for two moves
        layout.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 0, 100));
        // Finger 0 is now at (100, 200), so the span of 100 against the starting 50 gives a scale
        // of 2, and the line between the fingers points straight down, 90 degrees from where it
        // started.
        layout.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 0, 100));
        assertEquals(2f, layout.getScaleX(), 0.001f);
        assertEquals(90f, layout.getRotation(), 0.001f);
    }

    @Test
    public void quickHorizontalFlingEndsTheDragInHorizontalMode() {
        ScrollTouchLinearLayout panel = new ScrollTouchLinearLayout(activity);
        // The panel is measured at exactly 1000 x 100 so that its width is known before the
        // gesture.
        panel.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        panel.setLimitType(ScrollTouchLinearLayout.TypeLimit.RIGHT);
        List<String> ends = new ArrayList<>();
        // Only onEnd is recorded, as "orientation:isReset", so the assert checks both how many
        // ends fired and what each one carried.
        panel.setOnTRanslationListener(ScrollTouchLinearLayout.ORIENTATION_LEFT_OR_RIGHT, new ScrollTouchLinearLayout.OnTranslationListener() {
            @Override public void onTranslation(int orientation, float translation) { }
            @Override public void onEnd(int orientation, boolean isReset) { ends.add(orientation + ":" + isReset); }
        });
        // a flick of 100 px to the left, less than half the width
        long t = SystemClock.uptimeMillis();
        // All the events share downTime t and step eventTime by 10 ms, so the 100 px leftward
        // travel takes 30 ms. The expected outcome is a single end with orientation value 1 and
        // isReset false.
        panel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 50, 0));
        panel.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 450, 50, 0));
        panel.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 50, 0));
        panel.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 400, 50, 0));
        assertEquals("[1:false]", ends.toString());
    }

    @Test
    public void userRowFollowsItsStreamsOnlyWhileAttached() {
        // The row sits inside a view that is attached to the activity's window, so adding and
        // removing it attaches and detaches it.
        FrameLayout list = new FrameLayout(activity);
        activity.setContentView(list);
        UserListItemView row = new UserListItemView(activity);
        TextView title = row.findViewById(R.id.tv_item_userlist_title);
        PublishSubject<String> names = PublishSubject.create();
        // The row is bound before it is attached. The subject emits nothing until the row is in
        // the window.
        row.setNickName("Ann", names);
        list.addView(row);
        names.onNext("Bob");
        // The title is checked only after the main looper is idled, so the update can be posted
        // there rather than applied inside onNext.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bob", title.getText().toString());
        list.removeView(row);
        // Removing the row has to drop its subscription, so the subject has no observers left.
        assertFalse(names.hasObservers());
        // attached again without a new bind (a cached row), it follows the stream again
        list.addView(row);
        names.onNext("Cid");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cid", title.getText().toString());
    }

    @Test
    public void aHideQueuedBeforeTheViewIsResetKeepsTheLoadingOverlay() {
        // This one-element array lets the anonymous canvas hand back the sink that the video view
        // registers.
        BCVideoSink[] sink = new BCVideoSink[1];
        VideoRenderView video = new VideoRenderView(activity);
        activity.setContentView(video);
        // The canvas is minimal: its view is a plain View and its setters do nothing. Only
        // addVideoSink matters, because it stores the sink.
        video.addCanvas(new BCCanvas(activity) {
            @Override protected void init() { view = new View(context); }
            @Override public void setMirror(BCConstant.BCVideoMirrorMode mirror) { }
            @Override public void setRenderMode(BCConstant.BCVideoRenderMode renderMode) { }
            @Override public void setZOrderMediaOverlay(boolean zOrderMediaOverlay) { }
            @Override public void clearImage() { }
            @Override public void addVideoSink(BCVideoSink bcVideoSink) { sink[0] = bcVideoSink; }
            @Override public void removeVideoSink() { }
        });
        // The captured sink is used directly, so addCanvas must have called addVideoSink, or
        // sink[0] is still null here.
        for (int i = 0; i < 3; i++) sink[0].onFrame();
        // the view is reused before the queued hide runs: no new frame has come yet
        video.destory();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, video.findViewById(R.id.cl_item_video_loading).getVisibility());
    }
}
