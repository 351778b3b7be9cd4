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
    public float universAngle;
    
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
        float octaves = haloCorrectionArray.getFloat(0, 0f);
        float persistance = haloCorrectionArray.getFloat(1, 0f);
        float border = haloCorrectionArray.getFloat(2, 0f);
        float power = haloCorrectionArray.getFloat(3, 0f);
        float randomColor = haloCorrectionArray.getFloat(4, 0f);
        float minThreshold = haloCorrectionArray.getFloat(5, 0f);
        float maxThreshold = haloCorrectionArray.getFloat(6, 0f);
        haloCorrectionArray.recycle();
        this.haloDistance = new Halo(
                R.raw.halo_10,
                octaves,
                persistance,
                border,
                power,
                randomColor,
                minThreshold,
                maxThreshold,
                true,
                translate);
        
        //Settings for camera 2 (Closeup)
        haloCorrectionArray = res.obtainTypedArray(R.array.camera2);
        octaves = haloCorrectionArray.getFloat(0, 0f);
        persistance = haloCorrectionArray.getFloat(1, 0f);
        border = haloCorrectionArray.getFloat(2, 0f);
        power = haloCorrectionArray.getFloat(3, 0f);
        randomColor = haloCorrectionArray.getFloat(4, 0f);
        minThreshold = haloCorrectionArray.getFloat(5, 0f);
        maxThreshold = haloCorrectionArray.getFloat(6, 0f);
        haloCorrectionArray.recycle();
        this.haloCloseup = new Halo(
                R.raw.halo_closeup_01,
                octaves,
                persistance,
                border,
                power,
                randomColor,
                minThreshold,
                maxThreshold,
                true,
                translate);
        
        //Settings for camera 3 (Corner)
        haloCorrectionArray = res.obtainTypedArray(R.array.camera3);
        octaves = haloCorrectionArray.getFloat(0, 0f);
        persistance = haloCorrectionArray.getFloat(1, 0f);
        border = haloCorrectionArray.getFloat(2, 0f);
        power = haloCorrectionArray.getFloat(3, 0f);
        randomColor = haloCorrectionArray.getFloat(4, 0f);
        minThreshold = haloCorrectionArray.getFloat(5, 0f);
        maxThreshold = haloCorrectionArray.getFloat(6, 0f);
        haloCorrectionArray.recycle();
        this.haloCorner = new Halo(
                R.raw.halo_10,
                octaves,
                persistance,
                border,
                power,
                randomColor,
                minThreshold,
                maxThreshold,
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
        float[] mAmbient;
        float[] mPosition;
        float[] mDiffuse;
        float[] mSpecular;
        float[] mEmission;
        float mSpecExp;
        int mSpecCutoff;
        
        // Light’s ambient color
        mAmbient = new float[] { 0.5f,0.5f,0.5f,0.5f };
        
        // Light position
        mPosition = new float[] { 0f,0f,0f};
        
        // Environment light diffuse color. Diffuse means the color when it is distant from light source.
        mDiffuse = new float[] { 4.2949673E9f,4.2949673E9f,4.2949673E9f,4.2949673E9f };
        
        // Light specular
        mSpecular = new float[] { 1f,1f,1f,1f };
        
        //Light emission 
        mEmission = new float[] { 4.2949673E9f,4.2949673E9f,4.2949673E9f,4.2949673E9f };
        
        //A floating point specular exponent for the light
        mSpecExp = 2f;
        
        mSpecCutoff = 16384;
        
        this.light = new Light(mAmbient, mPosition, mDiffuse, mSpecular, mEmission, mSpecExp, mSpecCutoff);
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
