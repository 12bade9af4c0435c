/*
 * Runs a live wallpaper whose engine builds a render handler, a Lines model and a Clock thread
 * that drives drawing from both. Lifecycle callbacks steer that thread: creation starts it,
 * visibility changes pause or resume it, and destruction stops it. Stored preferences are copied
 * into the Lines model whenever the engine is created or shown again. Surface size changes and tap
 * commands also go to the model.
 */
package com.valrivia.lightspeed.wallpaper;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.valrivia.lightspeed.Clock;
import com.valrivia.lightspeed.Lines;
import com.valrivia.lightspeed.RenderHandler;

public class LightSpeedWallpaperService extends WallpaperService {


    public LightSpeedWallpaperService() {
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new LightSpeedWallpaperEngine();
    }

    /**
     * Each engine owns its own Clock, Lines and RenderHandler, so several engines never share
     * drawing state.
     */
    private class LightSpeedWallpaperEngine extends WallpaperService.Engine {
        private Clock clock;
        private Lines lines;
        private RenderHandler renderHandler;
        private boolean interactable = true;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            this.renderHandler = new RenderHandler(surfaceHolder);
            this.lines = new Lines(50,50);
            // The clock is built last because it takes both the render handler and the lines.
            this.clock = new Clock(renderHandler, lines);
            // Settings go in before the thread starts, so the first frames already use the stored
            // preferences.
            applySettings();
            this.clock.start();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (visible) {
                // Preferences are re-read on every show, so changes made while the wallpaper was
                // hidden take effect before resuming.
                applySettings();
                clock.pleaseResume();
            } else {
                clock.pleasePause();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            this.lines.setScreenDimensions(width, height);
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
            // The flag comes from the last applySettings call; when it is false taps are ignored,
            // but the command still reaches the superclass.
            if (interactable) {
                if (action.equals(WallpaperManager.COMMAND_TAP)) {
                    this.lines.toggle();
                }
            }
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public void onDestroy() {
            // Stopping asks politely, waits at most 200 ms, then interrupts a thread still alive;
            // if this thread is interrupted while waiting, its interrupt status is restored.
            this.clock.pleaseStop();
            try {
                this.clock.join(200);
            } catch (InterruptedException ignore) {
                Thread.currentThread().interrupt();
            }
            if (this.clock.isAlive()) {
                this.clock.interrupt();
            }

            super.onDestroy();
        }

        private void applySettings() {
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(LightSpeedWallpaperService.this);
            final String colorSetting = sharedPref.getString("colorSetting", "White");
            final String spawnSetting = sharedPref.getString("spawnIntensity", "High");
            final String lineWidthSetting = sharedPref.getString("lineWidth", "1");
            this.interactable = sharedPref.getBoolean("enableTouch", true);

            // A value matching no case leaves the coloring unchanged; "White" does not touch the
            // rotate flag.
            switch(colorSetting) {
                case "White":
                    this.lines.setColoring(Lines.Coloring.WHITE);
                    break;
                case "Rainbow Static":
                    this.lines.setColoring(Lines.Coloring.RAINBOW);
                    this.lines.setRotateColors(false);
                    break;
                case "Rainbow Rotating":
                    this.lines.setColoring(Lines.Coloring.RAINBOW);
                    this.lines.setRotateColors(true);
                    break;
                case "Random":
                    this.lines.setColoring(Lines.Coloring.RANDOM);
                    break;
            }

            switch(spawnSetting) {
                case "Low":
                    this.lines.setLineSpawnIntensity(Lines.SpawnIntensity.LOW);
                    break;
                case "Medium":
                    this.lines.setLineSpawnIntensity(Lines.SpawnIntensity.MEDIUM);
                    break;
                case "High":
                    this.lines.setLineSpawnIntensity(Lines.SpawnIntensity.HIGH);
                    break;
            }

            // A non-numeric width such as "abc" is skipped, keeping the previous width.
            try {
                final int lineWidth = Integer.parseInt(lineWidthSetting);
                this.lines.setLineWidths(lineWidth);
            } catch(NumberFormatException ignore) {
            }
        }
    }
}
