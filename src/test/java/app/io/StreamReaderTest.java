/*
 * Checks the StreamWriter and StreamReader string format: null, empty and non-ASCII strings are
 * read back as they were written, and reading past the end throws an IOException.
 */
package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.env.Environment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.Test;

public class StreamReaderTest {

	@Test
	public void stringsKeepNullApartFromEmptyAndTheEndIsAnIOException() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		StreamWriter out = new StreamWriter(body, Environment.current());
		out.writeString(null);
		out.writeString("");
		out.writeString("\u00e9\u4e2d");
		StreamReader in = new StreamReader(new ByteArrayInputStream(body.toByteArray()), Environment.current());
		assertNull(in.readString());
		assertEquals("", in.readString());
		assertEquals("\u00e9\u4e2d", in.readString());
		// The three strings used up the whole body, so asking for four more bytes reads past the
		// end.
		try {
			in.readInt();
			fail("read past the end");
		} catch (Exception e) {
			assertTrue(e instanceof IOException);
		}
	}
}
