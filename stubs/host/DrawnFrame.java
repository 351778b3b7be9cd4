/*
 * Part of the start host (stand-in for the system's side, on the test and run class path only):
 * reads one frame of the GL stand-in's calls as the camera, the mesh draws and the overlay draws.
 */
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.StandInGL.Call;

public class DrawnFrame {

    /** A mesh (glDrawElements) or an overlay (glDrawTexfOES) with the state it was drawn in. */
    public static class Draw {
        public final String kind;
        public final int texture;
        public final boolean blend;
        /** Meshes: the transform calls since glPushMatrix; overlays: the glDrawTexfOES call. */
        public final List<Call> transform;

        Draw(String kind, int texture, boolean blend, List<Call> transform) {
            this.kind = kind;
            this.texture = texture;
            this.blend = blend;
            this.transform = transform;
        }

        public float scale() {
            Call scale = find(transform, "glScalef");
            return scale == null ? 1f : scale.f(0);
        }

        public Call call(String name) {
            return find(transform, name);
        }

        @Override
        public String toString() {
            return String.format(Locale.ROOT, "%-7s texture %d, blend %-3s %s", kind, texture,
                    blend ? "on" : "off", describe(transform));
        }
    }

    /** The camera: transforms applied to the projection after the frustum. */
    public final List<Call> camera = new ArrayList<Call>();
    public final List<Draw> draws = new ArrayList<Draw>();

    public DrawnFrame(List<Call> calls) {
        int texture = 0;
        boolean blend = false;
        boolean projection = false;
        boolean afterFrustum = false;
        List<Call> transform = new ArrayList<Call>();
        for (Call call : calls) {
            switch (call.name) {
                case "glMatrixMode":
                    projection = call.i(0) == GL10.GL_PROJECTION;
                    break;
                case "glFrustumf":
                    afterFrustum = true;
                    break;
                case "glBindTexture":
                    texture = call.i(1);
                    break;
                case "glEnable":
                case "glDisable":
                    if (call.i(0) == GL10.GL_BLEND) {
                        blend = call.name.equals("glEnable");
                    }
                    break;
                case "glPushMatrix":
                    transform = new ArrayList<Call>();
                    break;
                case "glTranslatef":
                case "glRotatef":
                case "glScalef":
                    (projection && afterFrustum ? camera : transform).add(call);
                    break;
                case "glDrawElements":
                    draws.add(new Draw("mesh", texture, blend, transform));
                    break;
                case "glDrawTexfOES":
                    List<Call> rect = new ArrayList<Call>();
                    rect.add(call);
                    draws.add(new Draw("overlay", texture, blend, rect));
                    break;
                default:
                    break;
            }
        }
    }

    /** The first call of this name among these calls, or null. */
    public static Call find(List<Call> calls, String name) {
        for (Call call : calls) {
            if (call.name.equals(name)) {
                return call;
            }
        }
        return null;
    }

    /** The turn about the y axis among these calls, in degrees. */
    public static float angleY(List<Call> calls) {
        for (Call call : calls) {
            if (call.name.equals("glRotatef") && call.f(2) == 1f) {
                return call.f(0);
            }
        }
        throw new IllegalStateException("No turn about y");
    }

    public float cameraAngleY() {
        return angleY(camera);
    }

    public Draw mesh(float scale) {
        for (Draw draw : draws) {
            if (draw.kind.equals("mesh") && draw.scale() == scale) {
                return draw;
            }
        }
        return null;
    }

    public Draw overlay() {
        for (Draw draw : draws) {
            if (draw.kind.equals("overlay")) {
                return draw;
            }
        }
        return null;
    }

    /** The calls in short: turns by 0 degrees are left out, axis turns named by their axis. */
    static String describe(List<Call> calls) {
        StringBuilder text = new StringBuilder();
        for (Call call : calls) {
            String name = call.name.substring(2).replaceAll("f$", "");
            int first = 0;
            if (name.equals("Rotate")) {
                if (call.f(0) == 0f) {
                    continue;
                }
                String axis = call.f(1) == 1f ? "X" : call.f(2) == 1f ? "Y" : call.f(3) == 1f ? "Z" : null;
                if (axis != null) {
                    text.append(String.format(Locale.ROOT, " Rotate%s(%.2f)", axis, call.f(0)));
                    continue;
                }
            } else if (name.equals("Scale") && call.f(0) == call.f(1) && call.f(1) == call.f(2)) {
                first = 2;
            }
            text.append(' ').append(name).append('(');
            for (int i = first; i < call.args.length; i++) {
                text.append(i > first ? ", " : "")
                        .append(String.format(Locale.ROOT, "%.2f", call.f(i)));
            }
            text.append(')');
        }
        return text.toString();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("  camera " + describe(camera));
        for (Draw draw : draws) {
            text.append("\n  ").append(draw);
        }
        return text.toString();
    }
}
