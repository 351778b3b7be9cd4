package com.callatro.thesky;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.callatro.thesky.actors.Clouds;
import com.callatro.thesky.actors.Earth;
import com.callatro.thesky.actors.Halo;
import com.callatro.thesky.actors.Light;
import com.callatro.thesky.actors.Moon;
import com.callatro.thesky.actors.Specular;
import com.callatro.thesky.renderable.OvelayRenderable;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the scene actors, the three cameras and the light; EarthRenderer reads these public fields
 * directly.
 */
public class Model 
{
    // Definition of camera
    public static final int CAMERA_DISTANCE = 0;
    /**
     * These ids are both indexes into cameras and the cameraId values EarthRenderer compares
     * against.
     */
    public static final int CAMERA_CLOSEUP = 1;
    public static final int CAMERA_CORNER = 2;

    // definition of the earth of distance view 
    public Earth earthDistance;

    // definition of the earth of close up view
    public Earth earthCloseup;

    // definition of Moon
    public Moon moon;

    // definition of halo for distance view
    public OvelayRenderable haloDistance;

    // definition of halo for closeup view
    public OvelayRenderable haloCloseup;
    
    // definition of halo for corner view
    public OvelayRenderable haloCorner;
    
    // definition of lighting of model
    public Light light;

    // universe rotation speed
    public float universeRotationSpeed;
    
    // universe angle
    public float universeAngle;
    
    // index of active camera
    public int activeCamera;
    
    // list of cameras
    public Camera[] cameras;
    
    // application context
    private Context context;  

