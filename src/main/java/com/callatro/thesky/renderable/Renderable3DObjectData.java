/*
 * Holds one loaded mesh with an array entry per face corner; in the loader test, two triangles
 * give vertexCount 6 and indices 0 to 5.
 */
package com.callatro.thesky.renderable;

import com.callatro.thesky.Point3F;

/**
 * A model as ModelLoader3D reads it: unindexed vertex, normal and texture coordinate arrays, the
 * draw indices and the bounding box.
 */
public class Renderable3DObjectData {

    public int vertexCount;
    public float[] vertices;
    public float[] normals;
    public float[] tex;
    public char[] indices;

    public Point3F max = new Point3F();
    public Point3F min = new Point3F();
}
