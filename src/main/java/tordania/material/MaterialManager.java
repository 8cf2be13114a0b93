/*
 * Registry that maps int ids to materials and to MaterialInfo records from which a material of the
 * right type can be rebuilt. Both maps, the id counter and the bound id are static, so all
 * instances share them. load uploads a registered material or rebuilds one from its info. activate
 * and deactivate keep at most one material bound, tracked by currentId.
 */
package tordania.material;

import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import tordania.texture.BitmapTexture;
import tordania.texture.EtcTexture;
import tordania.texture.MaskedTexture;

public class MaterialManager {
	// TODO: melhorar sistema de controle de ids de materiais
	public static int sampleSize = 1;
	/**
	 * Id of the bound material; 0 means none.
	 */
	public static int currentId = 0;
	
	private static int idCounter = 0;
	
	/**
	 * True below API level 9.
	 */
	public final boolean legacyApi;
	/** ETC textures of the model cache load one mip level more (setExtraMip). */
	public boolean extraMips;
	
	private static final SparseArray<Material> materials = new SparseArray<Material>();
	private static final SparseArray<MaterialInfo> materialInfos = new SparseArray<MaterialInfo>();
	
	public MaterialManager() {
		if (Build.VERSION.SDK_INT<9) {
			legacyApi = true;
		} else {
			legacyApi = false;
		}
		
		Log.v("MaterialManager", "Current API level: "+Build.VERSION.SDK_INT);
	}
	
	/**
	 * Ids start at 1 because the counter is incremented first. If the id is already taken, nothing
	 * is stored but the id is still returned. Compressed textures keep their mip count and alpha
	 * flag; masked textures keep their mask mip count.
	 */
	public synchronized int register(Material material) {
		idCounter ++;
		
		MaterialInfo info;
		String name = new String(material.getName());
		TextureType type = material.getType();
		
		if (materialInfos.indexOfKey(idCounter)>=0 || materials.indexOfKey(idCounter)>=0) {
			
		} else {
			switch (type) {
				case CompressedTexture:
					EtcTexture etc = (EtcTexture)material;
					info = new MaterialInfo(name, type, etc.getConfiguredMipCount(), etc.hasAlpha());
					break;
				case MaskedTexture:
					MaskedTexture texture = (MaskedTexture)material;
					info = new MaterialInfo(name, type, texture.getMaskMipCount(), false);
					break;
				default:
					info = new MaterialInfo(name, type);
			}
			
			materialInfos.put(idCounter, info);
			materials.put(idCounter, material);
		}
		
		return idCounter;
	}
	
	public synchronized int register(String name) {
		return register(new BitmapTexture(name));
	}
	
	public Material getMaterial(int mat) {
		return materials.get(mat);
	}
	
	public void deactivateCurrent() {
		if (currentId!=0) {
			if (materials.indexOfKey(currentId)>=0) {
				materials.get(currentId).deactivate();
			}
			currentId = 0;
		}
	}
	
	/**
	 * An id of -1 is skipped. A missing material is only rebuilt from its info here, and is
	 * uploaded on a later call; any exception is printed and swallowed.
	 */
	public synchronized void load(int mat) {
		if (mat!=-1) {
			try {
				if (materials.get(mat)!=null) {
					materials.get(mat).upload();
				} else {
					MaterialInfo info = materialInfos.get(mat);
					
					switch (info.type) {
						case BitmapTexture:
							materials.put(mat, new BitmapTexture(info.name));
							break;
						case CompressedTexture:
							EtcTexture etc = new EtcTexture(info.name, info.hasAlpha, info.mipCount);
							materials.put(mat, etc);
							break;
						case MaskedTexture:
							// Mask names are the base name with black and white appended, and the
							// stored mip count is used for both.
							materials.put(mat, new MaskedTexture(info.name, info.name+"black", info.name+"white", 0, info.mipCount, info.mipCount));
							break;
						case BumpmapTexture:
							etc = new EtcTexture(info.name, false, 1);
							materials.put(mat, etc);
							break;
						case GroupTexture:
							// TODO implementar suporte a GroupTexture
							materials.put(mat, new BitmapTexture("water8"));
							break;
						default:
							materials.put(mat, new BitmapTexture(info.name));
							break;
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing for -1 or for the id already bound; otherwise the previous material is
	 * deactivated first.
	 */
	public synchronized void activate(int mat) {
		if (mat!=-1 && mat!=currentId) {
			deactivate(currentId);
			currentId = mat;
			materials.get(mat).activate();
		}
	}
	
	/**
	 * Acts only when something is bound, and clears currentId whichever id is passed.
	 */
	public void deactivate(int mat) {
		if (currentId!=0) {
			currentId = 0;
			if (materials.indexOfKey(mat)>=0) {
				materials.get(mat).deactivate();
			}
		}
	}
}
