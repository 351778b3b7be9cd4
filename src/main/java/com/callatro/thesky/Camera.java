/*
 * Holds a camera's position and Euler angles and applies them as a GL transform. Its Y angle turns
 * steadily over time and also spins from horizontal drags, and that drag momentum decays by
 * friction.
 */
package com.callatro.thesky;

import javax.microedition.khronos.opengles.GL10;

public class Camera
{
    public static final float UNIVERSE_ROTATION_FACTOR = 6.0f;
    private static final float FRICTION_COEFFICIENT = 0.98f;
    private static final float FORCE_MULTIPLIER = 0.3f; 
    private static final float DRAG_MULTIPLIER = 0.025f;
    
    private static final float DEGREES=360.0f;
        
    /**
     * Static, so every camera shares one momentum value: each cameraMoved call adds to it, and
     * each update call uses it and then cuts it by 2%.
     */
    private static float force = 0.0f; 

    /** Cameras position */
    public float x = 0.0f;
    public float y = 0.0f;
    public float z = 0.0f;

    /** Camera angle */
    public float angleX = 0; 
    public float angleY = 0;
    public float angleZ = 0;
    
    /** Camera id*/
    public int cameraId;

    public Camera(int cameraId, float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.cameraId = cameraId;
    }

    public Camera(int cameraId, float x, float y, float z, float angleX, float angleY, float angleZ)
    {
        this(cameraId, x, y, z);
        this.angleX = angleX;
        this.angleY = angleY;
        this.angleZ = angleZ;
    }

    public void update(float delta)
    {
        angleY -= (UNIVERSE_ROTATION_FACTOR * delta + force);
        force*=FRICTION_COEFFICIENT;
        // Java's % keeps the sign, so angleY stays within -360..360; for example -365 becomes -5.
        angleY %= DEGREES;
    }

    public void setYAngle(float angle)
    {
        angleY -= angle % DEGREES;
    }

    public void apply(GL10 gl)
    {
        gl.glTranslatef(x, y, z);
        gl.glRotatef(angleX, 1.0f, 0.0f, 0.0f);
        gl.glRotatef(angleY, 0.0f, 1.0f, 0.0f);
        gl.glRotatef(angleZ, 0.0f, 0.0f, 1.0f);
    }

    public void cameraMoved(float deltaX)
    {
        // A 40 px drag gives 40 × 0.025 = 1 degree.
        float angle = deltaX*DRAG_MULTIPLIER;
        setYAngle(-angle);
        force+=-angle*FORCE_MULTIPLIER; 
    }

}
