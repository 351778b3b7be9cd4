/*
 * Stand-in for the device's EGL, on the test and run class path only: hands out plain display,
 * config, context and window surface objects, each context with a GL stand-in (StandInGL).
 * eglSwapBuffers ends the context's frame and waits one display frame, as a screen would.
 */
package javax.microedition.khronos.egl;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.StandInGL;

public class StandInEGL implements EGL10 {

    private static final long FRAME_MILLIS = 1000 / 60;

    /** The GL of every context made so far, oldest first. */
    private static final List<StandInGL> contexts = new ArrayList<StandInGL>();

    public static class Context extends EGLContext {
        final StandInGL gl;

        Context(StandInGL gl) {
            this.gl = gl;
        }

        @Override
        public GL getGL() {
            return gl.gl;
        }
    }

    public static class Surface extends EGLSurface {
        final Object window;

        Surface(Object window) {
            this.window = window;
        }
    }

    private final EGLDisplay display = new EGLDisplay() { };
    private final EGLConfig config = new EGLConfig() { };
    /** Current per thread, as in EGL. */
    private final ThreadLocal<Context> current = new ThreadLocal<Context>();

    public static int contextCount() {
        synchronized (contexts) {
            return contexts.size();
        }
    }

    /** Waits up to 10 s for the context with this index (0 for the first one made). */
    public static StandInGL awaitContext(int index) throws InterruptedException {
        synchronized (contexts) {
            long end = System.currentTimeMillis() + 10000;
            while (contexts.size() <= index && System.currentTimeMillis() < end) {
                contexts.wait(100);
            }
            if (contexts.size() <= index) {
                throw new IllegalStateException("No GL context " + index + " was made");
            }
            return contexts.get(index);
        }
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs,
            int configSize, int[] numConfig) {
        // Ignores the attribute list and configSize and always offers the one config, where EGL
        // returns only configs that match the attributes.
        configs[0] = config;
        numConfig[0] = 1;
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config,
            EGLContext shareContext, int[] attribList) {
        StandInGL gl = new StandInGL();
        synchronized (contexts) {
            contexts.add(gl);
            contexts.notifyAll();
        }
        return new Context(gl);
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config,
            Object nativeWindow, int[] attribList) {
        return new Surface(nativeWindow);
    }

    /**
     * Frees nothing: the context's GL stays in the contexts list.
     */
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return display;
    }

    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        majorMinor[0] = 1;
        majorMinor[1] = 0;
        return true;
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw,
            EGLSurface read, EGLContext context) {
        current.set((Context) context);
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        current.get().gl.endFrame();
        try {
            // Pauses a fixed 1000/60 = 16 ms (integer division) per swap instead of waiting for
            // the display's vsync, so a loop that draws without pause gets about 62 frames per
            // second.
            Thread.sleep(FRAME_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }
}
