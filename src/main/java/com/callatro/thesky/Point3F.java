package com.callatro.thesky;

/**
 * 
 * The class handle the vector coordinate of 3 dimensions
 *
 */
public class Point3F {
	/**
	 * Public mutable fields; Model fills one as the halo translation.
	 */
	public float x;
	public float y;
	public float z;
}
