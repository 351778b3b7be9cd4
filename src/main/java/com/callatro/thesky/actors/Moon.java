package com.callatro.thesky.actors;

import com.callatro.thesky.R;
import com.callatro.thesky.renderable.Renderable;

import java.util.Calendar;

/*
 * Describe the Moon object of the scene
 */
public class Moon extends Renderable {
	public static final float MOON_TO_EARTH_SCALE_FACTOR = 0.27247787f;
	private static final float MOON_ORBITAL_TIME = 27.3f;
	private static final float DEGREES = 360;
	/**
	 * 360 / 27.3 gives about 13.19 degrees per day.
	 */
	private static final float DAYS_TO_DEGREES = DEGREES/MOON_ORBITAL_TIME;
	
	public Moon() {
		super();
		this.textureResourceID = R.raw.moon3;
		this.scale = MOON_TO_EARTH_SCALE_FACTOR;
		textureName = 2;
	}

	/**
	 * The moon move around the earth and the angle between them change as a function of day of year.
	 * To perform that the moon must keep track of the current day and must progressively change its position around earth.
	 *
	 */
	@Override
	public void update(float argDeltaTime) {

		// Only the day of year is used, so the moon moves once a day. On day 365 the angle is
		// about 4813 degrees, and on day 1 it falls back to 13.19.
		setAngle(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) * DAYS_TO_DEGREES);	
	}


	/**
	 * The angle around which the {@link Moon} rotate.
	 *
	 */
   private void setAngle(float argAngle) {
        this.angleY = argAngle;
        double angle = Math.toRadians(argAngle);
		// The moon follows a circle of radius 4 in the x-z plane. An angle of 0 gives z = 4, and
		// 90 gives x = 4.
		this.z = (float) (4 * Math.cos(angle));
		this.x = (float) (4 * Math.sin(angle));
    }
}
