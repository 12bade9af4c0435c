/*
 * Turns touches on the surface into controls. A quick single-finger tap toggles the lines between
 * running and stopped, holding one finger for 500 ms cycles the colouring and flashes the screen,
 * and a two-finger pinch sets the line width. A tap and a long press share one TimerTask: a long
 * press lets it fire on the Timer thread, while a release first tries to cancel it, so only one of
 * the two actions happens.
 */
package com.valrivia.lightspeed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class InputHandler implements View.OnTouchListener {

    private static final long LONG_CLICK_TIME = 500;
    /**
     * Pinch distance, in pixels, that changes the line width by one.
     */
    private static final long PIXELS_PER_LINE_WIDTH_PIXEL = 200;
    private Main main;
    private Timer timer = new Timer("LongClickScheduler");
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            main.changeColouring();
            main.showFeedBackFlash();
        }
    };
    private boolean validClick = true;
    private ScaleGestureDetector scaleGestureDetector;

    public InputHandler(Main main, Context context) {

        this.main = main;

        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            private float startSpan;
            private int startLineWidth;

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Integer division drops partial steps: starting at width 3, spreading the fingers
                // 450 px gives 450 / 200 = 2, so width 5; the result is clamped to 1..20.
                int lineWidthDifference = (int) ((detector.getCurrentSpan() - startSpan)/PIXELS_PER_LINE_WIDTH_PIXEL);
                main.getLines().setLineWidths(Math.min(20, Math.max(1, startLineWidth + lineWidthDifference)));
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                startSpan = detector.getCurrentSpan();
                startLineWidth = main.getLines().getLineWidth();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                //Nothing
            }
        });

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = true;

        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1) {
            validClick = true;
            // A TimerTask can be scheduled only once, so each press gets a fresh one.
            task = new TimerTask() {
                @Override
                public void run() {
                    main.changeColouring();
                    main.showFeedBackFlash();
                }
            };
            timer.schedule(task, LONG_CLICK_TIME);

        } else {
            if (event.getAction() == MotionEvent.ACTION_UP && event.getPointerCount() == 1) {
                //click
                if (validClick && task.cancel()) {

                    main.getLines().toggle();
                }
                //else do nothing
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
                validClick = false;
                task.cancel();
            }
            consumed = scaleGestureDetector.onTouchEvent(event);
        }
        return consumed;
    }
}
