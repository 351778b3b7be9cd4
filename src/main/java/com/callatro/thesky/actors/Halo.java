/*
 * Overlay actor for a halo whose constructor copies the texture, position and size corrections,
 * image size, blending flag and center coordinates into fields inherited from OvelayRenderable.
 */
package com.callatro.thesky.actors;

import com.callatro.thesky.Point3F;
import com.callatro.thesky.renderable.OvelayRenderable;

/*
 * Describe the Halo object of the scene
 */
public class Halo extends OvelayRenderable {
		
	public Halo(
			int textureResourceId, float x, float y, float w, float h, float z,
			float imageSize, float shadowSize, boolean drawBlended, Point3F cords) {
		super();
		textureResourceID = textureResourceId;
		corrHeight = h;
		corrWidth = w;
		corrX = x;
		corrY = y;
		corrZ = z;
		this.imageSize = imageSize;
		// The shadow size becomes the image margin.
		imageMargin = shadowSize;
		shouldBlend = drawBlended;
		centerCords = cords;
	}
	
}
