/*
 * Per-instance state for a drawn object: Renderable3DObject.draw reads the position, the three
 * angles, scale, textureName and shouldBlend from these fields.
 */
package com.callatro.thesky.renderable;

public abstract class Renderable {

    public float x;
    public float y;
    public float z;
    public float angleX;
    public float angleY;
    public float angleZ;
    public float rotationfactor;

    public float scale = 1f;
    
    public int textureResourceID = -1;

    public int textureName;
    
    public boolean  shouldBlend = false;
    
    public abstract void update(float dt);

}
