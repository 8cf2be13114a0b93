package tordania.texture;

import android.opengl.ETC1Util;
import android.opengl.GLES20;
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

/**
 * Class that wraps ETC1 textures, with an optional separate alpha texture.
 */

public class EtcTexture implements Material {
	/**
	 * Type is fixed per class and reported through getType().
	 */
	private TextureType type = TextureType.CompressedTexture;
	private int textureId;
	/**
	 * GL context version (FrameCounter) at the last upload; -1 forces the first upload() to
	 * create textures.
	 */
	private int contextId;
	private String name;
	/**
	 * Level count used by the next createTexture call; upload() sets it from
	 * configuredMipCount or alphaMipCount before each upload.
	 */
	private int mipCount;
	private boolean mipmapped;
	private boolean repeat;
	private boolean extraMip;
    private boolean hasAlpha;

    private String alphaName;
    private int alphaTextureId;
    private int alphaMipCount;
    /**
     * Mip count given to the constructor; mipCount is reset from it on every re-upload.
     */
    private int configuredMipCount;


	public EtcTexture(String name, boolean hasAlpha) {
        this(name, hasAlpha, 0);
    }

	/**
	 * Constructor for a new ETC1 texture. Pass mipCount (0 if not mipmapped).
	 * Mipmap resource ids must end in _mip_0, _mip_1 etc.
	 */
    public EtcTexture(String name, boolean hasAlpha, int mipCount) {
        this.textureId = 0;
        this.alphaTextureId = 0;
        this.contextId = -1;
		this.name = name;
        // The alpha texture is loaded from a resource named after the colour one with "alpha"
        // appended, e.g. "tree" gives "treealpha".
        this.alphaName = name + "alpha";
		this.mipCount = 0;
		this.mipmapped = false;
		this.repeat = false;
		this.extraMip = false;
        this.hasAlpha = hasAlpha;

        this.configuredMipCount = mipCount;
        this.alphaMipCount = 0;

        // Any positive count turns on mipmapped filtering; zero or negative loads only level 0.
        if(mipCount > 0) {
            this.mipmapped = true;
        } else {
            this.mipmapped = false;
        }
	}

	/**
	 * Creates and fills one GL texture from the current mipmapped, mipCount and repeat fields, so
	 * callers set those first. Returns 0 if no handle could be generated.
	 */
	private int createTexture(String contentsFilename) {

		// Create new texture handles
		int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);
		if(textureHandle[0] != 0) {
			// Bind color texture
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
                loadMipmaps(contentsFilename);
            } else {
                // A name with no matching drawable gives id 0, and loadEtc1Texture then only logs
                // a stack trace.
                int id = Engine.getResources().getIdentifier("com.advert.app:drawable/" + contentsFilename,
                        null, null);
                loadEtc1Texture(id, 0);
            }
		}
		else {
			Log.v("BitmapTexture", "textureHandle is 0!");
		}
		
		return textureHandle[0];
	}

    /**
     * Uploads one PKM stream into the currently bound texture at the given level. Failures are
     * printed, not thrown, so the texture can stay incomplete.
     */
    private void loadEtc1Texture(int resourceId, int mipmapLevel) {
        // Load PKM file as ETC1 texture
        InputStream inputStream = null;
        try {
            inputStream = Engine.getResources().openRawResource(resourceId);
            ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, mipmapLevel, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, inputStream);
        }
        catch(Exception e) {
            try {
                throw new Exception("Error loading ETC1 texture. Filename: " + name);
            } catch(Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            // The stream is closed even when the upload failed.
            try {
                if(inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e("Material", "Stream not closed");
            }
        }
    }

    private void loadMipmaps(String filename) {
        // When sampleSize is above 1 the largest file is skipped, and _mip_1 becomes GL level 0.
        // setExtraMip skips one more.
        int offset = (MaterialManager.sampleSize > 1) ? 1 : 0;
        if(extraMip) offset++;


        // Uploads mipCount minus offset levels. For mipCount 4, offset 1: files _mip_1.._mip_3 go
        // to GL levels 0..2.
        for(int i = 0; i < mipCount - offset; i++) {
            String mipName = filename + "_mip_" + (offset + i);

            int id = Engine.getResources().getIdentifier("com.advert.app:drawable/" + mipName, null, null);
            loadEtc1Texture(id, i);
        }
    }
	
	@Override
	public void activate() {

		// Make sure the texture is created on the current context, versio = context
		if(contextId != FrameCounter.getFrame())
			upload();

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // The alpha texture goes on unit 1, next to colour on unit 0.
        if(hasAlpha) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, alphaTextureId);
        }
	}
	
	@Override
	public void setRepeat(boolean flag) {
		// This stores the flag as the wrap mode: true gives GL_REPEAT on the next upload.
		this.repeat = flag;
	}

	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * Tells that this is a mipmapped texture, adding an extra mipmap level.
	 * The extra mip level is for carrying smaller files when deployed to small screen devices.
	 * An extra mipmap level will be added, and you must have files ending in _mip_0 also,
	 * to show on smaller screens. The texture will skip one level. So a texture that uses
	 * up to _mip_3 will use _mip_2 and _mip_1 normally, but on smaller screens it will use
	 * _mip_1, _mip_2 and _mip_3.
	 * 
	 * RESOURCE ID AND FILE NAME SHOULD END WITH _mip_0, _mip_1 etc.
	 * @param flag
	 */
	public void setExtraMip(boolean flag) {
		extraMip = flag;
	}
	
	@Override
	public int upload() {
		
		// Upload runs once per context version; later calls return the cached id.
		if(contextId != FrameCounter.getFrame()) {
			// Make sure we have enough graphics memory available
			BitmapMemory.releaseMemory(500 * 1024);

            // Color texture
            if(configuredMipCount > 0) {
                // mipmapped and mipCount are shared by both uploads, so they are set before each
                // createTexture call.
                mipmapped = true;
                mipCount = configuredMipCount;
            } else {
                mipmapped = false;
            }

            textureId = createTexture(name);

            // Alpha texture
            if(hasAlpha) {
                if(alphaMipCount > 0) {
                    mipmapped = true;
                    mipCount = alphaMipCount;
                } else {
                    mipmapped = false;
                }

                alphaTextureId = createTexture(alphaName);
            }

            // Update context

			contextId = FrameCounter.getFrame();
			return textureId;
		}
		else {
			return textureId;
		}
	}

	@Override
	public void deactivate() {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        if(hasAlpha) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }

		// Unit 0 is left active so later binds go to it.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		return;
	}

    public int getTextureId() {
        return textureId;
    }

    public int getAlphaTextureId() {
        return alphaTextureId;
    }

    public int getConfiguredMipCount() {
        return configuredMipCount;
    }

    public boolean hasAlpha() { return hasAlpha; }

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
			if(textureId != 0 && contextId == FrameCounter.getFrame()) {
				FrameTimer.deleteTexture(textureId);
			}
			
			
			if(alphaTextureId != 0 && contextId == FrameCounter.getFrame()) {
				FrameTimer.deleteTexture(alphaTextureId);
			}
		} catch(Throwable t) {
			Log.e("Material", "finalize(): " + t.getMessage());
		}
	}
}
