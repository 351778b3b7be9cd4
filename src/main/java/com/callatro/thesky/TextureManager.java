package com.callatro.thesky;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLU;
import android.opengl.GLUtils;

import com.callatro.thesky.util.Logger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Provide texture management. It allows to create, load, unload and release textures.
 * One texture is identified by its resource ID if is opened directly, or by a reference
 * object if is managed by the texture manager.
 * Loaded textures are bound to the GL context they were loaded with; when the context
 * changes, the cached texture data is discarded.
 *
 */
public class TextureManager {
	/**
	 * Indicate that one index is invalid
	 */
	public static final int INVALID_TEXTURE = -1;
	private static final String LOG_TAG = TextureManager.class.getSimpleName();
	private static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

	private final Context context;
	private final HashMap<String, Integer> textureHashMap = new HashMap<String, Integer>();

	private final HashMap<String, Rect> textureSizeMap = new HashMap<String, Rect>();

	private final HashMap<String, Rect> imageSizeMap = new HashMap<String, Rect>();
	private final Vector<Texture> mTextures = new Vector<Texture>();
	private GL10 mLastGL;

	/**
	 * Create this texture manager
	 *
	 * @param context
	 * the application context
	 */
	public TextureManager(Context context) {
		this.context = context;
	}

	/**
	 * Load a texture, minimal version.
	 * See {@link TextureManager#loadTexture(GL10, int, int, int, int, int, Options, boolean, int[])}
	 * for further details
	 */
	public int loadTexture(GL10 gl, int resId, int minFilter, int magFilter, int wrapS, int wrapT) {

		return loadTexture(gl, resId, minFilter, magFilter, wrapS, wrapT,
				null, false, null);
	}

	/**
	 * Load a texture, medium version.
	 * See {@link TextureManager#loadTexture(GL10, int, int, int, int, int, Options, boolean, int[])}
	 * for further details
	 */
	public int loadTexture(GL10 gl, int resId, int minFilter, int magFilter, int wrapS, int wrapT,
	                       BitmapFactory.Options options) {

		return loadTexture(gl, resId, minFilter, magFilter, wrapS, wrapT ,
				options, false, null);
	}

	/**
	 * Load a texture, medium version.
	 * See {@link TextureManager#loadTexture(GL10, int, int, int, int, int, Options, boolean, int[])}
	 * for further details
	 */
	public int loadTexture(GL10 gl, int resId, int minFilter,
	                       int magFilter, int wrapS, int wrapT,
	                       BitmapFactory.Options options, boolean drawTexOESExt) {

		return loadTexture(gl, resId, minFilter, magFilter, wrapS, wrapT,
				options, drawTexOESExt, null);
	}

