/*
 * Declares the surface hooks GLThread uses; the engine's SurfaceHolder is what arrives as
 * nativeWindow.
 */
package com.callatro.thesky.service;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An interface for customizing the eglCreateWindowSurface and eglDestroySurface calls.
 */
interface EGLWindowSurfaceFactory {

    /**
     * Creates a window surface on the native window. destroySurface releases one made here.
     */
    EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config,
            Object nativeWindow);

    /**
     * GLThread calls this after unbinding the surface and before destroying its context.
     */
    void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
