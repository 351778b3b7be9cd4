package com.callatro.thesky.actors;

import com.callatro.thesky.R;
import com.callatro.thesky.renderable.Renderable;

/*
 * Describe the clouds object of the scene
 */
public class Clouds extends Renderable {
	/*
	 * The rotation speed factor compared to other renderable object on the scene
	 */
	public static final float CLOUDS_ROTATION_FACTOR = 0.05333334f;
	private static final float DEGREES = 360*2;
	private static final float SECONDS_PER_DAY = 3600*24;

	public Clouds() {
		super();
		textureResourceID = R.raw.cloud_more2;
		scale = 4.916656f;
		shouldBlend = true;
	}

	/** {@inheritDoc} */
	@Override
	public void update(float dt) {
		// This adds to angleY instead of setting it, so the angle builds up without bound. An
		// input of 0.75 adds 1.0 degree.
		float cloudsTimeFactor = 1.3333335f;

		this.setYAngle(dt * cloudsTimeFactor);
	}

	/**
	 * Sets or add a quantity to a coordinate angle in order to rotate the related
	 * object on the scene
	 */
	public void setYAngle(float angle) {

		this.angleY += angle;
	}
}
