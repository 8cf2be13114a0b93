package tordania.texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;
import android.util.SparseArray;

import tordania.buffer.Attachable;
import tordania.core.FrameCounter;
import tordania.core.FrameTimer;
import tordania.core.Engine;
import tordania.material.BitmapMemory;
import tordania.material.Material;
import tordania.material.MaterialManager;
import tordania.material.TextureType;

import java.util.ArrayList;

/**
 * This is a bitmap-based texture-atlas...all regions share same image.
 * 
 */


public class GroupTexture implements Material {

	/**
	 * Type is fixed per class and reported through getType().
	 */
	private TextureType type = TextureType.GroupTexture;
	private int textureId;
	private int contextId;
	private Bitmap.Config config;
	public String name;
	private boolean repeat;
	private boolean downsample;
	private boolean mipmapped;
	
	/**
	 * Set to false on every release, so each upload lays out and redraws all regions.
	 */
	private boolean packed;
	int atlasWidth;
	int atlasHeight;
	/**
	 * Packing cursor: regions fill rows left to right, and the row grows to its tallest region.
	 */
	int cursorX;
	int cursorY;
	int rowHeight;
	
	private SparseArray<TextureRegion> regions;
	private ArrayList<Attachable> regionSources;
	
	/**
	 * Static, so all atlases share one bitmap and canvas. createAtlasBitmap reuses an existing one
	 * whatever its size.
	 */
	private static Canvas atlasCanvas;
	private static Bitmap atlasBitmap;
	private static Paint paint = new Paint();

	static {
		// Anti-aliasing is turned off so region pixels are copied without blending at the edges.
		paint.setAntiAlias(false);
	}
	
	/**
	 * Constructor for a new texture atlas
	 */
	public GroupTexture() {
		
		this.textureId = 0;
		this.contextId = -1;
		this.config = Bitmap.Config.ARGB_4444;

		this.repeat = false;
		this.downsample = true;
		this.mipmapped = true;

		this.name = "";

		this.packed = false;
		this.atlasWidth = 2048;
		this.atlasHeight = 1024;
		this.cursorX = 0;
		this.cursorY = 0;
		this.rowHeight = 0;
		
		this.regions = new SparseArray<TextureRegion>();
		this.regionSources = new ArrayList<Attachable>();
		
		// downsample is always true here: with sampleSize 2, a 2048x1024 atlas becomes 1024x512.
		if(downsample) {
			this.atlasWidth /= MaterialManager.sampleSize;
			this.atlasHeight /= MaterialManager.sampleSize;
		}
	}
	
	/**
	 * Constructor for a new texture atlas
	 */
	public GroupTexture(int atlasWidth, int atlasHeight) {
		this(atlasWidth, atlasHeight, Bitmap.Config.ARGB_4444);
	}
	
	/**
	 * Constructor for a new texture atlas
	 */
	public GroupTexture(int atlasWidth, int atlasHeight, Bitmap.Config config) {
		this.textureId = 0;
		this.contextId = -1;
		this.config = config;

		this.repeat = false;
		this.downsample = true;
		this.mipmapped = true;

		this.name = "";

		this.packed = false;
		// The given size is divided by sampleSize to match the downsampled source bitmaps.
		if(downsample) {
			this.atlasWidth = atlasWidth / MaterialManager.sampleSize;
			this.atlasHeight = atlasHeight / MaterialManager.sampleSize;
		} else {
			this.atlasWidth = atlasWidth;
			this.atlasHeight = atlasHeight;
		}

		this.cursorX = 0;
		this.cursorY = 0;
		this.rowHeight = 0;
		
		this.regions = new SparseArray<TextureRegion>();
		this.regionSources = new ArrayList<Attachable>();
	}
	
	/**
	 * Redraws every registered region at its stored x,y. Regions are keyed by the version of their
	 * source material, so sources must resolve to the same keys as in addRegion.
	 */
	private void layoutRegions() {

		// Create atlas bitmap and canvas
		createAtlasBitmap();
		
		BitmapTexture tex;
		TextureRegion reg;
		
		int materialId;
		
		// Lay out all the regions
		for(int i=0; i<regionSources.size(); i++) {
			
			// Find atlas coordinates for this region
			materialId = regionSources.get(i).getBounds().getTextureId();
			tex = (BitmapTexture) Engine.getMaterialManager().getMaterial(materialId);
			tex.loadBitmap();
			
			reg = regions.get(regionSources.get(i).getBounds().getTextureId());
			atlasCanvas.drawBitmap(tex.getBitmap(), reg.x, reg.y, paint);

			// Recycle the temporary bitmap
			tex.recycleBitmap();
		}
	}
	
