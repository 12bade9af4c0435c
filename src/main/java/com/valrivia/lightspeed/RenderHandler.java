/*
 * Draws one frame of the Lines onto the surface: it clears to black, may overlay a brightening
 * gray flash, and draws each line shifted from centre-relative to screen coordinates. Clock calls
 * waitForSurface once, then render every tick. showFeedBackFlash only sets a frame counter that
 * render counts down.
 */
package com.valrivia.lightspeed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

public class RenderHandler {

    private SurfaceHolder surfaceHolder;
    private Paint black;
    private Paint gray;
    public static final int FBF_DURATION = 8;
    private int fbfFrame = 0;

    public RenderHandler(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        black = new Paint();
        black.setColor(Color.BLACK);
        gray = new Paint();
        gray.setColor(Color.GRAY);
    }

    public void waitForSurface() {
        int i = 0;
        // Polls every 20 ms and gives up after 22 sleeps (about 440 ms); render skips any frame
        // where lockCanvas returns null.
        while (!surfaceHolder.getSurface().isValid()) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                System.out.println(e);
                Thread.currentThread().interrupt();
            }
            if (i>20) break;
            i++;
        }
    }

    public void render(Lines lines) {
        Canvas canvas;
        canvas = surfaceHolder.lockCanvas();

        if (canvas != null) {

            //get current screen dimensions
            lines.setScreenDimensions(canvas.getWidth(),canvas.getHeight());

            try {
                //reset background
                canvas.drawRect(0, 0, lines.getScreenWidth(), lines.getScreenHeight(), black);

                //flash background if we should
                if (fbfFrame > 0) {
                    fbfFrame--;
                    Paint paint =  new Paint();
                    // After the decrement, the first flash frame gives ((8 - 7) / 8)² × 100 = 1
                    // and the last gives ((8 - 0) / 8)² × 100 = 100, so the flash brightens up to
                    // a dark gray and the next frame is black again.
                    int brightness = (int) (Math.pow((double) (FBF_DURATION - fbfFrame) / FBF_DURATION, 2) * 100);
                    paint.setColor(Color.rgb(brightness, brightness, brightness));
                    canvas.drawRect(0, 0, lines.getScreenWidth(), lines.getScreenHeight(), paint);
                }

                //render lines
                int widthM = lines.getScreenWidth() / 2;
                int heightM = lines.getScreenHeight() / 2;
                for (Line line : lines.getLines()) {
                    canvas.drawLine(line.getX()+widthM, line.getY()+heightM, line.getEndX()+widthM, line.getEndY()+heightM, line.getPaint());
                }

            } finally {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void showFeedBackFlash() {
        this.fbfFrame = FBF_DURATION;
    }
}
