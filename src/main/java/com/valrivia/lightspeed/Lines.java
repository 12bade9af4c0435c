/*
 * Holds every live Line and advances them once per tick. Each line is updated, and any line whose
 * start point leaves the half-screen bounds around the centre is dropped; while not stopped, new
 * lines are spawned at the centre. Stopping or starting is passed on to each existing line, so
 * running lines shrink instead of moving. update, start and stop share this object's lock, and
 * update calls spawnLine while holding it.
 */
package com.valrivia.lightspeed;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class Lines {
    public enum SpawnIntensity {
        LOW(1),
        MEDIUM(2),
        /**
         * Lines added per tick; at about 30 ticks a second, HIGH adds about 90.
         */
        HIGH(3);

        private int nrOfLines;

        SpawnIntensity(int lineCount) {
            this.nrOfLines = lineCount;
        }

        public int getLinesPerTick () {
            return this.nrOfLines;
        }
    }

    public enum Coloring {
        WHITE,
        RAINBOW,
        RANDOM
    }

    private static final double TWO_PI = Math.PI * 2.0;
    public static final int LINE_LENGTH = 4; //min line length
    public static final int LINE_SPEED = 3;
    /**
     * Radians added per tick to the hue offset; a full turn of 2π takes about 63 ticks.
     */
    private static final double COLOR_ROTATION_SPEED = 0.1;
    /**
     * Shared by every WHITE line, so the stroke width a new line sets also applies to earlier
     * white lines.
     */
    private Paint white;

    private int screenWidth;
    private int screenHeight;
    private int lineWidth;

    private double colorRotation;
    private boolean stop;
    private boolean rotateColors;
    private ArrayList<Line> lines;
    private Coloring coloring;
    private SpawnIntensity spawnIntensity;

    public Lines(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        lineWidth = 3;
        white = new Paint();
        white.setColor(Color.WHITE);
        colorRotation = 0;
        stop = false;
        lines = new ArrayList<>();
        coloring = Coloring.WHITE;
        rotateColors =false;
        spawnIntensity = SpawnIntensity.HIGH;
    }

    public void setScreenDimensions(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public synchronized void update() {
        //Update positions
        for (int i = lines.size() - 1; i >= 0; i--) {
            // The loop runs from the end so that remove(i) never shifts an element not yet
            // visited.
            Line line = lines.get(i);
            line.update();

            //Remove out of bounds lines
            if (Math.abs(line.getX()) > screenWidth / 2 || Math.abs(line.getY()) > screenHeight / 2) {
                // Coordinates are relative to the centre, so half the screen size marks the edge;
                // only the start point is tested, so a line is removed once its tail leaves the
                // screen.
                lines.remove(i);
            }
        }

        //spawn line
        if (!stop) {
            // Modulo 2π keeps the offset within one turn: 6.2 + 0.1 = 6.3 wraps to about 0.017.
            if(rotateColors) this.colorRotation = (this.colorRotation + COLOR_ROTATION_SPEED) % TWO_PI;

            for (int i = 0; i < spawnIntensity.getLinesPerTick(); i++) spawnLine();
        }

    }

    public void spawnLine() {
        double direction = Math.random() * TWO_PI;

        Line line;
        if (coloring.equals(Coloring.RAINBOW)) line = new Line(0, 0, direction, LINE_LENGTH, lineWidth, LINE_SPEED, generateColor(direction));
        else if (coloring.equals(Coloring.WHITE)) line = new Line(0, 0, direction, LINE_LENGTH, lineWidth, LINE_SPEED, white);
        else line = new Line(0, 0, direction, LINE_LENGTH, lineWidth, LINE_SPEED, generateColor(Math.random() * TWO_PI));

        //advance the new line two steps before adding it
        line.update();
        // Starting at length 4 and speed 3, two updates leave the start 8 px from the centre, with
        // length 6 and speed 7.
        line.update();
        lines.add(line);
    }

    public synchronized void start() {
        this.stop = false;
        for (Line line: this.lines){
            line.start();
        }
    }

    public synchronized void stop() {
        this.stop = true;
        for (Line line: this.lines) {
            line.stop();
        }
    }

    public void toggle() {
        if (stop) this.start();
        else this.stop();
    }

    public int getScreenWidth(){
        return screenWidth;
    }

    public int getScreenHeight(){
        return screenHeight;
    }

    public ArrayList<Line> getLines() {
        return lines;
    }

    public Paint generateColor(double rad) {
        Paint result = new Paint();
        // Hue in degrees comes from the rotation offset plus the angle: offset 0 and angle π/2
        // give 90°.
        float[] hsv = new float[]{(float) Math.toDegrees((colorRotation + rad)%TWO_PI), 1, 1};
        result.setColor(Color.HSVToColor(hsv));

        return result;
    }

    public void setColoring(Coloring coloring) {
        this.coloring = coloring;

    }

    public void setRotateColors(boolean rotateColors) {
        this.rotateColors = rotateColors;
    }

    public void setLineWidths(int lineWidths) {
        this.lineWidth = lineWidths;
    }

    public void setLineSpawnIntensity(SpawnIntensity intensity) {
        this.spawnIntensity = intensity;
    }

    public int getLineWidth() {
        return lineWidth;
    }
}
