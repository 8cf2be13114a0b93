package Platform.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.Streamable;

/**
 * A picture: its encoded bytes (PNG or JPEG), the bitmap decoded from them and, once a
 * {@link Canvas} has drawn it, the GL texture holding it. Streamed as an int length and the
 * encoded bytes.
 */
public class Image implements Streamable {
	/** The name it was loaded under (null for images made on the fly) */
	public String name;
	private byte[] data;
	/**
	 * volatile, so a bitmap set on one thread is seen by the thread that draws it.
	 */
	private volatile Bitmap bitmap;
	private int width, height;

	/** GL texture id (0 = not uploaded), the Canvas context it belongs to and the frame it was last used */
	int texture, generation, lastUsed;

	public Image() {
	}

	public Image(String name, byte[] data) {
		this.name = name;
		setData(data);
	}

	/** An image drawn in memory (text) */
	public Image(Bitmap bitmap) {
		setBitmap(bitmap);
	}

	/** Takes the encoded bytes and decodes them; bytes that are no picture leave it unloaded */
	public void setData(byte[] bytes) {
		data = bytes;
		// Null or empty bytes leave the image unloaded, as do bytes decodeByteArray cannot read.
		setBitmap(bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
	}

	void setBitmap(Bitmap decoded) {
		// A null bitmap keeps the old width and height; getPixelSize still reports 0.
		if (decoded != null) {
			width = decoded.getWidth();
			height = decoded.getHeight();
		}
		bitmap = decoded;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isLoaded() {
		return bitmap != null;
	}

	/** Size of the encoded bytes */
	public int getDataSize() {
		return data == null ? 0 : data.length;
	}

	/** Size of the decoded pixels */
	public int getPixelSize() {
		// Four bytes per ARGB pixel: 100x50 is 20000.
		return bitmap == null ? 0 : width * height * 4;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void read(StreamReader in) {
		int length = in.readInt();
		// A length of 0 or less reads no bytes. Since write gives 0 for null or empty data, both
		// read back as null.
		setData(length > 0 ? in.readBytes(length) : null);
	}

	public void write(StreamWriter out) {
		if (data == null) {
			out.writeInt(0);
		} else {
			out.writeInt(data.length);
			out.writeBytes(data);
		}
	}

	public String toString() {
		return "Image(" + name + " " + width + "x" + height + ")";
	}
}
