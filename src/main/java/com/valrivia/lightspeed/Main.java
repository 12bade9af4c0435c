/*
 * Activity that builds the model and the drawing surface, then runs the animation thread for as
 * long as it lives. onCreate sizes Lines from the display and adds the surface to the layout.
 * onPostCreate attaches touch input, creates the renderer on the surface's holder and starts the
 * Clock, which onPause, onResume and onDestroy then pause, resume and stop. It also hides the
 * action bar and system bars shortly after start and on every resume.
 */
package com.valrivia.lightspeed;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

public class Main extends AppCompatActivity {
    private static final int UI_ANIMATION_DELAY = 300;
    /**
     * Built without a Looper argument, so it posts to the thread that constructs the activity.
     */
    private final Handler mHideHandler = new Handler();
    private SpaceSurface mContentView;
    private SurfaceHolder surfaceHolder;
    private Lines lines;
    private Clock clock;
    private RenderHandler renderHandler;
    private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Delayed removal of status and navigation bar
            mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private int colouring = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        int width;
        int height;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // The display size only seeds Lines; the renderer replaces it with the canvas size every
        // frame.
        display.getSize(size);
        width = size.x;
        height = size.y;

        lines = new Lines(width, height);


        FrameLayout layout = findViewById(R.id.layout);
        mContentView = new SpaceSurface(layout.getContext(), lines);
        surfaceHolder = mContentView.getHolder();
        layout.addView(mContentView);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide() shortly after the activity has been
        // created.
        delayedHide(100);

        // Set up touch input.
        mContentView.setOnTouchListener(new InputHandler(this, mContentView.getContext()));

        //game thread
        renderHandler = new RenderHandler(surfaceHolder);
        clock = new Clock(renderHandler, lines);
        clock.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // isInMultiWindowMode exists from API 24 (N); in split screen the activity can be
            // paused while still visible, and the animation keeps running there.
            if (!isInMultiWindowMode()) clock.pleasePause();
        } else {
            clock.pleasePause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The lifecycle calls onPostCreate before the first onResume, so clock is already set
        // here.
        clock.pleaseResume();

        delayedHide(100);
    }

    @Override
    protected void onDestroy() {
        clock.pleaseStop();
        try {
            // Waits at most 100 ms for the loop to see running == false; a thread still alive
            // after that is interrupted.
            clock.join(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        if (clock.isAlive()) clock.interrupt();

        super.onDestroy();
    }



    /**
     * Hides the action bar at once, then after 300 ms applies immersive-sticky flags that hide the
     * status and navigation bars.
     */
    private void hide() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    private void delayedHide(int delayMillis) {
        // Dropping any pending hide first means repeated calls leave a single hide, due
        // delayMillis after the latest call.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    /**
     * Called from the long-press TimerTask, so it runs on the Timer thread rather than the UI
     * thread.
     */
    public void changeColouring() {
        // Cycles through four modes: from 3, (3 + 1) % 4 = 0 returns to WHITE.
        colouring = (colouring + 1) % 4;

        switch (colouring) {
            case 0: lines.setColoring(Lines.Coloring.WHITE); break;
            case 1: lines.setColoring(Lines.Coloring.RAINBOW); lines.setRotateColors(false); break;
            case 2: lines.setColoring(Lines.Coloring.RAINBOW); lines.setRotateColors(true); break;
            case 3: lines.setColoring(Lines.Coloring.RANDOM); lines.setRotateColors(false); break;
            default: break;
        }
    }

    public Lines getLines() {
        return lines;
    }

    public void showFeedBackFlash() {
        renderHandler.showFeedBackFlash();
    }
}
