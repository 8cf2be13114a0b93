package tordania.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import tordania.core.FrameCounter;
import tordania.core.FrameTimer;
import tordania.core.Engine;
import tordania.material.BitmapMemory;
import tordania.material.Material;
import tordania.material.MaterialManager;
import tordania.material.TextureType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This is a basic bitmap-based texture wrapper.
 */

public class BitmapTexture implements Material {

	/**
	 * Type is fixed per class and reported through getType().
	 */
	private TextureType type = TextureType.BitmapTexture;
	private int textureId;
	private int contextId;
	private Bitmap bitmap;
	private String name;
	/**
	 * Resolved once in the constructor, so the drawable must exist when the object is built; a
	 * missing one gives 0.
	 */
	private int resourceId;
	private boolean repeat;
	/**
	 * When true, pixels are copied one by one into an RGBA byte buffer instead of using GLUtils.
	 */
	private boolean useManualUpload;
	private boolean mipmapped;
	/**
	 * Always true here, so decoding divides each side by MaterialManager.sampleSize.
	 */
	private boolean downsample;
	
	/**
	 * Constructor for a new bitmap texture
	 * @param name
	 */
	public BitmapTexture(String name) {
		this(name, false, true);
	}

	/**
	 * Constructor for a new bitmap texture
	 * @param name
	 * @param useManualUpload
	 */
	public BitmapTexture(String name, boolean useManualUpload) {
		this(name, useManualUpload, true);
	}
	
	/**
	 * Constructor for a new bitmap texture
	 * @param name
	 * @param useManualUpload true to upload the bitmap pixel by pixel
	 */
	public BitmapTexture(String name, boolean useManualUpload, boolean mipmapped) {		
		this.textureId = 0;
		// -1 makes the first upload() call upload the bitmap.
		this.contextId = -1;
		this.bitmap = null;
		this.name = name;
        this.downsample = true;

        this.resourceId = Engine.getResources().getIdentifier("com.advert.app:drawable/" + this.name,
                null, null);

		this.useManualUpload = useManualUpload;
		this.mipmapped = mipmapped;
		this.repeat = false;
	}
	
	@Override
	public void activate() {

		// Make sure the material is created on the current graphics context, version = framenumber
		if(contextId != FrameCounter.getFrame())
			upload();

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
	}

	@Override
	public void setRepeat(boolean flag) {
		this.repeat = flag;
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public int upload() {
		
		// The frame counter acts as the context version; texture and bitmap are rebuilt only when
		// it changes.
		if(contextId == FrameCounter.getFrame()) {
			return textureId;
		}
		else {
			// If decoding failed, bitmap stays null and the texture is left without an image.
			loadBitmap();
			
			// Create new texture handles
			int[] textureHandle = new int[1];
			GLES20.glGenTextures(1, textureHandle, 0);
			if(textureHandle[0] != 0 && bitmap != null) {

				// Bind color texture
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
						mipmapped ? GLES20.GL_LINEAR_MIPMAP_NEAREST : GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				
				if(repeat) {
					GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
					GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
				}
				else {
					GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
					GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
				}

				if(useManualUpload) {
					
					// Four bytes per pixel: a 256x128 bitmap needs 131072 bytes.
					ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getHeight() * bitmap.getWidth() * 4);
					buffer.order(ByteOrder.nativeOrder());
				
					int pixel;
					byte[] rgba = new byte[4];
					
					for(int y=0; y<bitmap.getHeight(); y++) {
						for(int x=0; x<bitmap.getWidth(); x++) {
							pixel = bitmap.getPixel(x, y);
							
							// Colour ints are ARGB, and GL_RGBA needs red first, so the channels
							// are reordered.
							rgba[0] = (byte) Color.red(pixel);
							rgba[1] = (byte) Color.green(pixel);
							rgba[2] = (byte) Color.blue(pixel);
							rgba[3] = (byte) Color.alpha(pixel);
							
							buffer.put(rgba);
						}
					}
					
					((Buffer) buffer).position(0);
					
					GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(),
						0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
					
					
				}
				else {
					GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
				}
				
				// Generate mipmaps
				if(mipmapped)
					GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
				
			}
			else {
				Log.v("BitmapTexture", bitmap == null ? "Bitmap not loaded: " + name : "textureHandle is 0!");
			}

			
			// Update context
			contextId = FrameCounter.getFrame();
			// The decoded bitmap is dropped after upload and reloaded on the next context change.
			recycleBitmap();
			
			textureId = textureHandle[0];
			return textureHandle[0];
		}
	}

	@Override
	public void deactivate() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		return;
	}

	/**
	 * Recycle
	 */
	public void recycleBitmap() {
		BitmapMemory.recycle(bitmap);
		bitmap = null;
	}

    public void loadBitmap() {
        InputStream is = null;

        // Does nothing if a bitmap is already held. Failures are printed and leave bitmap null.
        if(bitmap == null) {
            try {
                try {
                    is = Engine.getResources().openRawResource(resourceId);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    if(downsample) {
                        // inSampleSize 2 decodes a 512x512 image as 256x256.
                        options.inSampleSize = MaterialManager.sampleSize;
                    } else {
                        options.inSampleSize = 1;
                    }

                    bitmap = BitmapMemory.decodeStream(is, null, options);
                } catch (Exception e) {
                    throw new Exception("Bitmap not found. Bitmap name: " + name);
                } finally {
                    try {
                        if(is != null) {
                            is.close();
                        }
                    } catch (IOException e) {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	@Override
	public void finalize() {
		try {
			super.finalize();

			// Call to finalize will come from the GC thread, which has no OpenGL context.
			// Flag for release "on the next activate". These have to use the same context
			// version or else there is a memory leak on pre-ICS devices.			
			if(textureId != 0 && contextId == FrameCounter.getFrame()) {
				FrameTimer.deleteTexture(textureId);				
			}
		} catch(Throwable t) {
			Log.e("Material", "finalize(): " + t.getMessage());
		}
		
		
	}

	
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public TextureType getType() {
		return type;
	}
}
