/*
 * Robolectric tests that drive the app's dialogs and custom views with synthetic touch events and
 * a paused main looper, then check what the views report or draw. The helpers touch, tap and
 * touchFast each dispatch a complete down-to-up gesture on a picker and then call idle, so
 * scrolling and posted work settle before the test reads a result. row treats one fifth of a
 * picker's height as one row, so the pixel distances the tests drag by depend on that layout. arcs
 * replaces the Canvas that a ring view draws on, so a test can read the arc angles the view asked
 * for.
 */
package com.zy.timetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zy.timetools.dialogs.ChoiceDateDialog;
import com.zy.timetools.dialogs.ChoiceMinTimeDialog;
import com.zy.timetools.dialogs.ChoiceTimeDialog;
import com.zy.timetools.views.AutoScrollTextSwitcher;
import com.zy.timetools.views.CustomScrollViewPager;
import com.zy.timetools.views.RoundProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own activity.
     * setup() takes that activity through create, start and resume.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private static void idle() {
        // The main looper is paused under Robolectric, so nothing posted to it runs until the test
        // advances it. Moving 500 ms ahead lets fragment transactions commit and scroll or settle
        // animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Touch sequence on a picker: down at its centre, moves by dy in steps of stepMs, up. */
    private static void touch(View v, float dy, long stepMs) {
        // Event times start from SystemClock, which Robolectric controls, so they stay consistent
        // with the looper time that idle advances.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // The gesture makes ten evenly spaced moves. For dy of one row and stepMs of 100, the
            // finger travels a tenth of a row every 100 ms, slow enough to read as a drag rather
            // than a fling.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * stepMs, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // The finger rests at the final point for 200 ms before it lifts, so the release carries
        // little speed and the picker settles near the dragged row.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * stepMs + 200, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * stepMs + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    private static float row(View picker) {
        return picker.getHeight() / 5f;
    }

    @Test
    public void dateDialog_dayFollowsMonthAndLeapYear() {
        ChoiceDateDialog dialog = new ChoiceDateDialog();
        // The dialog opens on 31 January 2024. The day picker has to clamp this day when the month
        // or year changes.
        dialog.setDate(new int[]{2024, 1, 31});
        // One-element array slots let the lambda store its arguments, because a lambda cannot
        // assign a local variable.
        int[] result = new int[3];
        dialog.resultDate((y, m, d) -> {
            result[0] = y;
            result[1] = m;
            result[2] = d;
        });
        dialog.show(activity.getSupportFragmentManager());
        idle();
        View root = dialog.getDialog().getWindow().getDecorView();
        View month = root.findViewById(R.id.month_picker);
        View year = root.findViewById(R.id.year_picker);
        assertTrue(month.getHeight() > 0);

        // Dragging up by one row moves January to February: 31 no longer exists, 2024 is leap.
        touch(month, -row(month), 100);
        // Dragging the year down by one row gives 2023, where February has 28 days.
        touch(year, row(year), 100);
        // finish hands the picked values to the callback given to resultDate, and idle lets that
        // work run.
        root.findViewById(R.id.finish).performClick();
        idle();
        // Comparing the arrays as strings makes a failing run print all three fields at once.
        assertEquals(Arrays.toString(new int[]{2023, 2, 28}), Arrays.toString(result));
    }

    @Test
    public void timeDialog_tapOnNeighbourRowSelectsIt() {
        ChoiceTimeDialog dialog = new ChoiceTimeDialog();
        // A set hour in the midnight hour is kept, not taken for unset.
        dialog.setTime(0, 30);
        int[] result = new int[2];
        dialog.resultTime((h, m) -> {
            result[0] = h;
            result[1] = m;
        });
        dialog.show(activity.getSupportFragmentManager());
        idle();
        View root = dialog.getDialog().getWindow().getDecorView();
        View hour = root.findViewById(R.id.hour_picker);
        View min = root.findViewById(R.id.min_picker);
        // A tap (no drag) one row below the centre picks the next hour, one row above the
        // previous minute.
        tap(hour, hour.getHeight() / 2f + row(hour));
        tap(min, min.getHeight() / 2f - row(min));
        root.findViewById(R.id.finish).performClick();
        idle();
        // Starting from 0:30, the tap below the centre moves the hour from 0 to 1. The tap above
        // the centre moves the minute from 30 to 29.
        assertEquals(1, result[0]);
        assertEquals(29, result[1]);
    }

    private static void tap(View v, float y) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP land on the same point 50 ms apart with no move between them, so the picker
        // sees a tap and not a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0));
        idle();
    }

    @Test
    public void minDialog_flingLandsOnAWholeItemAndReportsIt() {
        ChoiceMinTimeDialog dialog = new ChoiceMinTimeDialog();
        dialog.setSelectMin(25);
        List<int[]> changes = new ArrayList<>();
        // The cast fixes the listener's type parameter so the lambda can be accepted.
        dialog.setOnSelectDataChanged((ChoiceMinTimeDialog.OnSelectDataChanged<Integer>) (position, minutes) ->
                changes.add(new int[]{position, minutes}));
        dialog.show(activity.getSupportFragmentManager());
        idle();
        View picker = dialog.getDialog().getWindow().getDecorView().findViewById(R.id.min_picker);
        // A quick upward flick carries on past the finger: more than the 3 rows dragged.
        touchFast(picker, -3 * row(picker));
        assertEquals(1, changes.size());
        int position = changes.get(0)[0];
        // Minute 25 sits at position 20, as the next check implies. A plain three-row drag would
        // therefore stop at 23, and the fling must carry past it.
        assertTrue("position " + position, position > 20 + 3);
        // Positions map to minutes by adding 5, so position 0 is 5 minutes.
        assertEquals(position + 5, changes.get(0)[1]);
        // Dragging far past the end stops at the last item, 180 minutes.
        touch(picker, -1000 * row(picker), 100);
        assertEquals(180, changes.get(changes.size() - 1)[1]);
    }

    private static void touchFast(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves 8 ms apart cover the whole distance in 40 ms. For three rows this is a
            // high speed, so the release starts a fling.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 8, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        // The finger lifts 8 ms after the last move at the same point, so the speed measured at
        // release is not lost.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 48, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    @Test
    public void tipsRow_cyclesTextsEveryThreeSeconds() {
        activity.setContentView(R.layout.auto_scroll_layout);
        AutoScrollTextSwitcher switcher = activity.findViewById(R.id.auto_scroll_ts);
        switcher.setTextList(Arrays.asList("a", "b"));
        switcher.startAutoScroll();
        idle();
        // After start and half a second, the first text is already shown.
        assertEquals("a", ((TextView) switcher.getCurrentView()).getText().toString());
        // Each 3 s step advances one text, and after the last text it wraps to the first: a, b,
        // then a again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("b", ((TextView) switcher.getCurrentView()).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("a", ((TextView) switcher.getCurrentView()).getText().toString());
    }

    @Test
    public void mainPager_withScrollOffIgnoresSwipes() {
        CustomScrollViewPager pager = new CustomScrollViewPager(activity);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        pager.setScroll(false);
        // With scrolling off, the pager neither intercepts nor consumes the DOWN, so a swipe never
        // starts paging.
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
    }

    /** Records the arcs a RoundProgressView draws: {start, sweep} each. */
    private static List<float[]> arcs(RoundProgressView view) {
        List<float[]> arcs = new ArrayList<>();
        // Only drawArc is overridden, and it records without drawing. Every other call still draws
        // into the 60×60 bitmap.
        view.draw(new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                arcs.add(new float[]{start, sweep});
            }
        });
        return arcs;
    }

    @Test
    public void ring_drawsProgressShareOfTheAngleFromTheTop() {
        // Tomato list / widget: clockwise, max 1, done 0.75 of the clock.
        RoundProgressView view = new RoundProgressView(activity);
        view.setSize(60, 60);
        view.setClockwise(true);
        view.setMaxPro(1);
        view.setCurrentPro(0.75f);
        List<float[]> drawn = arcs(view);
        // The first arc is the full 360° background ring. The second is the progress arc.
        assertEquals(2, drawn.size());
        assertEquals(360f, drawn.get(0)[1], 0.01);
        // The progress arc starts at -90°, which is the top of the ring, because 0° on a Canvas
        // points to three o'clock.
        assertEquals(-90f, drawn.get(1)[0], 0.01);
        // The sweep is 0.75 of 1 times 360°, which gives 270°.
        assertEquals(270f, drawn.get(1)[1], 0.01);
        // Tomato screen: 356 degree ring, default direction, half of the time left.
        view = new RoundProgressView(activity);
        view.setSize(60, 60);
        view.setMaxAngle(356);
        view.setCurrentPro(0.5f);
        // Half of a 356° ring is 178°. The default direction gives it a negative sign, so the arc
        // sweeps counter-clockwise.
        assertEquals(-178f, arcs(view).get(1)[1], 0.01);
        // Nothing left: only the background ring.
        view.setCurrentPro(0);
        // With zero progress the view draws no progress arc at all, not a zero-length one.
        assertEquals(1, arcs(view).size());
    }
}
