package com.callatro.thesky.actors;

import javax.microedition.khronos.opengles.GL10;

/**
 * Represent a punctual light source. Wrapper for the OpenGL
 * API (see {@link GL10} for further details).
 */
public class Light {

	/** The distance of the light from the world origin */
	public static final float distance = 10.0f;

	private final int lightIndex;
	/**
	 * These defaults are used only by the one-argument constructor. A non-zero fourth position
	 * component makes the light positional.
	 */
	private float[] lightPosition = { 2.0f, 2.0f, 2.0f, 2.0f };
	private float[] lightDirection = { 2.0f, 2.0f, 2.0f };
	private float[] lightAmbient = { 2.0f, 2.0f, 2.0f, 2.0f };
	private float[] lightDiffuse = { 2.0f, 2.0f, 2.0f, 2.0f };
	private float[] lightSpecular = { 1.0f, 1.0f, 1.0f, 1.0f };
	private float lightExponent = 0.0f;

	public Light(int lightIndex){
		this.lightIndex = lightIndex;
	}

	/**
	 * Initialize the light.
	 *
	 * @param lightPosition 
	 * The light coordinates. See {@link GL10#glLightfv(int, int, float[], int) } documentation for further
	 * details
	 * @param lightDirection 
	 * The direction of the light.  See {@link GL10#glLightfv(int, int, float[], int) } documentation for further
	 * details
	 * @param lightAmbient 
	 * The ambient ligth component. See {@link GL10#glLightfv(int, int, float[], int) } documentation for further
	 * details
	 * @param lightDiffuse 
	 * The diffuse ligth component.  See {@link GL10#glLightfv(int, int, float[], int) } and {@link GL10#glMaterialfv(int, int, float[], int)} glossary for further
	 * details
	 * @param lightSpecular 
	 * The specular ligth component. See {@link GL10#glLightfv(int, int, float[], int) } documentation for further
	 * details
	 * @param lightExponent 
	 * The dropoff facter (see {@link GL10#glLightfv(int, int, float[], int) } documentation for further
	 * details).
	 */
	public Light(float[] lightPosition, float[] lightDirection, float[] lightAmbient, 
			float[] lightDiffuse, float[] lightSpecular, float lightExponent, int lightId) {

		// The arrays are cloned, so the caller may reuse or change them afterwards. GL_POSITION,
		// GL_AMBIENT, GL_DIFFUSE and GL_SPECULAR each read four values, and GL_SPOT_DIRECTION
		// reads three. A null array throws here.
		this.lightPosition = lightPosition.clone();
		this.lightDirection = lightDirection.clone();
		this.lightAmbient = lightAmbient.clone();
		this.lightDiffuse = lightDiffuse.clone();
		this.lightSpecular = lightSpecular.clone();
		this.lightExponent = lightExponent;
		// lightId is passed straight to glEnable and glLightfv, so it must be a GL_LIGHTi
		// constant.
		this.lightIndex = lightId;
	}




	/**
	 * Enable lighting and the light, using the specified lighting parameters.
	 *
	 */	
	public void init(GL10 gl) {

		// OpenGL transforms GL_POSITION and GL_SPOT_DIRECTION by the modelview matrix current at
		// this call. Call init with the matrix meant to place the light.
		gl.glEnable(GL10.GL_LIGHTING);
	    gl.glEnable(lightIndex);

	    gl.glLightfv(lightIndex, GL10.GL_AMBIENT, lightAmbient, 0);
	    gl.glLightfv(lightIndex, GL10.GL_DIFFUSE, lightDiffuse, 0);
	    gl.glLightfv(lightIndex, GL10.GL_POSITION, lightPosition, 0);
	    gl.glLightfv(lightIndex, GL10.GL_SPECULAR, lightSpecular, 0);
	    gl.glLightfv(lightIndex, GL10.GL_SPOT_DIRECTION, lightDirection, 0);
	    gl.glLightf(lightIndex, GL10.GL_SPOT_EXPONENT, lightExponent);

	    /* Enable vertex arrays */
	    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

	    /* Set light model to use Gouraud shading */
	    gl.glShadeModel(GL10.GL_SMOOTH);
	}

}