	@Override
	public void activate() {

		// Make sure the material is created on the current graphics context, version = framenumber
		if(contextId != FrameCounter.getFrame())
			upload();

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
	}

	/**
	 * Add the bitmap used in a particular attachable to the atlas and adjust
	 * the texture coordinates so they match the atlas.
	 * @param attachable
	 */
	public void addRegion(Attachable attachable) {
		
		// Make sure we don't do this more than once for same material
		int materialId = attachable.getBounds().getTextureId();
		// The cast requires the attachable's material to be a BitmapTexture.
		BitmapTexture bmp = (BitmapTexture) Engine.getMaterialManager().getMaterial(materialId);
		if(regions.indexOfKey(materialId) < 0 || materialId == -1) {
			bmp.loadBitmap();
			
			// Get size of texture
			int regionHeight = bmp.getBitmap().getHeight();
			int regionWidth = bmp.getBitmap().getWidth();
			
			// Check limits
			if(regionWidth > atlasWidth) {
				regionWidth = atlasWidth;
			}
			
			if(regionHeight > atlasHeight) {
				regionHeight = atlasHeight;
			}
			
			// Do we need to wrap?
			if(regionWidth > (atlasWidth - cursorX)) {
				cursorX = 0;
				cursorY += rowHeight;
				rowHeight = 0;
			}
			
			// Finally, do we have space in the atlas?
			if(regionWidth <= (atlasWidth - cursorX) && regionHeight <= (atlasHeight - cursorY)) {
			
				// We have space
				TextureRegion region = new TextureRegion();
				
				// Region coordinates
				region.u = (float) cursorX / (float) atlasWidth;
				region.v = (float) cursorY / (float) atlasHeight;
				region.uSize = (float) regionWidth / (float) atlasWidth;
				region.vSize = (float) regionHeight / (float) atlasHeight;
				region.x = cursorX;
				region.y = cursorY;
				region.rowHeight = rowHeight;
				
				// Store region and its attachable
				regions.put(materialId, region);
				regionSources.add(attachable);
				
				// Advance cursor
				cursorX += regionWidth;
				if(regionHeight > rowHeight)
					rowHeight = regionHeight;
				
				// Rewrite UV coordinates for the region
				float[] buf = attachable.getRenderData().uvs.data;
								
				for(int i=0; i < buf.length; i++) {
					buf[i] = region.u + buf[i] * region.uSize;
					buf[i+1] = region.v + buf[i+1] * region.vSize;
					i++;
				}
				// The mesh's buffers were built from the old coordinates: build them again.
				attachable.getRenderData().build();
				
			}
			
			// Recycle the temporary bitmap
			bmp.recycleBitmap();
		}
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
		
		// Upload runs once per context version; later calls return the cached id.
		if(contextId == FrameCounter.getFrame()) {
			return textureId;
		}
		else {
			if(packed == false)
				layoutRegions();
			
			// Create new texture handles
			int[] textureHandle = new int[1];
			GLES20.glGenTextures(1, textureHandle, 0);
			if(textureHandle[0] != 0) {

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

				// Upload atlas bitmap to OpenGL texture
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, atlasBitmap, 0);
				
				if(mipmapped)
					GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
				
			}
			else {
				Log.v("BitmapTexture", "textureHandle is 0!");
			}

			// Flag current context
			contextId = FrameCounter.getFrame();
			// The atlas bitmap is freed after upload and rebuilt from its sources on the next
			// context change.
			releaseAtlasBitmap();			

			textureId = textureHandle[0];
			return textureHandle[0];
		}
	}

	@Override
	public void deactivate() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		return;
	}

	/* Do the lazy-alloc stuff create and release atlas bitmap and canvas */
	public void createAtlasBitmap() {
		// Allocated only when none exists; a bitmap left by another atlas is reused.
		if(atlasBitmap == null) {
			atlasBitmap = BitmapMemory.createBitmap(atlasWidth, atlasHeight, config);
			atlasCanvas = new Canvas(atlasBitmap);
		}
	}
	
	public void releaseAtlasBitmap() {
		// Release atlas and canvas, not used anymore
		packed = false;
		BitmapMemory.recycle(atlasBitmap);
		atlasBitmap = null;
		atlasCanvas = null;	
		System.gc();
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

	@Override
	public TextureType getType() {
		return type;
	}
}
