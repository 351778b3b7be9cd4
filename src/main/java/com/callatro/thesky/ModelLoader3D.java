/*
 * Parses a Wavefront OBJ text stream into flat arrays for an indexed draw. A single pass keeps
 * vertices, texture coordinates and normals in lists. It resolves each face's references against
 * those lists as the face is read, so a face must come after every entry it points to. The faces
 * are then unrolled so each triangle corner gets its own position, normal and UV with sequential
 * indices. The vertex bounding box is also stored in the result.
 */
package com.callatro.thesky;

import com.callatro.thesky.renderable.Renderable3DObjectData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ModelLoader3D {
	private static final String SPACE = " ";
	private static final String SLASH = "/";

	 public static Renderable3DObjectData loadModel(InputStream inputStream) throws IOException
	    {
	        // model data
		 	Renderable3DObjectData data = new Renderable3DObjectData();
		 
	        // temporary structures
	        ArrayList<VertexF> vertices = new ArrayList<VertexF>();
	        ArrayList<NormalF> normals = new ArrayList<NormalF>();
	        ArrayList<UVCoord> uvs = new ArrayList<UVCoord>();
	        ArrayList<Face> faces = new ArrayList<Face>();

	        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	        String line = reader.readLine();

	        // bounding box of the vertices
	        float maxX = -Float.MAX_VALUE;
	        float maxY = -Float.MAX_VALUE;
	        float maxZ = -Float.MAX_VALUE;
	        float minX = Float.MAX_VALUE;
	        float minY = Float.MAX_VALUE;
	        float minZ = Float.MAX_VALUE;

	        while(line != null){
	            StringTokenizer st = new StringTokenizer(line, SPACE);
	            int stCount = st.countTokens();
	            // Lines with fewer than two tokens, such as blank lines, are skipped. Lines whose
	            // first token is not v, vt, vn or f are read and ignored.
	            if (stCount > 1){
	                String lineType = st.nextToken(SPACE); //Used for object file type
	                if (lineType.equals("v")){
	                    VertexF vert = new VertexF();
	                    vert.x = Float.valueOf(st.nextToken()).floatValue();
	                    vert.y = Float.valueOf(st.nextToken()).floatValue();
	                    vert.z = Float.valueOf(st.nextToken()).floatValue();
	                    if (vert.x > maxX) {
	                        maxX = vert.x;
	                    }
	                    if (vert.y > maxY) {
	                        maxY = vert.y;
	                    }
	                    if (vert.z > maxZ) {
	                        maxZ = vert.z;
	                    }
	                    if (vert.x < minX) {
	                        minX = vert.x;
	                    }
	                    if (vert.y < minY) {
	                        minY = vert.y;
	                    }
	                    if (vert.z < minZ) {
	                        minZ = vert.z;
	                    }
	                    vertices.add(vert);
	                }else if (lineType.equals("vt")){
	                    UVCoord uv = new UVCoord();
	                    uv.u = Float.valueOf(st.nextToken()).floatValue();
	                    uv.v = Float.valueOf(st.nextToken()).floatValue();
	                    uvs.add(uv);
	                }else if (lineType.equals("vn")){
	                    NormalF norm = new NormalF();
	                    norm.x = Float.valueOf(st.nextToken()).floatValue();
	                    norm.y = Float.valueOf(st.nextToken()).floatValue();
	                    norm.z = Float.valueOf(st.nextToken()).floatValue();
	                    normals.add(norm);
	                }else if (lineType.equals("f")){
	                    Face face = new Face();
	                    // Faces must be triangles in v/vt/vn form. For "f 4/2/7 ...", the slash
	                    // delimiter yields " 4" (trimmed) and then "2". The space delimiter then
	                    // yields "/7", and substring(1) drops the slash. OBJ indices are 1-based,
	                    // hence the -1. An index outside a list throws IndexOutOfBoundsException,
	                    // and a non-number throws NumberFormatException.
	                    face.v1 = vertices.get(Integer.valueOf(st.nextToken(SLASH).trim()).intValue() - 1);
	                    face.uv1 = uvs.get(Integer.valueOf(st.nextToken(SLASH).trim()).intValue() - 1);
	                    face.n1 = normals.get(Integer.valueOf(st.nextToken(SPACE).substring(1)).intValue() - 1);

	                    face.v2 = vertices.get(Integer.valueOf(st.nextToken(SLASH).trim()).intValue() - 1);
	                    face.uv2 = uvs.get(Integer.valueOf(st.nextToken(SLASH).trim()).intValue() - 1);
	                    face.n2 = normals.get(Integer.valueOf(st.nextToken(SPACE).substring(1)).intValue() - 1);

	                    face.v3 = vertices.get(Integer.valueOf(st.nextToken(SLASH).trim()).intValue() - 1);
	                    face.uv3 = uvs.get(Integer.valueOf(st.nextToken(SLASH).trim()).intValue() - 1);
	                    face.n3 = normals.get(Integer.valueOf(st.nextToken(SPACE).substring(1)).intValue() - 1);

	                    faces.add(face);
	                }

	            }
	            line = reader.readLine();
	        }

	        //Calculate for drawArrays call...
	        int facesSize = faces.size();
	        System.out.println(facesSize + " polys");
	        // Each face adds three corners. Two faces give vertexCount 6, 18 vertex floats, 18
	        // normal floats, 12 tex floats and 6 indices.
	        data.vertexCount = facesSize * 3;
	        data.vertices = new float[facesSize * 3 * 3];
	        data.normals = new float[facesSize * 3 * 3];
	        data.tex = new float[facesSize * 3 * 2];
	        data.indices = new char[facesSize * 3];

	        // Corners are copied without sharing, so a position used by several faces is repeated;
	        // face i fills slots i*9, i*9 and i*6 of the three float arrays.
	        for (int i=0;i < facesSize; i++){
	            Face face = faces.get(i);
	            data.vertices[i * 9 + 0] = face.v1.x;
	            data.vertices[i * 9 + 1] = face.v1.y;
	            data.vertices[i * 9 + 2] = face.v1.z;
	            data.vertices[i * 9 + 3] = face.v2.x;
	            data.vertices[i * 9 + 4] = face.v2.y;
	            data.vertices[i * 9 + 5] = face.v2.z;
	            data.vertices[i * 9 + 6] = face.v3.x;
	            data.vertices[i * 9 + 7] = face.v3.y;
	            data.vertices[i * 9 + 8] = face.v3.z;
	            data.normals[i * 9 + 0] = face.n1.x;
	            data.normals[i * 9 + 1] = face.n1.y;
	            data.normals[i * 9 + 2] = face.n1.z;
	            data.normals[i * 9 + 3] = face.n2.x;
	            data.normals[i * 9 + 4] = face.n2.y;
	            data.normals[i * 9 + 5] = face.n2.z;
	            data.normals[i * 9 + 6] = face.n3.x;
	            data.normals[i * 9 + 7] = face.n3.y;
	            data.normals[i * 9 + 8] = face.n3.z;

	            data.tex[i * 6 + 0] = face.uv1.u;
	            data.tex[i * 6 + 1] = face.uv1.v;
	            data.tex[i * 6 + 2] = face.uv2.u;
	            data.tex[i * 6 + 3] = face.uv2.v;
	            data.tex[i * 6 + 4] = face.uv3.u;
	            data.tex[i * 6 + 5] = face.uv3.v;

	            // Stored as char, an unsigned 16-bit type; the values simply count 0, 1, 2, ... in
	            // corner order.
	            data.indices[i * 3 + 0] = (char)(i * 3 + 0);
	            data.indices[i * 3 + 1] = (char)(i * 3 + 1);
	            data.indices[i * 3 + 2] = (char)(i * 3 + 2);
	        }

	        // Closing the reader also closes the wrapped InputStream.
	        reader.close();
	        
	        // The box comes from every v line, including vertices no face uses.
	        data.max.x = maxX;
	        data.max.y = maxY;
	        data.max.z = maxZ;
	        data.min.x = minX;
	        data.min.y = minY;
	        data.min.z = minZ;
	        
	        return data;
	    }



	    /**
	     * Parse-time holders; a Face keeps references to these shared instances until it is
	     * unrolled into the arrays.
	     */
	    private static class VertexF {
	        public float x;
	        public float y;
	        public float z;
	    }

	    private static class NormalF {
	        public float x;
	        public float y;
	        public float z;
	    }

	    private static class UVCoord {
	        public float u;
	        public float v;
	    }

	    private static class Face {
	        public VertexF v1;
	        public NormalF n1;
	        public UVCoord uv1;

	        public VertexF v2;
	        public NormalF n2;
	        public UVCoord uv2;

	        public VertexF v3;
	        public NormalF n3;
	        public UVCoord uv3;
	    }
}
