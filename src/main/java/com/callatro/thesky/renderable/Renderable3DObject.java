/*
 * Loads a mesh through ModelLoader3D, copies its vertices, texture coordinates, normals and
 * indices into direct buffers, uploads them to GL 1.1 buffer objects and draws them as indexed
 * triangles. Calls must come in order: construct, generateHardwareBuffers on a GL11 context, then
 * draw. freeHardwareBuffers deletes the GL objects, while invalidateHardwareBuffers only forgets
 * their names. The transform, texture and blending come from the Renderable passed to draw, so one
 * mesh can be drawn for several Renderable instances.
 */
package com.callatro.thesky.renderable;

import com.callatro.thesky.ModelLoader3D;
import com.callatro.thesky.Point3F;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Renderable3DObject {

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTexCoordBuffer;
    private FloatBuffer mNormBuffer;
    private CharBuffer mIndexBuffer;

    /**
     * GL buffer object names; 0 means no buffer has been generated.
     */
    private int mVertBufferIndex;
    private int mNormBufferIndex;
    private int mTextureCoordBufferIndex;
    private int mIndexBufferIndex;
    private int mIndexCount;
    
    private Renderable3DObjectData renderableObject;

    public Renderable3DObject(InputStream inputStream) throws IOException {

        renderableObject = ModelLoader3D.loadModel(inputStream);

        // Direct, native-order buffers are needed for GL to read the data; each float takes 4
        // bytes.
        mVertexBuffer = ByteBuffer.allocateDirect(renderableObject.vertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        mTexCoordBuffer = ByteBuffer.allocateDirect(renderableObject.tex.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        mNormBuffer = ByteBuffer.allocateDirect(renderableObject.normals.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        // The index count comes from vertexCount, not indices.length. It sizes the index buffer at
        // 2 bytes per entry and is the element count passed to glDrawElements. put throws
        // BufferOverflowException if indices has more entries.
        mIndexCount = renderableObject.vertexCount;

        mIndexBuffer = ByteBuffer.allocateDirect(mIndexCount * 2).order(ByteOrder.nativeOrder())
                .asCharBuffer();

        mIndexBuffer.put(renderableObject.indices);

        mTexCoordBuffer.put(renderableObject.tex);

        mVertexBuffer.put(renderableObject.vertices);

        mNormBuffer.put(renderableObject.normals);

        // Each put left its position at the end; rewinding makes the uploads start at the first
        // element.
        mVertexBuffer.position(0);

        mTexCoordBuffer.position(0);

        mIndexBuffer.position(0);

        mNormBuffer.position(0);

    }

    public void draw(GL10 gl, Renderable renderable) {

        // The cast is unconditional, so draw throws ClassCastException on a context that is not
        // GL11.
        GL11 gl11 = (GL11) gl;

        // Push and the matching pop keep this object's transform from affecting later draws.
        gl.glPushMatrix();

        // While a buffer is bound, the last pointer argument is a byte offset into it rather than
        // a client array.
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVertBufferIndex);
        gl11.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);

        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mNormBufferIndex);
        gl11.glNormalPointer(GL11.GL_FLOAT, 0, 0);

        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mTextureCoordBufferIndex);
        gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);

        if (renderable.textureName != -1) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, renderable.textureName);
        }

        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferIndex);

        // GL multiplies these onto the matrix, so vertices are scaled first, then rotated about Z,
        // Y and X, then translated.
        gl.glTranslatef(renderable.x, renderable.y, renderable.z);
        gl.glRotatef(renderable.angleX, 1, 0, 0);
        gl.glRotatef(renderable.angleY, 0, 1, 0);
        gl.glRotatef(renderable.angleZ, 0, 0, 1);
        gl.glScalef(renderable.scale, renderable.scale, renderable.scale);

        if (renderable.shouldBlend)
            gl.glEnable(GL10.GL_BLEND);

        // Reads mIndexCount 16-bit indices from offset 0 of the bound element buffer, three per
        // triangle.
        gl11.glDrawElements(GL10.GL_TRIANGLES, mIndexCount, GL10.GL_UNSIGNED_SHORT, 0);

        if (renderable.shouldBlend)
            gl.glDisable(GL10.GL_BLEND);

        // Unbind the buffers.

        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

        // Unbinding returns later array and element calls to client memory.
        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        gl.glPopMatrix();

    }

    /**
     * Zeroes the names first, so a context that is not GL11 leaves every name 0. Otherwise each
     * array gets a new name, is bound and filled, and is left unbound.
     */
    public void generateHardwareBuffers(GL10 gl) {

        invalidateHardwareBuffers();

        if (gl instanceof GL11) {
            GL11 gl11 = (GL11) gl;
            int[] buffer = new int[1];

            // Generate, bind, and fill the vertex buffer
            gl11.glGenBuffers(1, buffer, 0);
            mVertBufferIndex = buffer[0];
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVertBufferIndex);

            // The size is in bytes: for example, 300 floats upload 1200 bytes.
            int size = mVertexBuffer.capacity() * 4;
            gl11.glBufferData(GL11.GL_ARRAY_BUFFER, size, mVertexBuffer, GL11.GL_STATIC_DRAW);

            // Generate, bind, and fill the normal buffer
            gl11.glGenBuffers(1, buffer, 0);
            mNormBufferIndex = buffer[0];
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mNormBufferIndex);
            size = mNormBuffer.capacity() * 4;
            gl11.glBufferData(GL11.GL_ARRAY_BUFFER, size, mNormBuffer, GL11.GL_STATIC_DRAW);

            // Generate, bind, and fill the texcoord buffer
            gl11.glGenBuffers(1, buffer, 0);
            mTextureCoordBufferIndex = buffer[0];
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mTextureCoordBufferIndex);
            size = mTexCoordBuffer.capacity() * 4;
            gl11.glBufferData(GL11.GL_ARRAY_BUFFER, size, mTexCoordBuffer, GL11.GL_STATIC_DRAW);

            // unbind
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

            // Generate, bind, and fill the index buffer
            gl11.glGenBuffers(1, buffer, 0);
            mIndexBufferIndex = buffer[0];
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferIndex);
            // The index buffer holds chars, so it takes 2 bytes per entry.
            size = mIndexBuffer.capacity() * 2;
            gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, size, mIndexBuffer, GL11.GL_STATIC_DRAW);
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

            // These checks run only when assertions are enabled.
            assert mVertBufferIndex != 0;
            assert mTextureCoordBufferIndex != 0;
            assert mIndexBufferIndex != 0;

            assert gl11.glGetError() == GL10.GL_NO_ERROR;
        }
    }

    /**
     * Deletes only the names that are nonzero and then zeroes them, so a second call deletes
     * nothing. A context that is not GL11 keeps the names.
     */
    public void freeHardwareBuffers(GL10 gl) {
        if (gl instanceof GL11) {
            // Only valid for GL-ES 1.1 and above
            GL11 gl11 = (GL11) gl;
            int[] buffer = new int[1];
            if (mVertBufferIndex != 0) {
                buffer[0] = mVertBufferIndex;
                gl11.glDeleteBuffers(1, buffer, 0);
            }

            if (mNormBufferIndex != 0) {
                buffer[0] = mNormBufferIndex;
                gl11.glDeleteBuffers(1, buffer, 0);
            }

            if (mTextureCoordBufferIndex != 0) {
                buffer[0] = mTextureCoordBufferIndex;
                gl11.glDeleteBuffers(1, buffer, 0);
            }

            if (mIndexBufferIndex != 0) {
                buffer[0] = mIndexBufferIndex;
                gl11.glDeleteBuffers(1, buffer, 0);
            }
            invalidateHardwareBuffers();
        }
    }

    /**
     * Makes no GL call, so no objects are deleted. Until generateHardwareBuffers runs again, draw
     * binds buffer 0.
     */
    public void invalidateHardwareBuffers() {
        mVertBufferIndex = 0;
        mNormBufferIndex = 0;
        mIndexBufferIndex = 0;
        mTextureCoordBufferIndex = 0;
    }

    /**
     * Returns the stored Point3F itself, so a caller's changes alter the mesh bounds.
     */
    public Point3F getMinPoint() {
        return renderableObject.min;
    }

    public Point3F getMaxPoint() {
        return renderableObject.max;
    }

}
