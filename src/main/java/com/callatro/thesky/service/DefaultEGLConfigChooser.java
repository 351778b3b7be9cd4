/*
 * Picks the EGL config for GLThread, asking only for a depth buffer of at least 16 bits.
 */
package com.callatro.thesky.service;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses the first config with a 16 bit depth buffer, for the renderer's depth test.
 */
class DefaultEGLConfigChooser implements EGLConfigChooser {

    private static final int[] ATTRIBUTES = { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // There is room for one config only, so this is the first match in EGL's own sort order.
        egl.eglChooseConfig(display, ATTRIBUTES, configs, 1, count);
        return configs[0];
    }
}
