/*
 * Runs the wallpaper. Each EarthEngine builds one Model and shares it between two users. A
 * Controller changes it on the main thread, and an EarthRenderer reads it, called by GLEngine on
 * its GL thread. While the wallpaper shows, tick calls controller.run and reposts itself, and
 * touches and tap commands go to the same controller.
 */
package com.callatro.thesky;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.callatro.thesky.service.GLWallpaperService;

/**
 * The wallpaper service that the system starts: each engine joins a Model, its Controller and an
 * EarthRenderer.
 */
public class EarthWallpaperService extends GLWallpaperService
{
    @Override
    public Engine onCreateEngine()
    {
        return new EarthEngine();
    }

    class EarthEngine extends GLEngine
    {
        /**
         * Bound to the looper of the thread that builds the engine; tick runs there, not on the GL
         * thread.
         */
        private final Handler handler = new Handler();
        private Controller controller;
        private boolean visible;

        /** Advances the model while the wallpaper shows, Controller.FPS times a second. */
        private final Runnable tick = new Runnable()
        {
            public void run()
            {
                controller.run();
                // Reposting from inside run keeps exactly one tick pending; the delay is whole
                // milliseconds, from integer division.
                handler.postDelayed(this, 1000 / Controller.FPS);
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);
            Model model = new Model(EarthWallpaperService.this);
            controller = new Controller(model);
            setRenderer(new EarthRenderer(model, EarthWallpaperService.this));
            setTouchEventsEnabled(true);
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            super.onVisibilityChanged(visible);
            // Only a change from hidden to visible starts ticking: posting tick again while
            // already showing would run the model twice as often.
            if (visible && !this.visible)
            {
                controller.onResume();
                handler.post(tick);
            }
            else if (!visible)
            {
                handler.removeCallbacks(tick);
            }
            this.visible = visible;
        }

        @Override
        public void onTouchEvent(MotionEvent event)
        {
            controller.onTouchEvent(event);
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested)
        {
            if (WallpaperManager.COMMAND_TAP.equals(action))
            {
                controller.onTapEvent();
            }
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public void onDestroy()
        {
            // Removed before super so no tick reaches the controller once the engine is gone.
            handler.removeCallbacks(tick);
            super.onDestroy();
        }
    }
}
