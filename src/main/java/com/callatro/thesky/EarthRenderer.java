/*
 * Renders the earth scene with OpenGL ES 1.0. The constructor loads one mesh from earth.obj, and
 * every body and layer is drawn with that mesh by passing a different model actor.
 * onSurfaceCreated loads each actor's texture into the shared Model, rebuilds the mesh buffers and
 * sets fixed GL state. onSurfaceChanged sets the viewport and the frustum size. Each onDrawFrame
 * builds the projection with the active camera and recomputes halo overlay coordinates only when
 * the camera or surface changed. It then draws the earth, clouds, optional specular layer, moon
 * and halo in that order.
 */
package com.callatro.thesky;

import android.content.Context;
import android.content.res.AssetManager;

import com.callatro.thesky.renderable.GLOverlay;
import com.callatro.thesky.renderable.Renderable3DObject;
import com.callatro.thesky.service.GLWallpaperService;

import java.io.BufferedInputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EarthRenderer implements GLWallpaperService.Renderer
{
	// Definition of field of view (FOV) in degrees 
	private static final double GL_FOV = 30d;
	
	// Clipping plane near
	private static final float GL_NEAR = 0.01f;
    // Clipping plane far
    private static final float GL_FAR = 1000.0f;
    
    public static final float UNIVERSE_TILT_ANGLE = 23.5f;

    private Model model;

    /**
     * The single mesh drawn for the earth, clouds, specular layer and moon.
     */
    private Renderable3DObject sphere;
    private GLOverlay glOverlay;
    private float size;
    private float ratio;
    private TextureManager textureManager;
    private Camera activeCamera;
    private int lastCamera;
    /**
     * Starts true so the first frame computes overlay coordinates, even though lastCamera already
     * equals camera id 0.
     */
    private boolean surfaceChanged = true;
   
    private GL10 mGl;

    public EarthRenderer(Model model, Context context){
        this.model = model;
        
        textureManager = new TextureManager(context);
 
        final BufferedInputStream in;
        final AssetManager assets = context.getAssets();
        try{
            in = new BufferedInputStream(assets.open("earth.obj"));
            sphere = new Renderable3DObject(in);        
        }catch(IOException e){
            e.printStackTrace();
        }

        glOverlay = new GLOverlay();

        // The halo overlays take the mesh's bounding-box maximum, so the mesh must be loaded
        // before these lines.
        model.haloDistance.max = sphere.getMaxPoint();
        model.haloCorner.max = sphere.getMaxPoint(); 
        model.haloCloseup.max = sphere.getMaxPoint();
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config){
        model.light.init(gl);
        model.earthDistance.textureName = textureManager.
            loadTexture(gl, model.earthDistance.textureResourceID,
                    GL10.GL_LINEAR, GL10.GL_LINEAR,
                    GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);
        
        model.earthCloseup.textureName = textureManager.
            loadTexture(gl, model.earthCloseup.textureResourceID,
                GL10.GL_LINEAR, GL10.GL_LINEAR,
                GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE, null, false,
                model.earthCloseup.argbDelta);
        
        model.haloDistance.textureName = textureManager.
            loadTexture(gl, model.haloDistance.textureResourceID,
                    GL10.GL_LINEAR, GL10.GL_LINEAR,
                    GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE, null, true);
        
        // The corner halo reuses the distance halo's texture, so this assignment must follow that
        // load.
        model.haloCorner.textureName = model.haloDistance.textureName;

        model.haloCloseup.textureName = textureManager.
            loadTexture(gl, model.haloCloseup.textureResourceID,
                    GL10.GL_LINEAR, GL10.GL_LINEAR,
                    GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE, null, true);
        
        model.earthDistance.clouds.textureName = textureManager.
            loadTexture(gl, model.earthDistance.clouds.textureResourceID,
                    GL10.GL_LINEAR, GL10.GL_LINEAR,
                    GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);
        
        model.earthDistance.specular.textureName = textureManager.
            loadTexture(gl, model.earthDistance.specular.textureResourceID,
                    GL10.GL_LINEAR, GL10.GL_LINEAR,
                    GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE, null, true);
        
        model.moon.textureName = textureManager.
            loadTexture(gl, model.moon.textureResourceID,
                    GL10.GL_LINEAR, GL10.GL_LINEAR,
                    GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);

        // onSurfaceCreated runs again whenever the GL context is rebuilt, so the mesh buffers are
        // released and regenerated for the new context.
        sphere.freeHardwareBuffers(gl);
        sphere.generateHardwareBuffers(gl);

        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        // Additive blending: the incoming colour, weighted by its alpha, is added to what is
        // already on screen, so translucent layers brighten the pixels beneath them.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA , GL10.GL_ONE );
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

        // Enable Z-buffer test
        gl.glEnable(GL10.GL_DEPTH_TEST);
        // LEQUAL lets a layer at the same depth as an earlier one pass the depth test instead of
        // being rejected.
        gl.glDepthFunc(GL10.GL_LEQUAL);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }


    public void onSurfaceChanged(GL10 gl, int width, int height){
        this.mGl = gl;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        //Calculate the size of the object to draw on screen
        size = GL_NEAR * (float) Math.tan(Math.toRadians(GL_FOV) / 2.0);

        //Screen aspect ratio
        ratio = (float) width / height;
        
        //Switch back to the MatrixMode ModelView for rendering
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        surfaceChanged = true;
    }

    public void onDrawFrame(GL10 gl){
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        //Set the projection matrix
        gl.glMatrixMode(GL10.GL_PROJECTION);              
        gl.glLoadIdentity();
        // The horizontal half-extent is size and the vertical one is size/ratio, so the 30 degrees
        // spans the screen width. On a 1080×1920 screen ratio is 0.5625 and the vertical
        // half-extent is about 0.00476.
        gl.glFrustumf(-size, size, -size / ratio, size / ratio, GL_NEAR, GL_FAR);

        gl.glRotatef(UNIVERSE_TILT_ANGLE-23.5f, 0.0f, 0.0f, 1.0f);

        // Move to where the camera is
        activeCamera = model.getActiveCamera();
        // The camera transform is multiplied into the projection matrix. The modelview can then be
        // reset to identity before drawing.
        activeCamera.apply(gl); 

        // Overlay coordinates depend on camera distance and projection, so they are recomputed
        // only when the camera id or the surface changes, not every frame.
        if(lastCamera != activeCamera.cameraId || surfaceChanged == true){
            //The active camera has changed (or surface changed).
            //-> Recalculate the overlay!
            surfaceChanged = false;
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            if(activeCamera.cameraId == Model.CAMERA_CLOSEUP){
                glOverlay.calculateCoords(gl,
                        GL_FOV,
                        activeCamera.z,
                        model.haloCloseup);
            }else if(activeCamera.cameraId == Model.CAMERA_CORNER){
                glOverlay.calculateCoords(gl,
                        GL_FOV,
                        activeCamera.z,
                        model.haloCorner);
            }else{
                glOverlay.calculateCoords(gl,
                        GL_FOV,
                        activeCamera.z,
                        model.haloDistance);
            }
        }
        
        lastCamera = activeCamera.cameraId;
        

        gl.glMatrixMode(GL10.GL_MODELVIEW);              
        gl.glLoadIdentity();        

        // Draw the earth
        if(activeCamera.cameraId == Model.CAMERA_CLOSEUP){
            // The closeup earth's texture was loaded with its ARGB adjustment; every other camera
            // draws the distance earth.
            sphere.draw(gl, model.earthCloseup);
        }else{
            sphere.draw(gl, model.earthDistance);
        }
        
        // Draw the clouds
        sphere.draw(gl, model.earthDistance.clouds);
        
        if(activeCamera.cameraId != Model.CAMERA_CLOSEUP){
            // Draw the specular (not with closeup earth)
            sphere.draw(gl, model.earthDistance.specular);
        }

        // Draw the moon
        sphere.draw(gl, model.moon);

        // Draw overlay
        if(activeCamera.cameraId == Model.CAMERA_CLOSEUP){
            glOverlay.draw(gl, model.haloCloseup);
        }else if(activeCamera.cameraId == Model.CAMERA_CORNER){
        	glOverlay.draw(gl, model.haloCorner);
        } else if (activeCamera.cameraId == Model.CAMERA_DISTANCE) {
        	glOverlay.draw(gl, model.haloDistance);
        }
    }
    
    public void onSurfaceDestroyed(GL10 gl){
    	if(gl != null){
    		// Textures are released through the GL instance stored in onSurfaceChanged.
    		textureManager.onDestroy(mGl);
    	}
    }

}
