package com.callatro.thesky;

import android.graphics.BitmapFactory;

import javax.microedition.khronos.opengles.GL10;

/**
 * Represent a texture managed by a {@link TextureManager}.
 *
 */
public class Texture {
	/**
	 * These settings are kept so that TextureManager.loadTextures can load the texture again after
	 * the GL context is re-created.
	 */
	final int resourceId, minFilter, magFilter, wrapS, wrapT;
	final BitmapFactory.Options options;
	final boolean drawTexExt;
	/**
	 * A new Texture starts with one reference, the one held by the caller of createManagedTexture.
	 */
	private int mReferenceCounter = 1;
	private final TextureManager mManager;
	private int mTextureName;

	Texture(int textureName, TextureManager manager, int resourceId, int minFilter,
			int magFilter, int wrapS, int wrapT, BitmapFactory.Options options,
			boolean drawTexExt) {
		super();
		mTextureName = textureName;
		mManager = manager;
		this.resourceId = resourceId;
		this.minFilter = minFilter;
		this.magFilter = magFilter;
		this.wrapS = wrapS;
		this.wrapT = wrapT;
		this.options = options;
		this.drawTexExt = drawTexExt;
	}

	public void bind(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureName);
	}

	void updateTextureName(int newValue) {
		mTextureName = newValue;
	}

	int getName() {
		return mTextureName;
	}

	@Deprecated
	public void destroy(GL10 gl) {
		mManager.unloadTexture(this, gl);
	}


	/**
	 * Remove a reference to this texture. If, at the call of this method, there is only
	 * one reference remaining, delete the texture
	 *
	 * @param gl
	 * The GL context. Specifies the texture source
	 */
	public void release(GL10 gl) {
		// When the last reference is released, the counter stays at 1 and the GL texture is
		// deleted instead.
		if (mReferenceCounter == 1) {
			mManager.unloadTexture(this, gl);
		} else {
			mReferenceCounter --;
		}
	}

	/**
	 * Increment the reference counter
	 */
	public void newReference() {
		mReferenceCounter++;
	}

}