    /**
     * constructor of model (Initialize all parts of 3D models)
     * @param context the context used to load resources
     */
    public Model(Context context)
    {
        this.context = context;
        
        // definition of Earth
        Clouds clouds = new Clouds();
        Specular specular = new Specular();
        this.earthDistance = new Earth(R.raw.earth_darker_v07, clouds, specular, null); 

        // Four per-channel offsets passed through TextureManager.loadTexture for the closeup Earth
        // texture only.
        int[] argbDelta = new int[4];
        argbDelta[0] = 0;
        argbDelta[1] = -49;
        argbDelta[2] = 11;
        argbDelta[3] = 38;
        
        //Still use darker map.
        this.earthCloseup = new Earth(R.raw.earth_darker_v07, clouds, null, argbDelta);

        //Define the translation matrix for halo
        Point3F translate = new Point3F();
        translate.z = 0;
        translate.y = 0f;
        translate.x = 0f;

        Resources res = context.getResources();
        
        //Settings for camera 1 (Distance overview)
        TypedArray haloCorrectionArray = res.obtainTypedArray(R.array.camera1);
        float corrX = haloCorrectionArray.getFloat(0, 0f);
        float corrY = haloCorrectionArray.getFloat(1, 0f);
        float corrWidth = haloCorrectionArray.getFloat(2, 0f);
        float corrHeight = haloCorrectionArray.getFloat(3, 0f);
        float corrZ = haloCorrectionArray.getFloat(4, 0f);
        float imageSize = haloCorrectionArray.getFloat(5, 0f);
        float imageMargin = haloCorrectionArray.getFloat(6, 0f);
        haloCorrectionArray.recycle();
        this.haloDistance = new Halo(
                R.raw.halo_10,
                corrX,
                corrY,
                corrWidth,
                corrHeight,
                corrZ,
                imageSize,
                imageMargin,
                true,
                translate);
        
        //Settings for camera 2 (Closeup)
        haloCorrectionArray = res.obtainTypedArray(R.array.camera2);
        corrX = haloCorrectionArray.getFloat(0, 0f);
        corrY = haloCorrectionArray.getFloat(1, 0f);
        corrWidth = haloCorrectionArray.getFloat(2, 0f);
        corrHeight = haloCorrectionArray.getFloat(3, 0f);
        corrZ = haloCorrectionArray.getFloat(4, 0f);
        imageSize = haloCorrectionArray.getFloat(5, 0f);
        imageMargin = haloCorrectionArray.getFloat(6, 0f);
        haloCorrectionArray.recycle();
        this.haloCloseup = new Halo(
                R.raw.halo_closeup_01,
                corrX,
                corrY,
                corrWidth,
                corrHeight,
                corrZ,
                imageSize,
                imageMargin,
                true,
                translate);
        
        //Settings for camera 3 (Corner)
        haloCorrectionArray = res.obtainTypedArray(R.array.camera3);
        corrX = haloCorrectionArray.getFloat(0, 0f);
        corrY = haloCorrectionArray.getFloat(1, 0f);
        corrWidth = haloCorrectionArray.getFloat(2, 0f);
        corrHeight = haloCorrectionArray.getFloat(3, 0f);
        corrZ = haloCorrectionArray.getFloat(4, 0f);
        imageSize = haloCorrectionArray.getFloat(5, 0f);
        imageMargin = haloCorrectionArray.getFloat(6, 0f);
        haloCorrectionArray.recycle();
        this.haloCorner = new Halo(
                R.raw.halo_10,
                corrX,
                corrY,
                corrWidth,
                corrHeight,
                corrZ,
                imageSize,
                imageMargin,
                true,
                translate);
        
        this.moon = new Moon();
        
        // The z value is also what EarthRenderer passes when sizing the halo overlay for that
        // camera.
        Camera camera1 = new Camera(CAMERA_DISTANCE, 0f, 0f, -6.5f);
        Camera camera2 = new Camera(CAMERA_CLOSEUP, 1.3f, -1.0f, -2.8f);
        Camera camera3 = new Camera(CAMERA_CORNER, -0.4f, 1.0f, -4.5f);
        this.activeCamera = CAMERA_DISTANCE;
        // Array order must match the CAMERA_* values, since getActiveCamera indexes by
        // activeCamera.
        this.cameras = new Camera[] {camera1, camera2, camera3};
        
        //Defining light settings
        float[] lightPosition;
        float[] lightDirection;
        float[] lightAmbient;
        float[] lightDiffuse;
        float[] lightSpecular;
        float lightExponent;
        int lightId;
        
        // Light position; a non-zero fourth component makes the light positional
        lightPosition = new float[] { 0.5f,0.5f,0.5f,0.5f };
        
        // Spot direction
        lightDirection = new float[] { 0f,0f,0f};
        
        // Light's ambient color
        lightAmbient = new float[] { 4.2949673E9f,4.2949673E9f,4.2949673E9f,4.2949673E9f };
        
        // Light diffuse color
        lightDiffuse = new float[] { 1f,1f,1f,1f };
        
        //Light specular 
        lightSpecular = new float[] { 4.2949673E9f,4.2949673E9f,4.2949673E9f,4.2949673E9f };
        
        //A floating point spot exponent for the light
        lightExponent = 2f;
        
        lightId = GL10.GL_LIGHT0;
        
        this.light = new Light(lightPosition, lightDirection, lightAmbient, lightDiffuse, lightSpecular, lightExponent, lightId);
    }

    public Context getContext()
    {
        return this.context;
    }
    
    /**
     * All cameras are advanced, not only the active one, so inactive cameras keep turning.
     */
    public void update(float delta)
    {
        /* update model */
        this.earthDistance.update(delta);
        this.moon.update(delta);

        for (int i = 0; i < this.cameras.length; i++) 
        {
            this.cameras[i].update(delta);
        }
    }
        
    public void userTapped() 
    {
        this.activeCamera = (this.activeCamera + 1) % this.cameras.length;
    }
    
    public Camera getActiveCamera()
    {
        // An index past the end falls back to camera 0 instead of throwing.
        if (this.activeCamera >= this.cameras.length) 
        {
            this.activeCamera = 0;
        }
        
        return this.cameras[this.activeCamera];
    }
    
    /**
     * Every camera receives each drag, so it turns the same whichever camera is active.
     */
    public void screenDragged(float deltaX)
    {
        //Pass the event to all cameras
        for (int i = 0; i < this.cameras.length; i++) 
        {
            this.cameras[i].cameraMoved(deltaX);
        }
    }
}
