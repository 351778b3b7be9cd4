/*
 * Creates EGL window surfaces, retrying every 10 ms until eglCreateWindowSurface returns a
 * non-null surface; destroySurface passes straight through to eglDestroySurface.
 */
package com.callatro.thesky.service;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {

    @Override
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
            EGLConfig config, Object nativeWindow) {
        EGLSurface result = null;
        // Every Throwable and interruption is swallowed, so the loop exits only on success and the
        // calling thread blocks until then. Catching InterruptedException also clears the thread's
        // interrupted status.
        while (result == null) {
            try {
                result = egl.eglCreateWindowSurface(display, config,
                        nativeWindow, null);
            } catch (Throwable t) {
            }
            // Wait a bit and retry
            if (result == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
        return result;
    }

    @Override
    public void destroySurface(EGL10 egl, EGLDisplay display,
            EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
