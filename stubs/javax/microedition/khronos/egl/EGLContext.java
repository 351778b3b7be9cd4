/*
 * Stand-in for the device's javax.microedition.khronos.egl.EGLContext, on the test and run class
 * path only, ahead of android-all, whose EGL needs the device's native code: getEGL() hands out
 * the stand-in EGL (StandInEGL) as the device hands out its own.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = new StandInEGL();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
