/*
 * Stand-in for the device's javax.microedition.khronos.egl.EGL10, on the test and run class path
 * only: the members the project calls, with constants that need no native code.
 */
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL {

    int EGL_DEPTH_SIZE = 0x3025;
    int EGL_NONE = 0x3038;

    Object EGL_DEFAULT_DISPLAY = null;
    /**
     * EGL_NO_CONTEXT here is a Context with no GL, so getGL() on it throws NullPointerException,
     * unlike Android, whose no-context object still returns a GL.
     */
    EGLContext EGL_NO_CONTEXT = new StandInEGL.Context(null);
    EGLSurface EGL_NO_SURFACE = new StandInEGL.Surface(null);

    boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs,
            int configSize, int[] numConfig);

    EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext,
            int[] attribList);

    EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow,
            int[] attribList);

    boolean eglDestroyContext(EGLDisplay display, EGLContext context);

    boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);

    EGLDisplay eglGetDisplay(Object nativeDisplay);

    boolean eglInitialize(EGLDisplay display, int[] majorMinor);

    boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read,
            EGLContext context);

    boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface);

    boolean eglTerminate(EGLDisplay display);
}
