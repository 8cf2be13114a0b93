package tordania.texture;

import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.util.Log;

import tordania.core.FrameCounter;
import tordania.core.FrameTimer;
import tordania.core.Engine;
import tordania.material.Material;
import tordania.material.MaterialManager;
import tordania.material.TextureType;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class that wraps colored texture with an alpha-mask and overlay.
 */

public class MaskedTexture implements Material {
	/**
	 * Type is fixed per class and reported through getType().
	 */
	private TextureType type = TextureType.MaskedTexture;
	private int baseTextureId;
	private int maskTextureId;
	private int overlayTextureId;
	/**
	 * GL context version (FrameCounter) at the last upload; -1 forces the first upload() to
	 * create textures.
	 */
	private int contextId;
	private String baseName;
	private String maskName;
	private String overlayName;
	private int mipCount;
	private boolean mipmapped;
	private boolean repeat;

    /**
     * Prefix of the mip files for the texture being created; upload() sets it before each
     * mipmapped createTexture call.
     */
    private String mipBaseName;
	private int baseMipCount;
	private int maskMipCount;
	private int overlayMipCount;

	/**
	 * Constructor for a new texture with an alpha mask and overlay. Pass mip counts (0 if not mipmapped).
	 * Mipmap resource ids must end in _mip_0, _mip_1 etc.
	 */
	public MaskedTexture(String baseName, String maskName, String overlayName, int baseMipCount, int maskMipCount, int overlayMipCount) {
		this.baseTextureId = 0;
		this.maskTextureId = 0;
		this.overlayTextureId = 0;
		this.baseName = baseName;
		this.maskName = maskName;
		this.overlayName = overlayName;
		this.baseMipCount = baseMipCount;
        this.maskMipCount = maskMipCount;
        this.overlayMipCount = overlayMipCount;
        this.mipCount = 0;
		this.contextId = -1;
		this.mipmapped = false;
		this.repeat = false;
	}

	/**
	 * Creates one GL texture from the current mipmapped, mipCount, mipBaseName and repeat fields.
	 * resourceId is used only when not mipmapped. Returns 0 if no handle was generated.
	 */
	private int createTexture(int resourceId) {

		// Create new texture handles
		int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);
		if(textureHandle[0] != 0) {
			// Bind texture and setup attributes
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
			// Mipmapped textures sample the nearest mip level with linear filtering inside it.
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

            if(mipmapped) {
                loadMipmaps();
            } else {
                loadEtc1Texture(resourceId, 0);
            }
		}
		else {
			Log.v("BitmapTexture", "textureHandle is 0!");
		}
		
		return textureHandle[0];
	}

    /**
     * Uploads one PKM stream into the bound texture. Errors are only logged, and the log always
     * names the base texture, even for mask or overlay.
     */
    private void loadEtc1Texture(int resourceId, int mipmapLevel) {
        // Load PKM file as ETC1 texture
        InputStream inputStream = null;
        try {
            inputStream = Engine.getResources().openRawResource(resourceId);
            ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, mipmapLevel, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, inputStream);
        }
        catch(Exception e) {
            Log.v("Material", "Error loading ETC1 texture. Filename: " + baseName);
        } finally {
            try {
                if(inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {

            }
        }
    }

    private void loadMipmaps() {
        // When sampleSize is above 1 the largest file is skipped, and _mip_1 becomes GL level 0.
        int offset = (MaterialManager.sampleSize > 1) ? 1 : 0;

        // For mipCount 3 and offset 1 this loads _mip_1 and _mip_2 into levels 0 and 1.
        for(int i = 0; i < mipCount - offset; i++) {
            String mipName = mipBaseName + "_mip_" + (offset + i);
            int id = Engine.getResources().getIdentifier("com.advert.app:drawable/" + mipName, null, null);
            loadEtc1Texture(id, i);
        }
    }
	
	@Override
	public void activate() {

		// Make sure the texture is created on the current context, versio = context
		if(contextId != FrameCounter.getFrame())
			upload();

		// Units 0, 1 and 2 hold base, mask and overlay, and the shader samplers must follow that
		// order.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, baseTextureId);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTextureId);		
	}

	@Override
	public void setRepeat(boolean flag) {
		// This stores the flag as the wrap mode: true gives GL_REPEAT on the next upload.
		this.repeat = flag;
	}

	@Override
	public String getName() {
		return baseName;
	}
	
	@Override
	public int upload() {
		
		// All three textures are uploaded once per context version; later calls return the base
		// id.
		if(contextId != FrameCounter.getFrame()) {

			// Base texture
            if(baseMipCount > 0) {
                mipmapped = true;
                mipCount = baseMipCount;
                mipBaseName = baseName;
            } else {
                mipmapped = false;
            }

            int id = Engine.getResources().getIdentifier("com.advert.app:drawable/" + baseName,
                    null, null);

            baseTextureId = createTexture(id);

            // Mask texture
            if(maskMipCount > 0) {
                mipmapped = true;
                mipCount = maskMipCount;
                mipBaseName = maskName;
            } else {
                mipmapped = false;
            }

            id = Engine.getResources().getIdentifier("com.advert.app:drawable/" + maskName, null, null);
            maskTextureId = createTexture(id);

            // Overlay texture
            if(overlayMipCount > 0) {
                mipmapped = true;
                mipCount = overlayMipCount;
                mipBaseName = overlayName;
            } else {
                mipmapped = false;
            }

            id = Engine.getResources().getIdentifier("com.advert.app:drawable/" + overlayName,
                    null, null);
            overlayTextureId = createTexture(id);

			// Requests a collection after three uploads.
			System.gc();
			
			// Update context

			contextId = FrameCounter.getFrame();
			return baseTextureId;
		}
		else {
			return baseTextureId;
		}
	}

	@Override
	public void deactivate() {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		
		// Unit 0 is left active so later binds go to it.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		return;
	}

	public int getMaskMipCount() {
		return maskMipCount;
	}

	@Override
	public TextureType getType() {
		return type;
	}

	@Override
	public void finalize() {
		try {
			super.finalize();

			// Call to finalize will come from the GC thread, which has no OpenGL context.
			// Flag for release "on the next activate". These have to use the same context
			// version or else there is a memory leak on pre-ICS devices.
			if(contextId == FrameCounter.getFrame()) {
				if (baseTextureId != 0)
					FrameTimer.deleteTexture(baseTextureId);

				if (maskTextureId != 0)
					FrameTimer.deleteTexture(maskTextureId);

				if (overlayTextureId != 0)
					FrameTimer.deleteTexture(overlayTextureId);
			}
		} catch(Throwable t) {
			Log.e("Material", "finalize(): " + t.getMessage());
		}
	}
}
