package com.callatro.thesky;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.StandInGL;
import javax.microedition.khronos.opengles.StandInGL.Call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TextureManager through the GL stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TextureManagerTest {

    private final TextureManager manager = new TextureManager(RuntimeEnvironment.getApplication());
    private final StandInGL context = new StandInGL();
    private final GL10 gl = (GL10) context.gl;

    /**
     * Fixes filters and wrap modes, so the tests vary only the draw-texture flag and the colour
     * offsets.
     */
    private int load(GL10 gl, int resId, boolean drawTex, int[] offsets) {
        return manager.loadTexture(gl, resId, GL10.GL_LINEAR, GL10.GL_LINEAR,
                GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE, null, drawTex, offsets);
    }

    /** The calls since the last look. */
    private static List<Call> calls(StandInGL context, String name) {
        // Closing the frame first means each lookup sees only the calls made since the previous
        // one, so later counts in a test leave out earlier steps.
        context.endFrame();
        List<Call> found = new ArrayList<Call>();
        for (Call call : context.frame()) {
            if (call.name.equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    @Test
    public void cacheKeyHoldsResourceAndColourOffsets() {
        int plain = load(gl, R.raw.earth_darker_v07, false, null);
        // Same resource and no offsets: the cached name comes back and nothing new is generated.
        assertEquals(plain, load(gl, R.raw.earth_darker_v07, false, null));
        int shifted = load(gl, R.raw.earth_darker_v07, false, new int[] { 0, -49, 11, 38 });
        assertNotEquals(plain, shifted);
        assertEquals(shifted, load(gl, R.raw.earth_darker_v07, false, new int[] { 0, -49, 11, 38 }));
        int split = load(gl, R.raw.earth_darker_v07, false, new int[] { 1, 10, 0, 0 });
        // A key that joined the numbers without separators would read 11000 for both, so this pair
        // checks that the four offsets stay apart.
        assertNotEquals(split, load(gl, R.raw.earth_darker_v07, false, new int[] { 11, 0, 0, 0 }));
        // Four generated names: plain, shifted, split and the 11, 0, 0, 0 load; the two repeats
        // came from the cache.
        assertEquals(4, calls(context, "glGenTextures").size());
    }

    @Test
    public void newContextLoadsAgain() {
        load(gl, R.raw.moon3, false, null);
        StandInGL other = new StandInGL();
        // The name cached for the first context means nothing in this one, so the manager must
        // generate a name again here.
        int again = load((GL10) other.gl, R.raw.moon3, false, null);
        assertTrue(other.names().contains(again));
        assertEquals(1, calls(other, "glGenTextures").size());
    }

    @Test
    public void nonPowerOfTwoImageIsPaddedAndCroppedToTheImage() {
        load(gl, R.raw.moon3, true, null);
        assertEquals(new Rect(0, 0, 64, 32), manager.getTextureSize(R.raw.moon3));
        // The 48 by 24 image is padded up to the next powers of two, 64 by 32.
        assertEquals(new Rect(0, 0, 48, 24), manager.getImageSize(R.raw.moon3));
        Call crop = calls(context, "glTexParameteriv").get(0);
        // Centred padding puts the image at columns 8 to 56 and rows 4 to 28. The crop starts at
        // row 28 with height -24, so it reads the rows from the top edge down.
        assertArrayEquals(new int[] { 8, 28, 48, -24 }, (int[]) crop.args[2]);

        load(gl, R.raw.halo_10, false, null);
        // A load without the draw-texture flag still records the texture size.
        assertEquals(new Rect(0, 0, 64, 64), manager.getTextureSize(R.raw.halo_10));
    }

    @Test
    public void managedTexturesCountReferencesAndRelease() {
        Texture moon = manager.createManagedTexture(R.raw.moon3, GL10.GL_LINEAR, GL10.GL_LINEAR,
                GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);
        // One Texture per resource: the second request returns the first object, whatever filters
        // and wrap modes it names.
        assertSame(moon, manager.createManagedTexture(R.raw.moon3, GL10.GL_NEAREST,
                GL10.GL_NEAREST, GL10.GL_REPEAT, GL10.GL_REPEAT));
        manager.createManagedTexture(R.raw.halo_10, GL10.GL_LINEAR,
                GL10.GL_LINEAR, GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);
        // Managed textures reach GL only here, in creation order, so bind 0 is the moon and bind 1
        // is the halo.
        manager.loadTextures(gl);
        moon.bind(gl);
        List<Call> binds = calls(context, "glBindTexture");
        int name = binds.get(2).i(1);
        assertEquals(binds.get(0).i(1), name);

        // Two creations hold two references, so the first release keeps the GL texture.
        moon.release(gl);
        assertTrue(context.deletedTextures().isEmpty());
        moon.release(gl);
        assertEquals(Arrays.asList(name), context.deletedTextures());
        Texture again = manager.createManagedTexture(R.raw.moon3, GL10.GL_LINEAR, GL10.GL_LINEAR,
                GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);
        manager.loadTextures(gl);
        // Only the recreated moon is generated; the halo loaded earlier is not made again.
        assertEquals(1, calls(context, "glGenTextures").size());
        assertNotEquals(name, again.getName());

        manager.unloadTextures(gl);
        assertTrue(context.deletedTextures().contains(binds.get(1).i(1)));
        manager.loadTextures(gl);
        // After unloadTextures, loadTextures generates nothing, so unloaded textures are not
        // queued for the next load.
        assertTrue(calls(context, "glGenTextures").isEmpty());
    }
}
