/*
 * Feeds OBJ text to ModelLoader3D.loadModel through an in-memory stream. It checks the flattened
 * arrays and bounds, and that a face read before its vertices fails.
 */
package com.callatro.thesky;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.callatro.thesky.renderable.Renderable3DObjectData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** OBJ lines into unindexed arrays with the bounding box. */
public class ModelLoader3DTest {

    private static Renderable3DObjectData load(String obj) throws IOException {
        return ModelLoader3D.loadModel(
                new ByteArrayInputStream(obj.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsFacesIntoUnindexedArraysWithBounds() throws IOException {
        // The comment, mtllib, blank and bare s lines carry no geometry; the expected arrays hold
        // only the v, vt and vn data.
        Renderable3DObjectData data = load("# a comment\n"
                + "mtllib skipped.mtl\n"
                + "\n"
                + "s\n"
                + "v -1 0 2\nv 3 -4 0\nv 0 5 -6\n"
                + "vt 0 0\nvt 1 0.5\n"
                + "vn 0 0 1\nvn 0 1 0\n"
                + "f 1/1/1 2/2/2 3/1/2\n"
                + "f 3/2/1 1/2/2 2/1/1\n");

        assertEquals(6, data.vertexCount);
        // Each face corner copies its vertex, so vertex 3 at (0, 5, -6) ends face one and starts
        // face two.
        assertArrayEquals(new float[] { -1, 0, 2, 3, -4, 0, 0, 5, -6, 0, 5, -6, -1, 0, 2, 3, -4, 0 },
                data.vertices, 0);
        assertArrayEquals(new float[] { 0, 0, 1, 0, 1, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1 },
                data.normals, 0);
        // Chosen by the middle index: corner 3/1/2 takes vt 1, (0, 0), and corner 3/2/1 takes vt
        // 2, (1, 0.5).
        assertArrayEquals(new float[] { 0, 0, 1, 0.5f, 0, 0, 1, 0.5f, 1, 0.5f, 0, 0 }, data.tex, 0);
        assertArrayEquals(new char[] { 0, 1, 2, 3, 4, 5 }, data.indices);
        // Each axis takes its own extreme over all vertices: max x 3 from vertex 2, max y 5 from
        // vertex 3, max z 2 from vertex 1.
        assertArrayEquals(new float[] { 3, 5, 2 },
                new float[] { data.max.x, data.max.y, data.max.z }, 0);
        assertArrayEquals(new float[] { -1, -4, -6 },
                new float[] { data.min.x, data.min.y, data.min.z }, 0);
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void faceBeforeItsVerticesFails() throws IOException {
        // Faces resolve their indices as they are read, so index 1 points into a vertex list that
        // is still empty.
        load("f 1/1/1 2/1/1 3/1/1\nv 0 0 0\nvt 0 0\nvn 0 0 1\n");
    }
}
