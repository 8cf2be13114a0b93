/*
 * Holds a shared table of 49 fixed points on a horizontal plane. The constructor scales
 * whole-number x/z offsets by spacing and places every point at height dY. The static getter then
 * hands the points out by index. Because the array is static, a constructor call must come before
 * any getPosition call, and each new instance replaces the table every caller sees.
 */
package tordania.worldmap;

import tordania.transform.Color4;

public class TilePositions {
	
	/**
	 * Shared by all instances and null until the first constructor call; getPosition reads it
	 * directly, so calling it earlier throws NullPointerException.
	 */
	private static Color4[] positions; 
	
	public   TilePositions(float spacing, float dY) {
		// Filled in seven runs of seven. Each entry takes x and z as an offset times spacing, y as
		// dY and the fourth component as 0; with spacing 2 and dY 1, entry 0 becomes (-8, 1, 8,
		// 0).
		positions = new Color4[49];
		
		positions[0]  = new Color4(-4f * spacing, dY, 4f * spacing, 0);
		positions[1]  = new Color4(-5f * spacing, dY, 3f * spacing, 0);
		positions[2]  = new Color4(-5f * spacing, dY, 1f * spacing, 0);
		positions[3]  = new Color4( 4f * spacing, dY, 0f * spacing, 0);
		positions[4]  = new Color4(-5f * spacing, dY,-2f * spacing, 0);
		positions[5]  = new Color4(-3f * spacing, dY,-2f * spacing, 0);
		positions[6]  = new Color4(-4f * spacing, dY,-4f * spacing, 0);
		
		positions[7]  = new Color4(-3f * spacing, dY,  5f * spacing, 0);
		positions[8]  = new Color4(-4f * spacing, dY,  3f * spacing, 0);
		positions[9]  = new Color4(-3f * spacing, dY,  1f * spacing, 0);
		positions[10] = new Color4( 3f * spacing, dY,  0f * spacing, 0);
		positions[11] = new Color4(-4f * spacing, dY, -1f * spacing, 0);
		positions[12] = new Color4(-2f * spacing, dY, -3f * spacing, 0);
		positions[13] = new Color4(-3f * spacing, dY, -4f * spacing, 0);
		
		positions[14] = new Color4( -1f * spacing, dY,  5f * spacing, 0);
		positions[15] = new Color4(-1f * spacing, dY,  3f * spacing, 0);
		positions[16] = new Color4(-1f * spacing, dY,  2f * spacing, 0);
		positions[17] = new Color4( 2f * spacing, dY,  0f * spacing, 0);
		positions[18] = new Color4(-2f * spacing, dY, -1f * spacing, 0);
		positions[19] = new Color4(-2f * spacing, dY, -2f * spacing, 0);
		positions[20] = new Color4(-1f * spacing, dY, -4f * spacing, 0);
		
		positions[21] = new Color4(  0f * spacing, dY,  4f * spacing, 0);
		positions[22] = new Color4( 0f * spacing, dY,  3f * spacing, 0);
		positions[23] = new Color4( 0f * spacing, dY,  2f * spacing, 0);
		// Entry 24 alone ignores spacing: it sits at x and z of 0 and three units above dY.
		positions[24] = new Color4(0f, dY  + 3f , 0f, 0);
		positions[25] = new Color4(-1f * spacing, dY, -2f * spacing, 0);
		positions[26] = new Color4( 1f * spacing, dY, -4f * spacing, 0);
		positions[27] = new Color4( 1f * spacing, dY, -5f * spacing, 0);
		
		positions[28] = new Color4( 2f * spacing, dY,  5f * spacing, 0);
		positions[29] = new Color4(1f * spacing, dY,  3f * spacing, 0);
		positions[30] = new Color4(1f * spacing, dY,  2f * spacing, 0);
		positions[31] = new Color4( 2f * spacing, dY,  1f * spacing, 0);
		positions[32] = new Color4( 2f * spacing, dY, -1f * spacing, 0);
		positions[33] = new Color4( 1f * spacing, dY, -3f * spacing, 0);
		positions[34] = new Color4( 2f * spacing, dY, -4f * spacing, 0);
		
		positions[35] = new Color4( 3f * spacing, dY,  4f * spacing, 0);
		positions[36] = new Color4(2f * spacing, dY,  3f * spacing, 0);
		positions[37] = new Color4(4f * spacing, dY,  2f * spacing, 0);
		positions[38] = new Color4( 3f * spacing, dY,  1f * spacing, 0);
		positions[39] = new Color4( 3f * spacing, dY, -2f * spacing, 0);
		positions[40] = new Color4( 3f * spacing, dY, -3f * spacing, 0);
		positions[41] = new Color4( 3f * spacing, dY, -5f * spacing, 0);
		
		positions[42] = new Color4( 4f * spacing, dY,  4f * spacing, 0);
		positions[43] = new Color4(4f * spacing, dY,  3f * spacing, 0);
		positions[44] = new Color4(5f * spacing, dY,  2f * spacing, 0);
		positions[45] = new Color4( 4f * spacing, dY, -1f * spacing, 0);
		positions[46] = new Color4( 4f * spacing, dY, -2f * spacing, 0);
		positions[47] = new Color4( 5f * spacing, dY, -3f * spacing, 0);
		positions[48] = new Color4(4f * spacing, dY, -4f * spacing, 0);
		
		
	}
	
	/**
	 * Hands back the stored object without copying, so any change a caller makes to it is seen by
	 * later calls; an index outside 0 to 48 throws ArrayIndexOutOfBoundsException.
	 */
	public static Color4 getPosition(int index) {
		return positions[index];
	}
	
	
}
