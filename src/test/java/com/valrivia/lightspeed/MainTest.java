/*
 * Starts Main through Robolectric with BitmapSurface shadowing SurfaceView, so the activity's own
 * clock draws into a 320×480 bitmap holder that the tests can read. Each test then sends synthetic
 * touches or lifecycle steps and checks the shared Lines, bitmap pixels or the count of posted
 * frames. Setup waits for five frames so every test begins with lines already drawn, and teardown
 * destroys the activity unless the test has already done so. Reads of the lines run inside
 * betweenFrames, while no frame is being drawn, and every touch lands on the view at x 160, y 240,
 * the middle of the bitmap.
 */
package com.valrivia.lightspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Main as Android starts it, its clock drawing into a bitmap surface. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
    private ActivityController<Main> controller;
    private Main main;
    private SpaceSurface view;
    private BitmapSurface.Holder holder;

    @Before
    public void start() throws InterruptedException {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        // The surface is the layout's first child, and casting its holder works only because the
        // BitmapSurface shadow returns a Holder.
        view = (SpaceSurface) ((FrameLayout) main.findViewById(R.id.layout)).getChildAt(0);
        holder = (BitmapSurface.Holder) view.getHolder();
        // Fails the setup if five frames are not posted within two seconds.
        assertTrue(holder.awaitFrames(5));
    }

    @After
    public void close() {
        // pauseResumeAndCloseDriveTheClock destroys Main itself, so this guard skips a second
        // teardown.
        if (!main.isDestroyed()) controller.pause().stop().destroy();
    }

    @Test
    public void startDrawsLinesFromTheCentreAndHidesTheBars() {
        holder.betweenFrames(() -> {
            assertFalse(main.getLines().getLines().isEmpty());
            for (Line line : main.getLines().getLines()) {
                // Each line points away from the centre: its end is farther out than its start.
                assertTrue(Math.hypot(line.getEndX(), line.getEndY()) > Math.hypot(line.getX(), line.getY()));
            }
        });
        assertTrue(holder.shows(Color.WHITE));
        // A cleared list and one update give 3 new lines, the spawn count of a fresh start.
        assertEquals(3, holder.spawnedByOneUpdate(main.getLines()));

        // Advances the main looper by 500 ms, so main-thread work delayed by up to that long has
        // run before the bars are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(main.getSupportActionBar().isShowing());
        assertTrue((view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void tapStopsAndRestartsTheLines() {
        tap();
        // A tap stops spawning, so one update adds nothing; a second tap brings back 3 a tick.
        assertEquals(0, holder.spawnedByOneUpdate(main.getLines()));
        tap();
        assertEquals(3, holder.spawnedByOneUpdate(main.getLines()));
    }

    @Test
    public void longPressChangesTheColouringInItsCycleAndFlashes() throws InterruptedException {
        // Both the down and the up events carry this down time so that they form one gesture.
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, 160);
        int[] corners = new int[2];
        boolean flashed = false;
        // Polls about every 5 ms for up to 300 reads until a frame shows the flash. getPixel locks
        // again inside betweenFrames, which works because the lock is reentrant, and both corners
        // come from the same frame.
        for (int i = 0; i < 300 && !flashed; i++) {
            holder.betweenFrames(() -> {
                corners[0] = holder.getPixel(1, 1);
                corners[1] = holder.getPixel(318, 478);
            });
            int grey = Color.red(corners[0]);
            // The red channel stands for the grey, which must lie in 1..100, and the opposite
            // corners must hold the same pixel with equal channels; for example rgb(40, 40, 40) in
            // both corners counts as a flash.
            flashed = grey > 0 && grey <= 100 && corners[0] == corners[1] && corners[0] == Color.rgb(grey, grey, grey);
            Thread.sleep(5);
        }
        assertTrue("no grey flash", flashed);
        touch(down, MotionEvent.ACTION_UP, 160);

        // Rainbow now, and the release after a long press does not stop the lines.
        assertEquals(3, holder.spawnedByOneUpdate(main.getLines()));
        holder.betweenFrames(() -> {
            for (Line line : main.getLines().getLines()) {
                assertNotEquals(Color.WHITE, line.getPaint().getColor());
            }
        });

        // Rotating rainbow, random, then white again.
        for (int i = 0; i < 3; i++) main.changeColouring();
        // Spawns fresh lines so the check sees the new colouring and not lines coloured before the
        // change.
        holder.spawnedByOneUpdate(main.getLines());
        holder.betweenFrames(() -> assertEquals(Color.WHITE, main.getLines().getLines().get(0).getPaint().getColor()));
    }

    @Test
    public void pinchSetsTheWidthWithinOneToTwenty() {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, 160);
        // The second pointer's index is shifted into the action bits; a span of 1000 places the
        // fingers at x -340 and 660.
        pinch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1000);
        pinch(down, MotionEvent.ACTION_MOVE, 1100); // the pinch begins here, at width 3
        pinch(down, MotionEvent.ACTION_MOVE, 1550);
        // From width 3, widening the span from 1100 to 1550 brings the width to 5.
        assertEquals(5, main.getLines().getLineWidth());
        pinch(down, MotionEvent.ACTION_MOVE, 6000);
        // Spans far beyond and far below clamp the width at 20 and at 1.
        assertEquals(20, main.getLines().getLineWidth());
        pinch(down, MotionEvent.ACTION_MOVE, 300);
        assertEquals(1, main.getLines().getLineWidth());
        pinch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300);
        touch(down, MotionEvent.ACTION_UP, 160);

        // Neither a tap nor a long press follows a pinch.
        assertEquals(3, holder.spawnedByOneUpdate(main.getLines()));
        // The width stays at the 1 the pinch left it at.
        assertEquals(1, main.getLines().getLineWidth());
    }

    @Test
    public void pauseResumeAndCloseDriveTheClock() throws InterruptedException {
        shadowOf(main).setInMultiWindowMode(true);
        controller.pause();
        // Pausing while in multi-window mode must not stop the clock.
        assertTrue("a paused window in multi-window mode keeps drawing", holder.awaitFrames(3));
        controller.resume();

        shadowOf(main).setInMultiWindowMode(false);
        controller.pause();
        // Outside multi-window mode, no frame may be posted within 300 ms after the tick under way
        // has ended.
        assertFalse(holder.drawsWithin(300));
        controller.resume();
        assertTrue(holder.awaitFrames(3));

        controller.pause().stop().destroy();
        // After destroy the clock posts no more frames.
        assertFalse(holder.drawsWithin(300));
    }

    private void tap() {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, 160);
        touch(down, MotionEvent.ACTION_UP, 160);
    }

    private void touch(long down, int action, float x) {
        // A one-pointer event at height 240 with no meta state, sent straight to the view.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 240, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers span apart, level about the centre. */
    private void pinch(long down, int action, float span) {
        // The two pointers sit on one horizontal line and mirror each other about x 160, so the
        // distance between them always equals span.
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 160 - span / 2;
        coords[1].x = 160 + span / 2;
        coords[0].y = coords[1].y = 240;
        // Pointer ids 0 and 1, meta state 0, precision 1 on both axes, and zero device, edge
        // flags, source and flags.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, new int[]{0, 1},
                coords, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
