/*
 * Runs each wallpaper engine's drawing on its own GLThread. GLEngine turns the WallpaperService
 * callbacks into setWindow, setSize, setPaused and exitAndWait, which change fields under the
 * thread's lock and wake it. The thread sleeps until it has a window and a positive size, is not
 * paused and has no exit request. It then makes a context and surface if it has none, tells the
 * Renderer, and draws and swaps one frame each pass. Losing the window destroys both surface and
 * context, so every new window brings a new context.
 */
package com.callatro.thesky.service;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A wallpaper service whose engine draws with OpenGL ES on a GL thread of its own.
 */
public abstract class GLWallpaperService extends WallpaperService {

    /**
     * Draws the wallpaper. All methods run on the GL thread with the context current.
     */
    public interface Renderer {

        /** Called for each new GL context: earlier textures and buffers are gone. */
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);

        /** Called while the context is still current, just before the surface and context go. */
        void onSurfaceDestroyed(GL10 gl);
    }

    /**
     * An engine that hands its surface to a GL thread, which draws while the wallpaper shows.
     */
    public class GLEngine extends Engine {

        /**
         * Null until setRenderer runs, and every override below uses it, so setRenderer must come
         * first.
         */
        private GLThread glThread;

        /** Starts the GL thread; call once, from onCreate. */
        public void setRenderer(Renderer renderer) {
            glThread = new GLThread(renderer, new DefaultEGLConfigChooser(),
                    new DefaultEGLContextFactory(), new DefaultWindowSurfaceFactory());
            glThread.start();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Hiding only stops drawing; surface and context stay, so showing again draws without
            // a new onSurfaceCreated.
            glThread.setPaused(!visible);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            glThread.setWindow(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // A zero width or height keeps the thread waiting.
            glThread.setSize(width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Returns only once the GL thread has let the surface go.
            glThread.setWindow(null);
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            // Unless interrupted, returns once run has torn down EGL and ended, so the renderer is
            // not called after this.
            glThread.exitAndWait();
            super.onDestroy();
        }
    }

    /**
     * Owns the EGL display, context and surface. The engine's state is kept under this object's
     * lock; the thread waits there while it has nothing to draw.
     */
    private static class GLThread extends Thread {

        private final Renderer renderer;
        private final EGLConfigChooser configChooser;
        private final EGLContextFactory contextFactory;
        private final EGLWindowSurfaceFactory surfaceFactory;

        private Object window;
        private boolean paused;
        private boolean exit;
        private int width;
        private int height;
        private boolean sizeChanged;
        /**
         * Non-null exactly while this thread holds a surface and context; only run changes it.
         */
        private EGLSurface surface;

        GLThread(Renderer renderer, EGLConfigChooser configChooser,
                EGLContextFactory contextFactory, EGLWindowSurfaceFactory surfaceFactory) {
            super("GLThread");
            this.renderer = renderer;
            this.configChooser = configChooser;
            this.contextFactory = contextFactory;
            this.surfaceFactory = surfaceFactory;
        }

        synchronized void setWindow(Object window) {
            this.window = window;
            notifyAll();
            // On null, waits for run to destroy the surface, so the engine's onSurfaceDestroyed
            // returns only after EGL has let go of it. Here window is the argument, so a non-null
            // set never waits, and isAlive ends the wait if the thread has stopped.
            while (window == null && surface != null && isAlive()) {
                waitHere();
            }
        }

        synchronized void setSize(int width, int height) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
            notifyAll();
        }

        synchronized void setPaused(boolean paused) {
            this.paused = paused;
            notifyAll();
        }

        void exitAndWait() {
            synchronized (this) {
                exit = true;
                notifyAll();
            }
            try {
                join();
            } catch (InterruptedException e) {
                // The interrupt is kept, and the method returns without the thread having ended.
                Thread.currentThread().interrupt();
            }
        }

        private void waitHere() {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt counts as exit; the loop then tears down and ends the thread.
                exit = true;
            }
        }

        @Override
        public void run() {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // EGL is set up once per thread, and the display and config serve every later surface
            // and context. The version array is not read.
            egl.eglInitialize(display, new int[2]);
            EGLConfig config = configChooser.chooseConfig(egl, display);
            EGLContext context = null;
            GL10 gl = null;
            while (true) {
                boolean created = false;
                boolean changed;
                int w, h;
                synchronized (this) {
                    while (exit || window == null || paused || width <= 0 || height <= 0) {
                        // Only exit or a lost window tears down, never pausing or a zero size. The
                        // renderer goes first, while the context is still current. Then the
                        // context is unbound before surface and context are destroyed, and
                        // notifyAll frees a waiting setWindow(null) caller.
                        if (surface != null && (exit || window == null)) {
                            renderer.onSurfaceDestroyed(gl);
                            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
                                    EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                            surfaceFactory.destroySurface(egl, display, surface);
                            contextFactory.destroyContext(egl, display, context);
                            surface = null;
                            notifyAll();
                        }
                        if (exit) {
                            egl.eglTerminate(display);
                            return;
                        }
                        waitHere();
                    }
                    if (surface == null) {
                        // A new surface always comes with a new context, and sizeChanged is set so
                        // onSurfaceChanged always follows onSurfaceCreated.
                        context = contextFactory.createContext(egl, display, config);
                        surface = surfaceFactory.createWindowSurface(egl, display, config, window);
                        egl.eglMakeCurrent(display, surface, surface, context);
                        gl = (GL10) context.getGL();
                        created = true;
                        sizeChanged = true;
                    }
                    // Taken under the lock so the renderer sees one size for the whole frame; a
                    // setSize during drawing sets the flag again for the next pass.
                    changed = sizeChanged;
                    sizeChanged = false;
                    w = width;
                    h = height;
                }
                // The renderer and the swap run outside the lock, so engine callbacks other than
                // setWindow(null) don't wait for a frame.
                if (created) {
                    renderer.onSurfaceCreated(gl, config);
                }
                if (changed) {
                    renderer.onSurfaceChanged(gl, w, h);
                }
                renderer.onDrawFrame(gl);
                // Nothing delays the next pass: while drawing is allowed, frames follow each other
                // at once.
                egl.eglSwapBuffers(display, surface);
            }
        }
    }
}
