package com.valrivia.lightspeed;

import android.service.wallpaper.WallpaperService;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app and the live wallpaper the way Android does, with Robolectric as the host, and
 * saves one frame of each as a PNG under target/. Not a test: the README runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void app() throws Exception {
        ActivityController<Main> app = Robolectric.buildActivity(Main.class).setup();
        SpaceSurface view = (SpaceSurface) ((FrameLayout) app.get().findViewById(R.id.layout)).getChildAt(0);
        BitmapSurface.Holder holder = (BitmapSurface.Holder) view.getHolder();
        Thread.sleep(1000);
        System.out.println("App frame: " + holder.save("app.png"));
        app.pause().stop().destroy();
    }

    @Test
    public void wallpaper() throws Exception {
        BitmapSurface.Holder holder = new BitmapSurface.Holder();
        WallpaperService.Engine engine = holder.showWallpaper();
        Thread.sleep(1000);
        System.out.println("Wallpaper frame: " + holder.save("wallpaper.png"));
        engine.onDestroy();
    }
}
