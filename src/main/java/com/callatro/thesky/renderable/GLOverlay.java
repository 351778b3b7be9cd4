/*
 * Projects an overlay's 3D anchor point to window pixels and draws a screen-aligned textured quad
 * centered on it with glDrawTexfOES. calculateCoords must run first: it reads the current
 * viewport, modelview and projection matrices, then writes the renderable's glObjectCenter (window
 * x, y, depth) and its radius in pixels. draw reads those two fields, and returns without drawing
 * while glObjectCenter or max is null. The viewport and matrix buffers are reused across calls.
 */
package com.callatro.thesky.renderable;

import android.opengl.GLU;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class GLOverlay {

    private float[] mModelView = new float[16];
    private float[] mProjection = new float[16];
    private int[] mViewport;
    private FloatBuffer model = FloatBuffer.allocate(16);
    private FloatBuffer projection = FloatBuffer.allocate(16);
    private final IntBuffer viewport = IntBuffer.allocate(4);

    public void draw(GL10 gl, OvelayRenderable renderable){
        if(renderable.glObjectCenter == null || renderable.max == null) return;

        // gluProject gives window coordinates with the origin at the lower left, the same space
        // glDrawTexfOES uses, so subtracting radius moves to the quad's corner.
        float x = renderable.glObjectCenter[0];
        float y = renderable.glObjectCenter[1];
        float z = 0;

        if (renderable.textureName != -1) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, renderable.textureName);
        }

        if (renderable.shouldBlend) {
            gl.glEnable(GL10.GL_BLEND);
        }

        ((GL11Ext) gl).glDrawTexfOES(x - renderable.radius + renderable.corrX, 
                            y - renderable.radius + renderable.corrY, 
                            z - renderable.corrZ, 
                            renderable.corrWidth + renderable.radius*2, 
                            renderable.corrHeight + renderable.radius*2);

        if (renderable.shouldBlend) {
            gl.glDisable(GL10.GL_BLEND);
        }
    }

    //vypocet screen coords
    public void calculateCoords(GL10 gl, double glFov, float z, OvelayRenderable renderable){

        // Resets the write position so glGetIntegerv fills indices 0 to 3: x, y, width, height.
        viewport.position(0);
        gl.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        mViewport = viewport.array();

        // Half the visible extent at depth z. Example: fov 45 and z -10 give l = 10 * tan(22.5°) ≈
        // 4.14.
        double l = Math.abs(z) * Math.tan(Math.toRadians(glFov / 2));

        double ratio = renderable.max.x / l;

        float halfLen = (float) (mViewport[2]/2.0 * ratio);

        float glImageSize = renderable.imageSize - 2*renderable.imageMargin;

        //vypocet zvacsenie
        float factor = glImageSize / (2 * halfLen);

        // Adds the texture margin, converted to screen pixels by dividing by factor. Example:
        // width 800, max.x 1, l 4.14 give 96.6; imageSize 256, margin 28 give factor 200/193.1 ≈
        // 1.036 and radius ≈ 123.6.
        renderable.radius = (float) (mViewport[2]/2.0 * ratio + renderable.imageMargin / factor);
        
        //ziskanie hodnot
        ((GL11)gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, model);
        mModelView = model.array();

        ((GL11)gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, projection);
        mProjection = projection.array();


        // gluProject writes three values, so the array is created once with length 3 and reused.
        if(renderable.glObjectCenter == null) renderable.glObjectCenter = new float[3];

        //vypocet pozicie v screen coords
        GLU.gluProject(
                renderable.centerCords.x, 
                renderable.centerCords.y, 
                renderable.centerCords.z,
                mModelView, 0,
                mProjection, 0,
                mViewport, 0,
                renderable.glObjectCenter, 0
                );
    }

}
