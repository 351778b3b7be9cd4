/*
 * Blended scene layer drawn at scale 1.008 from a fixed starting Y angle of 285 degrees; its
 * update changes nothing.
 */
package com.callatro.thesky.actors;

import com.callatro.thesky.R;
import com.callatro.thesky.renderable.Renderable;

/*
 * Describe the Specular object of the scene
 */
public class Specular extends Renderable {

	public Specular() {
		super();
		textureResourceID = R.raw.specular_7;
		scale = 1.008f;
		shouldBlend = true;
		angleY = 270+15;
	}

	@Override
	public void update(float argDeltaTime) {

	}
}
