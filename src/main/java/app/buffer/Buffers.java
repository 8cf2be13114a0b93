package app.buffer;

/** Buffer sizes */
public final class Buffers {

	private Buffers() {
	}

	/** Bytes buffered when reading a file */
	public static int defaultSize() {
		// 8 KiB per read.
		return 8192;
	}
}
