package com.valrivia.lightspeed;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Main's full-screen drawing surface. The Clock thread draws the lines into its holder through
 * RenderHandler, which also takes their screen size from the canvas on every frame, so the view
 * itself keeps no reference to them.
 */
public class SpaceSurface extends SurfaceView {

    public SpaceSurface(Context context, Lines lines) {
        super(context);
    }
}
