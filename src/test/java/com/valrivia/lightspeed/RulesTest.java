/*
 * Checks Line, Lines and Clock directly, with no activity: how a single line grows and shrinks,
 * how many lines Lines spawns and when it drops them, how its rainbow hue follows direction and
 * rotation, and how Clock pauses, resumes and stops. The clock test draws into a
 * BitmapSurface.Holder and counts frames.
 */
package com.valrivia.lightspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the app rests on: how a line moves, how Lines spawns, colours and drops, the Clock. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void lineGrowsWhileRunningShrinksToADotWhenStoppedAndRestartsSlowly() {
        Line line = new Line(0, 0, 0, Lines.LINE_LENGTH, 2, Lines.LINE_SPEED, new Paint());
        line.update(); // moves 3, length 4 -> 5
        line.update(); // moves 5, length 5 -> 6
        // Two moves of 3 and 5 take the tail from 0 to 8, and the end lies the grown length 6
        // farther on, at 14.
        assertEquals(8, line.getX());
        assertEquals(14, line.getEndX());

        line.stop();
        // With length 6, a tenth is 0.6, which rounds up to 1, so the tail goes from 8 to 9.
        line.update(); // the tail catches up by 10% of the length, rounded up
        assertEquals(9, line.getX());
        assertEquals(14, line.getEndX());
        for (int i = 0; i < 10; i++) line.update();
        // The tail stops at 12, leaving a gap of 2 behind the end at 14.
        assertEquals(12, line.getX());
        assertEquals(14, line.getEndX()); // a dot as long as the line is wide

        line.start();
        line.update(); // back at the slow speed of 3
        assertEquals(15, line.getX());
    }

    @Test
    public void linesSpawnPerIntensityOnlyWhileRunningAndAreDroppedPastTheEdge() {
        // A 100×100 screen: the edge check below allows coordinates up to 50 either side of the
        // centre.
        Lines lines = new Lines(100, 100);
        for (Lines.SpawnIntensity intensity : Lines.SpawnIntensity.values()) {
            lines.setLineSpawnIntensity(intensity);
            lines.getLines().clear();
            lines.update();
            // Each intensity spawns exactly its lines-per-tick into a cleared list, and the loop
            // leaves the last intensity set.
            assertEquals(intensity.getLinesPerTick(), lines.getLines().size());
        }
        lines.toggle();
        lines.getLines().clear();
        lines.update();
        assertTrue(lines.getLines().isEmpty());
        // Toggles again so that the dropping check runs while spawning.
        lines.toggle();

        for (int i = 0; i < 50; i++) lines.update();
        // Fifty updates keep fewer than 30 lines, so lines are dropped as fast as they are
        // spawned.
        assertTrue(lines.getLines().size() < 30);
        for (Line line : lines.getLines()) {
            assertTrue(Math.abs(line.getX()) <= 50 && Math.abs(line.getY()) <= 50);
        }
    }

    @Test
    public void rainbowHueFollowsTheDirectionAndRotatesATenthOfARadianATick() {
        Lines lines = new Lines(1000, 1000);
        lines.update();
        // The default colouring is white.
        assertEquals(Color.WHITE, lines.getLines().get(0).getPaint().getColor());

        lines.setColoring(Lines.Coloring.RAINBOW);
        lines.getLines().clear();
        lines.update();
        // A line's hue must be within 10 degrees of its direction.
        assertEquals(0, hueOffset(lines.getLines().get(0)), 10);

        lines.setRotateColors(true);
        for (int i = 0; i < 10; i++) lines.update();
        lines.getLines().clear();
        lines.update(); // the 11th turn: 1.1 rad
        // 1.1 rad is about 63 degrees, so the hue must lead the direction by 53 to 73 degrees.
        assertEquals(Math.toDegrees(1.1), hueOffset(lines.getLines().get(0)), 10);
    }

    /** The line's hue less its direction, in degrees from -180 to 180. */
    private static double hueOffset(Line line) {
        float[] hsv = new float[3];
        Color.colorToHSV(line.getPaint().getColor(), hsv);
        double direction = Math.toDegrees(Math.atan2(line.getEndY() - line.getY(), line.getEndX() - line.getX()));
        // The remainder wraps the difference into -180..180, so a hue of 350 with a direction of
        // -20 gives 10 rather than 370.
        return Math.IEEEremainder(hsv[0] - direction, 360);
    }

    @Test
    public void clockTicksUntilPausedResumesAndStopsEvenWhilePaused() throws InterruptedException {
        BitmapSurface.Holder holder = new BitmapSurface.Holder();
        // The clock draws into the holder itself, with no surface view involved.
        Clock clock = new Clock(new RenderHandler(holder), new Lines(320, 480));
        clock.start();
        assertTrue(holder.awaitFrames(3));

        clock.pleasePause();
        // A paused clock posts no frame within 300 ms after the tick under way.
        assertFalse(holder.drawsWithin(300));

        clock.pleaseResume();
        assertTrue(holder.awaitFrames(3));

        clock.pleasePause();
        Thread.sleep(100);
        // Stopping must also end a clock that has been paused for a while, which the join below
        // waits up to a second to see.
        clock.pleaseStop();
        clock.join(1000);
        assertFalse(clock.isAlive());
    }
}
