package tordania.worldmap;

import tordania.math.Vector3;

public class MapStats {
	
	/** degrees to radians, in float precision */
	private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
	
	/**
	 * Parameters not listed fall back to 10. For example, 7 gives 20 and 1 gives 10.
	 */
	public static float getSize(int level) {
		float size = 10;

		switch(level) {
		case 7: size = 20; break;
		case 9: size = 15;break;
		}

		
		return size;
	}

	/**
	 * Parameters not listed fall back to 40. For example, 99 gives 200.
	 */
	public static float getExtent(int level) {
		float extent = 40;
		switch(level) {
		case 1: extent = 5; break;
		case 7: extent = 48; break;
		case 9: extent = 80; break;
		case 15: extent = 59; break;
		case 99: extent = 200;break;
		}
		return extent;
	}



	/**
	 * Every branch returns white (1,1,1), and each call returns a new Vector3.
	 */
	public static Vector3 getColor(int level) {

		Vector3 color;

		switch(level) {
		case 9: color = new Vector3(1,1,1); break;
		case 15: color = new Vector3(1,1,1);break;
		case 7: color = new Vector3(1,1,1); break;
		default: color = new Vector3(1,1,1); break;
		}

		return color;
	}

	/**
	 * Writes into v in place; both angles are in degrees. Case 1 keeps height fixed at half of
	 * size and turns only around the vertical axis. All other cases place v on a sphere of radius
	 * size: azimuth 90 and polar 90 give (size, 0, 0). The distance argument is not read.
	 */
	public static void setOrientation(int level, Vector3 v, float size, double azimuth, double polar, float distance) {

		switch(level) {
		case 1:
			v.y = 0.5f * size; 
			v.x =  (float)Math.sin(azimuth * DEG_TO_RAD) * size;
			v.z =  (float)Math.cos(azimuth * DEG_TO_RAD) * size;
			break;
			
		case 7:
			v.y = (float)Math.cos(polar * DEG_TO_RAD) * size; 
			v.x =  (float)Math.sin(azimuth * DEG_TO_RAD) * (float)Math.sin(polar * DEG_TO_RAD) * size;
			v.z =  (float)Math.cos(azimuth * DEG_TO_RAD) * (float)Math.sin(polar * DEG_TO_RAD) * size;
			
			break;
		case 9:
		case 15:	
			v.y = (float)Math.cos(polar * DEG_TO_RAD) * size; 
			v.x =  (float)Math.sin(azimuth * DEG_TO_RAD) * (float)Math.sin(polar * DEG_TO_RAD) * size;
			v.z =  (float)Math.cos(azimuth * DEG_TO_RAD) * (float)Math.sin(polar * DEG_TO_RAD) * size;
			break;
		
		default:
			v.y = (float)Math.cos(polar * DEG_TO_RAD) * size; 
			v.x =  (float)Math.sin(azimuth * DEG_TO_RAD) * (float)Math.sin(polar * DEG_TO_RAD) * size;
			v.z =  (float)Math.cos(azimuth * DEG_TO_RAD) * (float)Math.sin(polar * DEG_TO_RAD) * size;
			break;
		
		}

	}

}
