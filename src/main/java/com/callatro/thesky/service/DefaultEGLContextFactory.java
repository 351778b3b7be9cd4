/*
 * Creates and destroys the GL contexts GLThread draws with, one for each window surface.
 */
package com.callatro.thesky.service;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates an OpenGL ES 1.x context that shares nothing with other contexts.
 */
class DefaultEGLContextFactory implements EGLContextFactory {

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        // EGL_NO_CONTEXT shares no objects, and a null attribute list leaves the client version at
        // the EGL default of 1, which the GL10 casts rely on.
        return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, null);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}
