/*
 * Reports external allocations to the Dalvik VMRuntime through reflection. The constructor looks
 * up the runtime and its tracking methods, and allocate and free invoke them and report success.
 * Both return false whenever the lookup failed or the call throws.
 */
package tordania.material;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MemoryAllocator {
	private Object runtime = null;
	private Method trackAllocation = null, trackFree = null, getAllocatedBytes = null;
	
	/**
	 * Any reflection failure leaves all handles null, which allocate and free treat as
	 * unavailable.
	 */
	public MemoryAllocator() {
		boolean available = true;
		
		try {
			Class<?> vmRuntimeClass = Class.forName("dalvik.system.VMRuntime");
			runtime = vmRuntimeClass.getMethod("getRuntime").invoke(null);
			trackAllocation = vmRuntimeClass.getMethod("trackExternalAllocation", long.class);
			trackFree = vmRuntimeClass.getMethod("trackExternalFree", long.class);
			getAllocatedBytes = vmRuntimeClass.getMethod("getExternalBytesAllocated");
		} catch (ClassNotFoundException e) {
			available = false; e.printStackTrace();
		} catch (SecurityException e) {
			available = false; e.printStackTrace();
		} catch (NoSuchMethodException e) {
			available = false; e.printStackTrace();
		} catch (IllegalArgumentException e) {
			available = false; e.printStackTrace();
		} catch (IllegalAccessException e) {
			available = false; e.printStackTrace();
		} catch (InvocationTargetException e) {
			available = false; e.printStackTrace();
		}
		
		if (!available) {
			Log.i("MemoryAllocator", "VMRuntime hack does not work!");
			runtime = null;
			trackAllocation = trackFree = getAllocatedBytes = null;
		}
	}
	
	public boolean allocate(long bytes) {
		boolean success = false;
		if (runtime==null) {
			Log.i("MemoryAllocator", "Can not allocate memory with null runtime.");
		} else {
			try {
				Object returnValue = trackAllocation.invoke(runtime, bytes);
				// A Boolean result is passed on; any other result, including the null from a void
				// method, counts as success.
				success = (returnValue instanceof Boolean) ? ((Boolean)returnValue).booleanValue() : true;
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
		return success;
	}
	
	/**
	 * Same as allocate, but reports the released bytes through trackExternalFree.
	 */
	public boolean free(long bytes) {
		boolean success = false;
		if (runtime==null) {
			Log.i("MemoryAllocator", "Can not free memory with null runtime.");
		} else {
			try {
				Object returnValue = trackFree.invoke(runtime, bytes);
				success = (returnValue instanceof Boolean) ? ((Boolean)returnValue).booleanValue() : true;
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
		return success;
	}
}
