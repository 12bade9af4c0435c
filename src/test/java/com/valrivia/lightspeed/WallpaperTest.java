/*
 * Runs the live wallpaper engine the way the host does, through Holder.showWallpaper, which
 * creates it, gives it a 320×480 surface and makes it visible. Each test reads the engine's Lines
 * from its private field by reflection, then checks spawn counts, width and colours after taps,
 * surface changes and preference edits. Settings are written to the default shared preferences,
 * and the tests hide and show the engine again to have them applied. No SurfaceView shadow is set,
 * so the holder is passed to the engine directly.
 */
package com.valrivia.lightspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.valrivia.lightspeed.wallpaper.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** The wallpaper engine as the wallpaper host drives it, and its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private final BitmapSurface.Holder holder = new BitmapSurface.Holder();
    private WallpaperService.Engine engine;
    private Lines lines;

    private void show() throws Exception {
        engine = holder.showWallpaper();
        // Reflection looks only at the engine's own runtime class, so the field must be declared
        // there under the name lines.
        Field field = engine.getClass().getDeclaredField("lines");
        field.setAccessible(true);
        lines = (Lines) field.get(engine);
    }

    @After
    public void destroy() {
        // Tests that destroy the engine themselves set the field to null, so it is not destroyed
        // twice.
        if (engine != null) engine.onDestroy();
    }

    @Test
    public void drawsWhileVisibleTakesTheSurfaceSizeAndStopsOnDestroy() throws Exception {
        show();
        assertTrue(holder.awaitFrames(3));
        // Three lines a tick, the default spawn count.
        assertEquals(3, holder.spawnedByOneUpdate(lines));

        engine.onVisibilityChanged(false);
        engine.onSurfaceChanged(holder, 0, 200, 300);
        // The new surface width reaches the lines even while the engine is hidden.
        assertEquals(200, lines.getScreenWidth());
        // A hidden engine posts no frames.
        assertFalse(holder.drawsWithin(300));

        engine.onVisibilityChanged(true);
        assertTrue(holder.awaitFrames(3));
        engine.onDestroy();
        engine = null;
        // Once destroyed, the engine posts no frames even though it was visible.
        assertFalse(holder.drawsWithin(300));
    }

    @Test
    public void tapTogglesTheLinesOnlyWhileTouchIsEnabled() throws Exception {
        show();
        tap();
        assertEquals(0, holder.spawnedByOneUpdate(lines));
        tap();
        assertEquals(3, holder.spawnedByOneUpdate(lines));

        // commit writes synchronously; hiding and showing the engine then applies the new setting.
        preferences().putBoolean("enableTouch", false).commit();
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        tap();
        // With touch disabled the tap is ignored, so spawning goes on at 3 a tick.
        assertEquals(3, holder.spawnedByOneUpdate(lines));
    }

    @Test
    public void settingsApplyOnCreateAndOnVisibleAndAWidthThatIsNoNumberIsIgnored() throws Exception {
        preferences().putString("colorSetting", "Rainbow Static").putString("spawnIntensity", "Low")
                .putString("lineWidth", "7").commit();
        show();
        // Low spawns 1 line a tick, the rainbow colouring makes it non-white and the width 7
        // applies at creation.
        assertEquals(1, holder.spawnedByOneUpdate(lines));
        assertNotEquals(Color.WHITE, lines.getLines().get(0).getPaint().getColor());
        assertEquals(7, lines.getLineWidth());

        preferences().putString("spawnIntensity", "Medium").putString("lineWidth", "wide").commit();
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        // Medium gives 2 a tick once shown again, while the width stays 7 because "wide" is not a
        // number.
        assertEquals(2, holder.spawnedByOneUpdate(lines));
        assertEquals(7, lines.getLineWidth());
    }

    @Test
    public void aChoiceOnTheSettingsScreenReachesTheEngine() throws Exception {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        for (String key : new String[]{"colorSetting", "spawnIntensity", "lineWidth", "enableTouch"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        // The user opens "Spawn intensity" and picks "Low".
        settings.getListView().performItemClick(null, 1, 1);
        // Idles the main looper so the list dialog opened by the click is shown.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        // Idles again so the choice is stored before the engine is created and reads it.
        shadowOf(Looper.getMainLooper()).idle();

        show();
        // The engine starts with the stored Low, spawning 1 line a tick.
        assertEquals(1, holder.spawnedByOneUpdate(lines));
    }

    private SharedPreferences.Editor preferences() {
        // The same default preferences that the settings screen writes to.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private void tap() {
        // A tap command at the middle of the 320×480 surface.
        engine.onCommand(WallpaperManager.COMMAND_TAP, 160, 240, 0, null, false);
    }

}
