/*
 * Per-overlay state shared with GLOverlay: calculateCoords fills glObjectCenter and radius from
 * centerCords, max, imageSize and imageMargin; draw shifts and enlarges the quad by the corr
 * fields.
 */
package com.callatro.thesky.renderable;

import com.callatro.thesky.Point3F;

public abstract class OvelayRenderable {

    public int textureResourceID = -1;

    public int textureName;
    
    public boolean  shouldBlend;

    public Point3F centerCords;
    
    public Point3F max;
    
    public float glObjectCenter[];
    
    public float radius;
    
    public float imageSize;
    
    public float imageMargin;
    
    public float corrX;
    public float corrY;
    public float corrZ;
    
    public float corrWidth;
    public float corrHeight;

}
