/*
 * Carries a byte array in the stream as an int length followed by that many bytes, with a length
 * of 0 meaning no data.
 */
package app.serial;

import app.io.StreamReader;
import app.io.StreamWriter;

/** Byte array */
public class ByteBlob implements Streamable {
    public byte[] data;
    
    public ByteBlob() {
    	data = null;
    }

    public ByteBlob(byte[] init) {
    	data = init;
    }

    public void read(StreamReader in) {
		final int length = in.readInt();
		if (length > 0) {
			data = in.readBytes(length);
		} else {
			data = null;
		}
    }

    public void write(StreamWriter out) {
		// Null and empty arrays both go out as length 0, so an empty array reads back as null.
		if (data == null || data.length<=0) {
			out.writeInt(0);
		} else {
			out.writeInt(data.length);
			out.writeBytes(data);
		}
    }

    public String toString() {
    	String out = "CLASS{15}( ";
    	for(int i=0 ; data != null && i<data.length ; i++) {
    		out += data[i];
    	}
    	return out + ")";
    }
}
