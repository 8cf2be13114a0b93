package media.image;

import Platform.Files;
import Platform.graphics.Image;

import android.util.Log;

import app.graphics.Drawable;
import app.graphics.NamedImage;
import app.monitor.GameEngine;

import media.control.Gate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads images by name and keeps them. "!"-names are files bundled with the app ("!chat/input.png"
 * is the asset chat/input.png) and are decoded at once; other names are fetched from the game
 * server by a loading thread, in the order asked, and handed over while {@link Gate} is open.
 */
public class ImageLoader implements Runnable {
	public static final ImageLoader instance = new ImageLoader();
	/**
	 * The same object as instance.
	 */
	public static final ImageLoader cache = instance;
	/** Names waiting to be fetched */
	public static final Vector<String> queue = new Vector<String>();

	private final Hashtable<String, Image> images = new Hashtable<String, Image>();
	private Thread worker;

	/**
	 * The image of that name, loading it if it is new.
	 * @param ifLoaded true: null while it is not loaded yet; false: the image at once, filled in when its data arrives
	 */
	public Image load(String name, boolean ifLoaded) {
		Image image;
		// One lock guards the map, the queue check and the worker: run() ends only when it sees an
		// empty queue under this lock, so a name queued here is either taken by the running thread
		// or starts a new one.
		synchronized (images) {
			image = images.get(name);
			if (image == null) {
				image = new Image();
				image.name = name;
				// Put before loading, so each name is loaded once and every caller gets the same
				// Image.
				images.put(name, image);
				if (name.startsWith("!")) {
					// Read on the calling thread; a missing asset is logged and gets null data.
					image.setData(readAsset(name));
				} else {
					queue.add(name);
					if (worker == null) {
						worker = new Thread(this, "ImageLoader");
						worker.setDaemon(true);
						worker.start();
					}
				}
			}
		}
		return ifLoaded && !image.isLoaded() ? null : image;
	}

	private static byte[] readAsset(String name) {
		try (InputStream in = Files.open("/" + name.substring(1))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			log("no asset " + name);
			return null;
		}
	}

	/** The loading thread: fetches the queued names one by one */
	public void run() {
		while (true) {
			String name;
			synchronized (images) {
				if (queue.isEmpty()) {
					worker = null;
					return;
				}
				// The name stays in the queue while it is fetched, so it counts as pending until
				// it is handed over.
				name = queue.firstElement();
			}
			// Without a current engine, the image gets null data.
			byte[] data = GameEngine.current != null ? GameEngine.current.requestFile(name) : null;
			try {
				// Polls every 5 ms while the gate is closed; an interrupt ends the thread.
				while (!Gate.open) {
					Thread.sleep(5);
				}
			} catch (InterruptedException e) {
				return;
			}
			// The Image was put in the map before its name was queued, so it is found here.
			images.get(name).setData(data);
			queue.remove(name);
		}
	}

	/** Whether the image of that name is ready; one not asked for yet is asked for now */
	public static boolean isLoaded(String name) {
		return name != null && instance.load(name, true) != null;
	}

	/** A drawable is loaded when the image it names is; one that names none has nothing to load */
	public static boolean isLoaded(Drawable drawable) {
		return !(drawable instanceof NamedImage) || isLoaded(((NamedImage) drawable).path);
	}

	public static void log(String tag) {
		Log.d("ImageLoader", tag + ": " + instance.getImageCount() + " images, " + instance.getPendingCount() + " pending, "
				+ instance.getLoadedMemory() + " bytes decoded");
	}

	/** Bytes of the encoded image files kept */
	public long getCachedMemory() {
		long total = 0;
		synchronized (images) {
			for (Image image : images.values()) {
				total += image.getDataSize();
			}
		}
		return total;
	}

	/** Bytes of decoded pixels */
	public long getLoadedMemory() {
		long total = 0;
		synchronized (images) {
			for (Image image : images.values()) {
				total += image.getPixelSize();
			}
		}
		return total;
	}

	/** All the loader holds: decoded pixels and encoded files */
	public long getReservedMemory() {
		return getLoadedMemory() + getCachedMemory();
	}

	public int getImageCount() {
		return images.size();
	}

	public int getPendingCount() {
		return queue.size();
	}
}
