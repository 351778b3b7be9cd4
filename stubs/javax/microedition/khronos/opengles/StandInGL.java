/*
 * Stand-in for the device's OpenGL ES 1.1 (GL10, GL11, GL11Ext), on the test and run class path
 * only: a Proxy that draws no pixels. It counts names up for glGenTextures and glGenBuffers (one
 * count for all contexts, so that a name from another context shows), keeps the viewport and the modelview and projection matrices (with
 * android.opengl.Matrix) so that glGet* answers what was set (written from the buffer's position,
 * which stays, as in the device's GL), answers GL_NO_ERROR, and keeps
 * the calls made between two buffer swaps, so that a run can read what was drawn in a frame.
 */
package javax.microedition.khronos.opengles;

import android.opengl.Matrix;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StandInGL implements InvocationHandler {

    /** One GL call: the method's name and its arguments. */
    public static class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args == null ? new Object[0] : args;
        }

        public float f(int i) {
            return ((Number) args[i]).floatValue();
        }

        public int i(int i) {
            return ((Number) args[i]).intValue();
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args);
        }
    }

    public final GL gl = (GL) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
            new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, this);

    private static int lastName;
    private final Set<Integer> names = new HashSet<Integer>();
    private final int[] viewport = new int[4];
    private final Deque<float[]> modelview = stack();
    private final Deque<float[]> projection = stack();
    private Deque<float[]> matrix = modelview;
    private List<Call> recording = new ArrayList<Call>();
    private List<Call> frame = new ArrayList<Call>();
    private int frames;
    private final List<Integer> deletedTextures = new ArrayList<Integer>();

    private static Deque<float[]> stack() {
        Deque<float[]> stack = new ArrayDeque<float[]>();
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        stack.push(identity);
        return stack;
    }

    /** The calls of the latest whole frame, from the swap before it to its own swap. */
    public synchronized List<Call> frame() {
        return frame;
    }

    /** How many frames were swapped so far. */
    public synchronized int frames() {
        return frames;
    }

    /** Waits up to 10 s for a frame begun after this call and returns its calls. */
    public synchronized List<Call> awaitFrame() throws InterruptedException {
        int target = frames + 2;
        long end = System.currentTimeMillis() + 10000;
        while (frames < target && System.currentTimeMillis() < end) {
            wait(100);
        }
        if (frames < target) {
            throw new IllegalStateException("No frame was drawn");
        }
        return frame;
    }

    private int newName() {
        synchronized (StandInGL.class) {
            names.add(++lastName);
            return lastName;
        }
    }

    /** The names this context made. */
    public synchronized Set<Integer> names() {
        return new HashSet<Integer>(names);
    }

    /** Every texture name deleted in this context so far. */
    public synchronized List<Integer> deletedTextures() {
        return new ArrayList<Integer>(deletedTextures);
    }

    /** Called by the stand-in EGL at each buffer swap. */
    public synchronized void endFrame() {
        frame = recording;
        recording = new ArrayList<Call>();
        frames++;
        notifyAll();
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] a) {
        String name = method.getName();
        recording.add(new Call(name, a));
        float[] top = matrix.peek();
        switch (name) {
            case "glGenTextures":
            case "glGenBuffers":
                // Deleted names are never reused and stay in names(), unlike GL, which may hand a
                // freed name out again.
                for (int i = 0; i < (Integer) a[0]; i++) {
                    ((int[]) a[1])[(Integer) a[2] + i] = newName();
                }
                break;
            case "glDeleteTextures":
                for (int i = 0; i < (Integer) a[0]; i++) {
                    deletedTextures.add(((int[]) a[1])[(Integer) a[2] + i]);
                }
                break;
            case "glViewport":
                for (int i = 0; i < 4; i++) {
                    viewport[i] = (Integer) a[i];
                }
                break;
            case "glGetIntegerv":
                // Only the Buffer forms of these queries are read, and only these state names; any
                // other name leaves the buffer as it was, where GL fills in every state it knows.
                if ((Integer) a[0] == GL11.GL_VIEWPORT) {
                    ((IntBuffer) a[1]).duplicate().put(viewport);
                }
                break;
            case "glGetFloatv":
                if ((Integer) a[0] == GL11.GL_MODELVIEW_MATRIX) {
                    ((FloatBuffer) a[1]).duplicate().put(modelview.peek());
                } else if ((Integer) a[0] == GL11.GL_PROJECTION_MATRIX) {
                    ((FloatBuffer) a[1]).duplicate().put(projection.peek());
                }
                break;
            case "glMatrixMode":
                // Any mode but GL_PROJECTION, GL_TEXTURE included, selects the modelview stack,
                // while GL keeps a separate texture stack.
                matrix = (Integer) a[0] == GL10.GL_PROJECTION ? projection : modelview;
                break;
            case "glLoadIdentity":
                Matrix.setIdentityM(top, 0);
                break;
            // There is no depth limit and no underflow check: GL reports GL_STACK_OVERFLOW or
            // GL_STACK_UNDERFLOW and leaves the stack unchanged, while popping the last entry here
            // leaves the stack empty.
            case "glPushMatrix":
                matrix.push(top.clone());
                break;
            case "glPopMatrix":
                matrix.pop();
                break;
            case "glTranslatef":
                Matrix.translateM(top, 0, (Float) a[0], (Float) a[1], (Float) a[2]);
                break;
            case "glRotatef":
                Matrix.rotateM(top, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3]);
                break;
            case "glScalef":
                Matrix.scaleM(top, 0, (Float) a[0], (Float) a[1], (Float) a[2]);
                break;
            case "glFrustumf":
                float[] frustum = new float[16];
                Matrix.frustumM(frustum, 0, (Float) a[0], (Float) a[1], (Float) a[2],
                        (Float) a[3], (Float) a[4], (Float) a[5]);
                float[] product = new float[16];
                Matrix.multiplyMM(product, 0, top, 0, frustum, 0);
                System.arraycopy(product, 0, top, 0, 16);
                break;
            default:
                break;
        }
        Class<?> type = method.getReturnType();
        // Every int result is 0 (GL_NO_ERROR) and every boolean false, so glGetError never reports
        // an error and glIsTexture is false even for a generated name.
        if (type == int.class) {
            return GL10.GL_NO_ERROR;
        }
        return type == boolean.class ? Boolean.FALSE : null;
    }
}
