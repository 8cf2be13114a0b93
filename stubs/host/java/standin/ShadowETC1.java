package standin;

import android.opengl.ETC1;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native PKM header helpers of android.opengl.ETC1 under Robolectric, so that
 * ETC1Util can read a texture file: the 16-byte header is "PKM 10", a format word, then the
 * padded width and height and the original width and height, each big-endian 16-bit. The image
 * itself is not decoded (there is no GPU to show it); the width of each image handed to decode
 * is kept, one a texture level read, for tests to read. Registered in robolectric.properties.
 */
@Implements(ETC1.class)
public class ShadowETC1 {

	/** Widths of the images decoded for upload, in order. */
	public static final ArrayList<Integer> decodedWidths = new ArrayList<Integer>();

	@Implementation
	protected static boolean isValid(Buffer header) {
		ByteBuffer b = (ByteBuffer) header;
		int p = b.position();
		return b.remaining() >= 16 && b.get(p) == 'P' && b.get(p + 1) == 'K' && b.get(p + 2) == 'M' && b.get(p + 3) == ' '
				&& b.get(p + 4) == '1' && b.get(p + 5) == '0' && getWidth(header) <= field(header, 8)
				&& getHeight(header) <= field(header, 10);
	}

	@Implementation
	protected static int getWidth(Buffer header) {
		return field(header, 12);
	}

	@Implementation
	protected static int getHeight(Buffer header) {
		return field(header, 14);
	}

	@Implementation
	protected static int getEncodedDataSize(int width, int height) {
		return ((width + 3) / 4) * ((height + 3) / 4) * 8;
	}

	@Implementation
	protected static void decodeImage(Buffer in, Buffer out, int width, int height, int pixelSize, int stride) {
		// Unlike ETC1, which decodes into out, this stub writes nothing to out.
		decodedWidths.add(width);
	}

	private static int field(Buffer header, int offset) {
		ByteBuffer b = (ByteBuffer) header;
		int p = b.position() + offset;
		return ((b.get(p) & 0xff) << 8) | (b.get(p + 1) & 0xff);
	}
}
