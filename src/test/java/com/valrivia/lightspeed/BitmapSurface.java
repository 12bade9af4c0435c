package com.valrivia.lightspeed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valrivia.lightspeed.wallpaper.LightSpeedWallpaperService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The host's part under Robolectric, whose SurfaceView holder has no surface: a SurfaceView shadow
 * whose holder draws into a Bitmap, so the real Clock and RenderHandler draw the frames there.
 */
@Implements(SurfaceView.class)
public class BitmapSurface extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public static class Holder extends FakeSurfaceHolder {
        private final Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };
        /** Held from lockCanvas to unlockCanvasAndPost, so a frame is never read half drawn. */
        private final ReentrantLock drawing = new ReentrantLock();
        private volatile int frames;

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            drawing.lock();
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frames++;
            drawing.unlock();
        }

        /** What the wallpaper host does: creates the engine, gives it this surface and shows it. */
        public WallpaperService.Engine showWallpaper() {
            WallpaperService.Engine engine = Robolectric.setupService(LightSpeedWallpaperService.class).onCreateEngine();
            engine.onCreate(this);
            engine.onSurfaceChanged(this, 0, bitmap.getWidth(), bitmap.getHeight());
            engine.onVisibilityChanged(true);
            return engine;
        }

        /** Runs the action while no frame is being drawn. */
        public void betweenFrames(Runnable action) {
            drawing.lock();
            try {
                action.run();
            } finally {
                drawing.unlock();
            }
        }

        /** Clears the lines and runs one update between frames: 0 while stopped, else the spawn count. */
        public int spawnedByOneUpdate(Lines lines) {
            int[] spawned = new int[1];
            betweenFrames(() -> {
                synchronized (lines) {
                    lines.getLines().clear();
                    lines.update();
                    spawned[0] = lines.getLines().size();
                }
            });
            return spawned[0];
        }

        /** Waits up to two seconds for the given number of frames after this call. */
        public boolean awaitFrames(int count) throws InterruptedException {
            int until = frames + count;
            for (int i = 0; i < 200 && frames < until; i++) Thread.sleep(10);
            return frames >= until;
        }

        /** Whether a frame is posted within the given time, once the tick under way has ended. */
        public boolean drawsWithin(long millis) throws InterruptedException {
            Thread.sleep(100);
            int before = frames;
            Thread.sleep(millis);
            return frames != before;
        }

        /** Whether the last frame has a pixel of this colour. */
        public boolean shows(int colour) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            betweenFrames(() -> bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight()));
            for (int pixel : pixels) if (pixel == colour) return true;
            return false;
        }

        public int getPixel(int x, int y) {
            int[] pixel = new int[1];
            betweenFrames(() -> pixel[0] = bitmap.getPixel(x, y));
            return pixel[0];
        }

        public File save(String name) throws IOException {
            File file = new File("target", name).getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                betweenFrames(() -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
            return file;
        }
    }
}