	/**
	 * Load a texture, maximum version.
	 *
	 * @param gl
	 * The GL context. Specifies the texture source
	 * @param resId
	 * The resource id of the texture
	 * @param minFilter
	 * The filter used when the texture is statically reduced (see javadoc of
	 * {@link GL10#glTexParameterf(int, int, float)} for further details)
	 * @param magFilter
	 * The filter used when the texture is statically blow up (see javadoc of
	 * {@link GL10#glTexParameterf(int, int, float)} for further details)
	 * @param wrapS
	 * glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapS).See GL10 documentation for further details
	 * @param wrapT
	 * glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapT) See GL10 documentation for further details
	 * @param options
	 * The {@link BitmapFactory#decodeStream(InputStream)} options, used to load the bitmap
	 * @param drawTexOESExt
	 * Enables the use of draw texture OES extension, mapping the texture onto the
	 * entire rectangular region specified by the rectangle corner's coordinates
	 * (see {@link GL11Ext#glDrawTexfOES(float, float, float, float, float)} for
	 * further details). Sets the GL_TEXTURE_CROP_RECT_OES crop rectangle used
	 * by glDrawTexOESExt. Specifies the four values (crop rectangle upper-left
	 * corner Ux, crop rectangle upper-left corner Uy, crop rectangle width W and
	 * crop rectangle height H) used by the draw texture extension (see
	 * {@link GL11Ext#glDrawTexfOES(float, float, float, float, float)} for further
	 * details).
	 * @param channelOffsets
	 * An array representing the alpha red green and blue offsets of the channels.
	 * The first element represents the alpha channel, the second the red
	 * channel, the third the green channel and the fourth the blue channel.
	 * @return
	 * The texture name
	 */
	public int loadTexture(GL10 gl, int resId, int minFilter,
	                       int magFilter, int wrapS, int wrapT,
	                       BitmapFactory.Options options, boolean drawTexOESExt, int[] channelOffsets) {
		// Texture names are valid only in the GL context that generated them. Any other gl
		// instance drops all cached names and sizes, so each resource is uploaded again.
		if (mLastGL == null || mLastGL != gl) {
			this.textureHashMap.clear();
			this.textureSizeMap.clear();
			this.imageSizeMap.clear();
			mLastGL = gl;
		}

		/*
		 * If a color filter is applied to the texture the texture must be
		 * associated to a different string representation
		 */
		String cacheKey = Integer.toString(resId);
		// Each offset is appended after a comma. For example, resId 7 with offsets {0, 16, 0, 0}
		// gives the key "7,0,16,0,0".
		if (channelOffsets != null) {
			StringBuilder sb = new StringBuilder();
			for (int i : channelOffsets) {
				sb.append(',').append(i);
			}
			cacheKey += sb.toString();
		}
		int textureId;

		// On a cache hit the existing name is returned as is. Filters, wrap modes, options and
		// crop from this call are not applied; the first load's settings stay.
		if (textureHashMap.containsKey(cacheKey)) {
			textureId = textureHashMap.get(cacheKey);
		} else {
			int[] textures = new int[1];

			gl.glGenTextures(1, textures, 0);
			textureId = textures[0];

			// glTexParameterf and texImage2D act on the bound texture, so the new name must be
			// bound before either is called.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapS);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapT);

			InputStream is = context.getResources().openRawResource(resId);

			Bitmap bitmap;
			int bitmapWidth, bitmapHeight, imageWidth, imageHeight;

			try {
				bitmap = BitmapFactory.decodeStream(is, null, options);
				imageWidth = bitmap.getWidth();
				imageHeight = bitmap.getHeight();

				// Non-power-of-two images are padded. imageWidth and imageHeight keep the decoded
				// size, while bitmapWidth and bitmapHeight get the padded size.
				if (!isPowerOfTwo(imageWidth) || !isPowerOfTwo(imageHeight)) {
					bitmap = convertToPowerOfTwoBitmap(bitmap);
				}
				// The filter runs after padding, so the padding pixels are offset too.
				if (channelOffsets != null) {
					bitmap = applyColorFilter(bitmap, channelOffsets);
				}
				bitmapWidth = bitmap.getWidth();
				bitmapHeight = bitmap.getHeight();
			} finally {
				// A failure to close the stream is only logged; the decoded bitmap is still used.
				try {
					is.close();
				} catch (Exception e) {
					Logger.d("TextureManager.loadTexture", e.toString());
				}
			}

			// GL keeps its own copy of the pixels after the upload, so the bitmap can be recycled
			// right away.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
			int error = gl.glGetError();
			// A GL error is only logged. The name is still cached and returned.
			if (error != GL10.GL_NO_ERROR) {
				onGLError("Loading texture: " + textureId
						+ " ResId: " + resId, error);
			}
			if (drawTexOESExt) {
				// Setup texture crop extension
				int[] crop = new int[4];

				// The crop rectangle covers the decoded image where the padding centred it. It
				// starts at the image's last row with a negative height, so it runs downward.
				crop[0] = (bitmapWidth - imageWidth) / 2;
				crop[1] = (bitmapHeight - imageHeight) / 2 + imageHeight;
				crop[2] = imageWidth;
				crop[3] = -imageHeight;
				((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D,
						GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
			}
			// Each cache stores all three entries under the same key, including the channel
			// offsets.
			textureHashMap.put(cacheKey, textureId);
			textureSizeMap.put(cacheKey, new Rect(0, 0, bitmapWidth, bitmapHeight));
			imageSizeMap.put(cacheKey, new Rect(0, 0, imageWidth, imageHeight));
		}
		return textureId;
	}

	/**
	 * Applies a channel offset to a bitmap.
	 *
	 * @param srcBitmap
	 * A source bitmap on which the filter has to be applied.
	 * @param channelOffsets
	 * An array representing the alpha red green and blue offsets of the channels.
	 * The first element represents the alpha channel, the second the red
	 * channel, the third the green channel and the fourth the blue channel.
	 * @return
	 * A bitmap, the same size of the original, with the filter applied.
	 */
	private Bitmap applyColorFilter(Bitmap srcBitmap, int[] channelOffsets){

		// If fewer than four offsets are given, the source bitmap is returned unchanged. Otherwise
		// the source is recycled, and only the returned bitmap may be used.
		Bitmap rv = srcBitmap;

		/* checks if color modification parameters are valid */
		if (channelOffsets != null && channelOffsets.length >= 4){
			// ColorMatrix works on channel values from 0 to 255, so offsets use the same scale.
			// For example, offsets {0, 40, 0, 0} add 40 to red, clamped at 255.
			ColorMatrix filter = new ColorMatrix();
			/*
			 *  define a 5X4 color matrix. The first four elements on
			 *  each line multiply the current value of the corresponding R, G, B
			 *  and A values and the fifth element adds a constant to them.
			 *  Elements represent in this order:
			 *  1 0 0 0 channelOffsets[1]
			 *  0 1 0 0 channelOffsets[2]
			 *  0 0 1 0 channelOffsets[3]
			 *  0 0 0 1 channelOffsets[0]
			 */
			filter.set(new float[] { 1, 0, 0, 0, channelOffsets[1], 0,
					1, 0, 0, channelOffsets[2], 0, 0, 1, 0,
					channelOffsets[3], 0, 0, 0, 1, channelOffsets[0] });

			/* initializes the paint object */
			Paint paint = new Paint();
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			paint.setColorFilter(new ColorMatrixColorFilter(filter));

			/* apply the filter and create the new bitmap */
			int initWidth = srcBitmap.getWidth();
			int initHeight = srcBitmap.getHeight();
			// The result is always ARGB_8888, whatever the config of the source.
			Bitmap filteredBitmap = Bitmap.createBitmap(initWidth,
					initHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(filteredBitmap);

			canvas.drawBitmap(srcBitmap, 0, 0, paint);

			srcBitmap.recycle();
			rv = filteredBitmap;
		}

		return rv;
	}


	/** Check if a number is a power of two. */
	private boolean isPowerOfTwo(int n) {
		// n & (n - 1) clears the lowest set bit, so the result is zero only when one bit is set.
		// For example, 8 & 7 = 0 and 6 & 5 = 4. Zero is excluded.
		return n != 0 && (n & (n-1)) == 0;
	}

	/** Find the superior power of 2 to n.  */
	private int nearestSuperiorPowerOfTwo(int n) {
		// This rounds up via log2. For example, 300 gives log2 of about 8.23, ceil 9, and 512.
		// Exact powers of two never reach this method from convertToPowerOfTwoBitmap.
		return (int) Math.pow(2, (int)Math.ceil(Math.log(n)/Math.log(2)));
	}

	/** Convert a Bitmap to a its superior-power-of-two copy. */
	private Bitmap convertToPowerOfTwoBitmap(Bitmap input){
		int width = nearestSuperiorPowerOfTwo(input.getWidth());
		int height = nearestSuperiorPowerOfTwo(input.getHeight());

		Bitmap.Config config = input.getConfig();

		// getConfig may return null, for example for some decoded formats; ARGB_8888 is used then.
		if (config == null) {
			config = DEFAULT_BITMAP_CONFIG;
		}

		Bitmap output = Bitmap.createBitmap(width, height, config);

		Canvas canvas = new Canvas(output);
		// The image is centred in the larger bitmap. A 300x200 image goes into 512x256 at offset
		// (106, 28).
		canvas.drawBitmap(input, (width - input.getWidth()) / 2.0f,
				(height - input.getHeight()) / 2.0f, null);

		// release bitmap memory
		input.recycle();

		return output;
	}

	/**
	 * Get the real texture size.
	 *
	 * @param resId
	 * The resource id of the texture
	 * @return
	 * The {@link Rect} of width and height with the bitmap's texture dimensions
	 */
	public Rect getTextureSize(int resId) {
		// TODO may be appended color options

		return textureSizeMap.get(Integer.toString(resId));
	}

	/**
	 * Get the image size.
	 *
	 * @param resId
	 * The resource id of the image
	 * @return
	 * The Rect of width and height with the image dimensions
	 */
	public Rect getImageSize(int resId) {
		// TODO may be appended color options

		return imageSizeMap.get(Integer.toString(resId));
	}


	/**
	 * This only logs; callers keep going after an error.
	 */
	private void onGLError(String message, int error) {
		String errorStr = GLU.gluErrorString(error);

		Logger.e("TextureManager.onGLError", message + " " + error + " " + errorStr);
	}

	/**
	 * Releases the textures from memory and clears all the data about previously
	 * loaded textures.
	 *
	 * @param gl
	 * The GL10 interface
	 */
	public void unloadTextures(GL10 gl) {

		// Every cached name is deleted. Clearing mTextures also drops all managed textures, so a
		// later loadTextures reloads none of them.
		Iterator<Integer> iterator = textureHashMap.values().iterator();
		while (iterator.hasNext()) {
			int textureName = iterator.next();
			gl.glDeleteTextures(1, new int[] { textureName }, 0);
		}
		mTextures.clear();
		textureHashMap.clear();
		textureSizeMap.clear();
		imageSizeMap.clear();
	}

	/**
	 * Call this method to set the necessary release operation when
	 * the {@link GL10} context is destroyed (all textures must be deleted)
	 */
	public void onDestroy(GL10 gl) {

		unloadTextures(gl);
	}

	public Texture createManagedTexture(int resourceId, int minFilter, int magFilter,
			int wrapS, int wrapT) {

		return createManagedTexture(resourceId, minFilter, magFilter, wrapS, wrapT, null, false);
	}

	public Texture createManagedTexture(int resourceId, int minFilter, int magFilter,
			int wrapS, int wrapT, BitmapFactory.Options options) {

		return createManagedTexture(resourceId, minFilter, magFilter, wrapS, wrapT, options, false);
	}

	public Texture createManagedTexture(int resourceId, int minFilter, int magFilter,
			int wrapS, int wrapT, BitmapFactory.Options options, boolean drawTexExt) {

		// Textures are matched by resourceId alone. An existing match gains a reference, and the
		// filter, wrap, options and drawTexExt arguments of this call are ignored.
		for (Texture currT : mTextures) {
			if (currT.resourceId == resourceId) {
				currT.newReference();
				return currT;
			}
		}
		// The name stays INVALID_TEXTURE until loadTextures assigns a real one.
		Texture t = new Texture(INVALID_TEXTURE, this, resourceId, minFilter,
				magFilter, wrapS, wrapT, options, drawTexExt);
		mTextures.add(t);
		return t;
	}

	/**
	 * Reload all the required texture after GL context re-creation.
	 */
	public void loadTextures(GL10 gl) {

		// No channel offsets are passed. Managed textures with the same resource share one GL name
		// through the cache.
		for (Texture tex : mTextures) {
			tex.updateTextureName(loadTexture(gl, tex.resourceId, tex.minFilter,
					tex.magFilter, tex.wrapS, tex.wrapT, tex.options,
					tex.drawTexExt));
		}
	}

	void unloadTexture(Texture t, GL10 gl) {

		// remove uses identity here. A texture that was already removed deletes nothing a second
		// time.
		if (mTextures.remove(t)) {
			gl.glDeleteTextures(1, new int[]{t.getName()}, 0);
			// The cache entries go too, so loading the resource again uploads it again.
			String cacheKey = Integer.toString(t.resourceId);
			textureHashMap.remove(cacheKey);
			textureSizeMap.remove(cacheKey);
			imageSizeMap.remove(cacheKey);
		}
	}

}
