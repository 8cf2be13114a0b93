/*
 * Creates and recycles bitmaps through static counters that split byte sizes into tracked and
 * untracked totals, and keeps every live bitmap in a set. Tracked bitmaps are also reported to a
 * MemoryAllocator: creation calls free with twice the size, and recycle calls allocate with the
 * size.
 */
package tordania.material;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class BitmapMemory {
	private static long untrackedBytes = 0;
	private static long trackedBytes = 0;
	private static MemoryAllocator allocator = new MemoryAllocator();
	private static Set<Bitmap> bitmaps = new HashSet<Bitmap>();
	private static Set<Bitmap> trackedBitmaps = new HashSet<Bitmap>();

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return createBitmap(width, height, config, true);
    }

    /**
     * Size is row bytes times height; for example, a 256x256 ARGB_8888 bitmap takes 1024 * 256 =
     * 262144 bytes. When dontTrack is true the bitmap goes into the tracked total and set; the
     * three-argument overload passes true.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config, boolean dontTrack) {
    	Bitmap output = Bitmap.createBitmap(width, height, config);
    	long occupies = output.getRowBytes() * output.getHeight();
    	
    	if (dontTrack) {
    		trackedBytes += occupies;
    		allocator.free(occupies * 2);
    		trackedBitmaps.add(output);
    	} else {
    		untrackedBytes += occupies;
    	}
    	
    	if (output != null) {
    		bitmaps.add(output);
    	}
    	
        return output;
    }
    
    public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        return decodeStream(is, outPadding, opts, true);
    }

    public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts, boolean dontTrack) {
    	Bitmap output = android.graphics.BitmapFactory.decodeStream(is, outPadding, opts);
    	// decoding fails with null on unreadable data
    	if (output == null) {
    		return null;
    	}
    	long occupies = output.getRowBytes() * output.getHeight();
    	
    	if (dontTrack) {
    		trackedBytes += occupies;
    		allocator.free(occupies * 2);
    		trackedBitmaps.add(output);
    	} else {
    		untrackedBytes += occupies;
    	}
    	
    	if (output != null) {
    		bitmaps.add(output);
    	}
    	
        return output;
    }
    
    /**
     * Passes straight to the allocator without touching the counters.
     */
    public static void releaseMemory(long bytes) {
    	allocator.free(bytes);
    }
    
    /**
     * Size is read before recycle; the bitmap is credited back to the allocator only if it was
     * recorded as tracked.
     */
    public static void recycle(Bitmap bitmap) {
    	long occupies = bitmap.getRowBytes() * bitmap.getHeight();
    	bitmap.recycle();
    	if (trackedBitmaps.contains(bitmap)) {
    		allocator.allocate(occupies);
    		trackedBitmaps.remove(bitmap);
    		trackedBytes -= occupies;
    	} else {
    		untrackedBytes -= occupies;
    	}
    	
    	bitmaps.remove(bitmap);
    }
}
