/*
 * Drives the animation on its own thread: after waiting for the drawing surface, it advances the
 * Lines model and renders it in a loop, aiming for one tick every 33 ms. Other threads send pause,
 * resume and stop requests through flags guarded by this object's monitor. A paused loop blocks in
 * wait() at the start of its next iteration until notify() wakes it.
 */
package com.valrivia.lightspeed;

import java.util.Date;

public class Clock extends Thread{

    private RenderHandler renderHandler;
    private Lines lines;
    private boolean pause = false;
    private boolean running = true;

    /**
     * Milliseconds per tick; 1000 / 33 gives about 30 ticks a second.
     */
    private static final long INTERVAL_SIZE = 33; // 30 fps

    public Clock(RenderHandler renderHandler, Lines lines) {
        super("LightSpeed(Clock)");
        this.renderHandler = renderHandler;
        this.lines = lines;
    }

    @Override
    public void run() {
        long startTime;
        renderHandler.waitForSurface();

        while (running) {
            startTime = new Date().getTime();

            checkForPause();

            tick();

            waitForNextTick(startTime);
        }
    }

    private void tick() {
        lines.update();
        renderHandler.render(lines);
    }

    private void waitForNextTick(long startTime) {
        // Sleeps only for what is left of the interval: a 10 ms tick waits 23 ms, while a 40 ms
        // tick skips the sleep and starts the next tick at once.
        long ammountOfTimeWeTook = new Date().getTime() - startTime;
        long timeToWait = INTERVAL_SIZE - ammountOfTimeWeTook;
        if (timeToWait > 0) {
            try {
                Thread.sleep(timeToWait);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }

    private synchronized void checkForPause() {
        if (pause) {

            try {
                wait();
                if (!running) this.interrupt();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }

    public synchronized void pleasePause() {
        pause = true;
    }

    public synchronized void pleaseResume() {
        pause = false;
        notify();
    }

    public synchronized void pleaseStop() {
        pause = false;
        running = false;
        notify();
    }

}
