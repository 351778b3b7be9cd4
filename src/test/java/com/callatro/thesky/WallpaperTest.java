package com.callatro.thesky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.callatro.thesky.actors.Clouds;
import com.callatro.thesky.actors.Moon;

import host.DrawnFrame;
import host.WallpaperHost;

import java.nio.IntBuffer;
import java.time.Duration;
import java.util.Calendar;

import javax.microedition.khronos.egl.StandInEGL;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.StandInGL;
import javax.microedition.khronos.opengles.StandInGL.Call;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wallpaper service's engine on a 480x800 stand-in surface. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * Meshes are found by their exact glScalef value, so these must equal what the renderer
     * passes, not merely be close to it.
     */
    private static final float EARTH = 4.944f;
    private static final float SPECULAR = 1.008f;

    private WallpaperService.Engine engine;
    private SurfaceHolder holder;
    private StandInGL gl;

    @Before
    public void show() throws Exception {
        engine = Robolectric.setupService(EarthWallpaperService.class).onCreateEngine();
        holder = engine.getSurfaceHolder();
        gl = WallpaperHost.show(engine, 480, 800);
    }

    @After
    public void destroy() {
        engine.onVisibilityChanged(false);
        // Blocks until the GL thread has destroyed its surface; onDestroy then joins that thread,
        // so none outlives the test.
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
    }

    private DrawnFrame frame() throws InterruptedException {
        return new DrawnFrame(gl.awaitFrame());
    }

    /**
     * Moves the looper's clock by the given time, running each tick due within it, and returns the
     * camera's turn about y between the frames before and after.
     */
    private float turnIn(Duration time) throws InterruptedException {
        float before = frame().cameraAngleY();
        shadowOf(Looper.getMainLooper()).idleFor(time);
        return frame().cameraAngleY() - before;
    }

    private static void assertAngle(float expected, float actual, float delta) {
        // IEEEremainder by 360 maps the difference into -180 to 180, so 359.995 against an
        // expected 0 gives -0.005 and passes.
        assertEquals(0, Math.IEEEremainder(actual - expected, 360), delta);
    }

    @Test
    public void framesDrawEarthCloudsSpecularMoonAndHalo() throws Exception {
        DrawnFrame frame = frame();
        // Four meshes, found below by their scales, and one halo overlay.
        assertEquals(5, frame.draws.size());
        float[] scales = { EARTH, new Clouds().scale, SPECULAR, Moon.MOON_TO_EARTH_SCALE_FACTOR };
        for (float scale : scales) {
            assertNotNull("mesh of scale " + scale, frame.mesh(scale));
        }
        assertTrue(frame.mesh(new Clouds().scale).blend);
        assertTrue(frame.overlay().blend);
        Call halo = frame.overlay().transform.get(0);
        // Arguments 3 and 4 of glDrawTexfOES are width and height: the halo is square and narrower
        // than the 480 pixel screen.
        assertTrue(halo.f(3) > 0 && halo.f(3) == halo.f(4) && halo.f(3) < 480);
    }

    @Test
    public void timeTurnsCamerasCloudsAndMoonFollowsTheDay() throws Exception {
        float clouds = DrawnFrame.angleY(frame().mesh(new Clouds().scale).transform);
        // With no input, the camera turns by -UNIVERSE_ROTATION_FACTOR degrees each second.
        assertEquals(-Camera.UNIVERSE_ROTATION_FACTOR * 2, turnIn(Duration.ofSeconds(2)), 0.3f);
        assertTrue(DrawnFrame.angleY(frame().mesh(new Clouds().scale).transform) > clouds);

        // The integer day is multiplied by 360 and then divided by 27.3: day 100 gives 36000 /
        // 27.3, about 1318.7 degrees.
        double angle = Math.toRadians(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) * 360 / 27.3);
        Call moon = frame().mesh(Moon.MOON_TO_EARTH_SCALE_FACTOR).call("glTranslatef");
        // The moon sits on a circle of radius 4 in the x-z plane, with x from the sine and z from
        // the cosine.
        assertEquals(4 * Math.sin(angle), moon.f(0), 1e-3);
        assertEquals(4 * Math.cos(angle), moon.f(2), 1e-3);
    }

    @Test
    public void swipeTurnsTheViewWithMomentumThatDecays() throws Exception {
        float before = frame().cameraAngleY();
        WallpaperHost.touch(engine, MotionEvent.ACTION_DOWN, 100);
        WallpaperHost.touch(engine, MotionEvent.ACTION_MOVE, 300);
        WallpaperHost.touch(engine, MotionEvent.ACTION_UP, 300);
        // A 200 pixel swipe turns the camera at once by 200 times 0.025, which is 5 degrees.
        assertAngle(before + 200 * 0.025f, frame().cameraAngleY(), 0.01f);

        // The swipe leaves a momentum well above the idle rate for the next second, and it is gone
        // after ten more seconds.
        assertTrue(turnIn(Duration.ofSeconds(1)) > 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(-Camera.UNIVERSE_ROTATION_FACTOR, turnIn(Duration.ofSeconds(1)), 0.3f);
    }

    private DrawnFrame tap() throws InterruptedException {
        // A tap at the centre of the 480 by 800 screen, which EarthEngine hands to
        // controller.onTapEvent.
        engine.onCommand(WallpaperManager.COMMAND_TAP, 240, 400, 0, null, false);
        return frame();
    }

    private static float cameraZ(DrawnFrame frame) {
        return DrawnFrame.find(frame.camera, "glTranslatef").f(2);
    }

    @Test
    public void tapSwitchesCameraDistanceCloseupCornerDistance() throws Exception {
        DrawnFrame distance = frame();
        DrawnFrame closeup = tap();
        // Closeup: camera z -2.8, another Earth texture, no specular mesh and another halo
        // texture.
        assertEquals(-2.8f, cameraZ(closeup), 0);
        assertNotEquals(distance.mesh(EARTH).texture, closeup.mesh(EARTH).texture);
        assertNull(closeup.mesh(SPECULAR));
        assertNotEquals(distance.overlay().texture, closeup.overlay().texture);

        DrawnFrame corner = tap();
        assertEquals(-4.5f, cameraZ(corner), 0);
        assertEquals(distance.mesh(EARTH).texture, corner.mesh(EARTH).texture);
        assertNotNull(corner.mesh(SPECULAR));
        assertEquals(distance.overlay().texture, corner.overlay().texture);
        // Corner keeps the textures of the distance view but moves the halo sideways by more than
        // 1 pixel.
        assertNotEquals(distance.overlay().transform.get(0).f(0),
                corner.overlay().transform.get(0).f(0), 1f);

        // The third tap gives camera z -6.5, closing the cycle named in the test.
        assertEquals(-6.5f, cameraZ(tap()), 0);
    }

    @Test
    public void surfaceChangesContextsAndDestruction() throws Exception {
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 800, 480);
        DrawnFrame wide = frame();
        IntBuffer viewport = IntBuffer.allocate(4);
        ((GL11) gl.gl).glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        assertEquals(800, viewport.get(2));
        assertEquals(480, viewport.get(3));
        Call frustum = DrawnFrame.find(gl.frame(), "glFrustumf");
        // glFrustumf takes left, right, bottom and top, so top equals right times 480 / 800,
        // keeping the aspect of the wide surface.
        assertEquals(frustum.f(1) * 480 / 800, frustum.f(3), 1e-6);

        int contexts = StandInEGL.contextCount();
        engine.onSurfaceDestroyed(holder);
        for (DrawnFrame.Draw draw : wide.draws) {
            // Destroying the surface must delete every texture the last frame used, while its
            // context is still current.
            assertTrue(gl.deletedTextures().contains(draw.texture));
        }
        engine.onSurfaceCreated(holder);
        // Waits for a context beyond the count taken before, the one the new surface brings.
        gl = StandInEGL.awaitContext(contexts);
        for (Call call : gl.awaitFrame()) {
            // && binds before ||, so only buffer binds skip name 0, which unbinds. Every texture
            // bind must be a name from the new context.
            if (call.name.equals("glBindTexture") || call.name.equals("glBindBuffer") && call.i(1) != 0) {
                assertTrue(call.toString(), gl.names().contains(call.i(1)));
            }
        }
        assertEquals(5, frame().draws.size());
    }
}
