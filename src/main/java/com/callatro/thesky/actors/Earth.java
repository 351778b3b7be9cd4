/*
 * Scene actor for the Earth: each update rebuilds its Y rotation from the current local clock and
 * time zone, then passes the same time step on to the attached clouds.
 */
package com.callatro.thesky.actors;

import com.callatro.thesky.renderable.Renderable;

import java.util.Calendar;
import java.util.TimeZone;

/*
 * Describe the Earth object of the scene
 */
public class Earth extends Renderable {
	
	private static final float MILLISEC_PER_DAY = 1000*3600*24f;
	private static final float DEGREES = 360f;
	private static final int INITIAL_TIME_ZONE_OFFSET = -75;	
	
	public Clouds clouds;
	public Specular specular;
	public int[] argbDelta = null;
	private float mTimeToDegrees = DEGREES/MILLISEC_PER_DAY;

	public Earth(int textureResourceId, Clouds clouds, Specular specular, int[] delta) {
		super();
		textureResourceID = textureResourceId;
		this.clouds = clouds;
		this.specular = specular;
		scale = 4.944f;
		shouldBlend = false;

		// Copies the array so later changes to the caller's array leave argbDelta alone; a null
		// delta keeps it null.
		if (delta != null) {
			argbDelta = new int[delta.length];
			for (int i = 0; i < delta.length; i++) {
				argbDelta[i] = delta[i];
			}
		}
	}

	 @Override
	 public void update(float argDt) {
		
		 Calendar calendar = Calendar.getInstance();
		 TimeZone tz = calendar.getTimeZone();
		 
		 angleY = INITIAL_TIME_ZONE_OFFSET;		 
		 // Milliseconds since noon, negative before noon; the largest value fits an int.
		 int currentTimeInMillis = (calendar.get(Calendar.HOUR_OF_DAY) - 12) * 60*60
				 * 1000 + calendar.get(Calendar.MINUTE) * 60 * 1000
				 + calendar.get(Calendar.SECOND) * 1000
				 + calendar.get(Calendar.MILLISECOND);	
		 // At 18:00:00.000 with raw offset 0, 21,600,000 ms times 360/86,400,000 is 90 degrees, so
		 // angleY becomes -75 - 90 = -165.
		 angleY -= (tz.getRawOffset() * mTimeToDegrees)
				 + mTimeToDegrees * currentTimeInMillis;		 
		 // Java's % keeps the sign, so the angle stays between -360 and 360.
		 angleY %= DEGREES;
		 
		 clouds.update(argDt);

	 }	 

	 public void setYAngle(float angle) {
		 
			this.angleY += angle;
	 }
}
