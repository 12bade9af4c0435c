/*
 * Models one streak that starts near the screen centre and flies outward at a fixed angle, with
 * coordinates relative to the centre. While running, it speeds up and lengthens on each update.
 * Once stopped, it shrinks toward its width while its far end stays about where it was.
 */
package com.valrivia.lightspeed;

import android.graphics.Paint;

public class Line {
    private int x;
    private int y;
    private double direction;
    private int length;
    private int lineWidth;
    private int speed;
    private Paint paint;
    private boolean stop;

    public Line(int x, int y, double direction, int length, int lineWidth, int speed, Paint paint) {
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.length = length;
        this.lineWidth = lineWidth;
        this.speed = speed;
        this.paint = paint;
        this.stop = false;

        // Sets the stroke on the passed Paint itself, so every Line sharing that Paint is drawn
        // with the width of whichever Line was built last.
        this.paint.setStrokeWidth(lineWidth);
    }

    public void update() {
        if (stop) {
            //Shrink body
            int lengthDiff = ((int) Math.ceil(length*0.1));
            if (length - lengthDiff < lineWidth) {
                length = lineWidth;

            } else {
                x = translateX(x, direction, lengthDiff);
                y = translateY(y, direction, lengthDiff);
                length -= lengthDiff;
            }

            //Fixed low speed
            this.speed = Lines.LINE_SPEED;
        } else {
            //Expand body
            if (length < Lines.LINE_LENGTH) length = Lines.LINE_LENGTH;
            x = translateX(x, direction, speed);
            y = translateY(y, direction, speed);
            // Growth by 1.2 is rounded: 5 becomes 6, then 7 (from 7.2), then 8.
            length = (int) Math.round(length * 1.2);

            //Accellerate
            speed += 2;
        }
    }

    public int translateX(int x, double direction, int distance) {
        return (int) Math.round(Math.cos(direction)*distance)+x;
    }

    public int translateY(int y, double direction, int distance) {
        return (int) Math.round(Math.sin(direction)*distance)+y;
    }

    public int getEndX(){
        return translateX(this.x, this.direction, this.length);
    }

    public int getEndY(){
        return translateY(this.y, this.direction, this.length);
    }

    public int getX(){
        return x;
    }

    public int getY(){
        return y;
    }

    public void start() {
        stop = false;
    }

    public void stop() {
        stop = true;
    }

    public Paint getPaint() {
        return paint;
    }
}
