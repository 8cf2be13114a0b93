/*
 * Tests ObjectCodec against its own output. encode writes a header of a chosen version followed by
 * the object. reader takes the version only from that header. roundTrip reads the bytes back and
 * requires that writing the copy at the same version gives identical bytes. The tests cover a list
 * with many value types and a map record, fields gated by the version (40 versus the current one),
 * type ids that carry no body, ids that must fail with FormatException, and how a file name picks
 * its object type.
 */
package app.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.data.DataRecord;
import app.env.Environment;
import app.event.Event;
import app.io.FormatException;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.record.BlockSet;
import app.serial.record.PlacementData;
import app.serial.record.TaggedSlot;
import app.ui.panel.Panel;
import app.value.BooleanValue;
import app.value.FloatValue;
import app.value.IntValue;
import app.value.LongValue;
import app.value.ShortValue;
import app.value.StringValue;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectCodecTest {

	/** The header of the given version, then the object as ObjectCodec writes it */
	private static byte[] encode(int version, Streamable object) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		StreamWriter out = new StreamWriter(body, Environment.current());
		// Set before anything is written, so every version-gated field follows this number rather
		// than the environment's.
		out.version = version;
		ObjectCodec.write(out, object);
		// The header is taken only after finish and then placed before the body, so a reader meets
		// it first.
		out.finish();
		return ObjectMap.concat(out.getHeader(), body.toByteArray());
	}

	/** Read with the current environment: only the header tells the stream's version */
	private static StreamReader reader(byte[] data) {
		StreamReader in = new StreamReader(new ByteArrayInputStream(data), Environment.current());
		// readHeader must run before any ObjectCodec.read, because it is what sets the version the
		// gated fields are read by.
		in.readHeader();
		return in;
	}

	private static Streamable roundTrip(int version, Streamable object) {
		byte[] data = encode(version, object);
		Streamable copy = ObjectCodec.read(reader(data));
		// Comparing whole byte arrays means a field that is read but not written again, or written
		// differently, fails here even when the typed assertions pass.
		assertArrayEquals("written again the same", data, encode(version, copy));
		return copy;
	}

	/** A map record: a tile with a placement, an empty slot, and a kind-2 block with a panel, a node and a label */
	private static BlockSet mapRecord() {
		// Every gated field gets a non-default value (width, revision, level, label, and node
		// beside the panel), so the version-40 round trip shows each one dropped.
		BlockSet map = new BlockSet();
		map.width = 7;
		map.height = 9;
		TaggedSlot tile = new TaggedSlot((byte) 0);
		tile.mode = 3;
		tile.flags = 37;
		tile.header.revision = 2;
		tile.header.payload = new PlacementData();
		tile.header.payload.left = 11;
		tile.header.payload.detail = new TaggedSlot((byte) 0);
		// The block starts with a Panel and also gets a node; the version decides which survives:
		// the panel before 45, the node from 45.
		TaggedSlot block = new TaggedSlot((byte) 2, (byte) 1, new Panel().setTemplate("{name}"));
		block.block.node = new ObjectMap("name", "gate");
		block.block.level = 4;
		block.block.label = "north";
		map.parts[0].items = new TaggedSlot[] { tile };
		map.parts[2].items = new TaggedSlot[] { block };
		return map;
	}

	@Test
	public void everyTypeOfTheTableRoundTrips() {
		BlockSet map = mapRecord();
		// A null first and a kind-1 slot second check that an empty position stays null and does
		// not shift the slot after it.
		map.parts[1].items = new TaggedSlot[] { null, new TaggedSlot((byte) 1) };
		// Index 5 is a null entry inside the list; entries without their own assertion below are
		// still covered by the byte comparison in roundTrip.
		ObjectList list = new ObjectList().add(new IntValue(-5)).add(new FloatValue(1.5f)).add(new LongValue(1L << 40))
				.add(new StringValue("\u00e9t\u00e9")).add(new BooleanValue(true)).add(null).add(new Point(3, -4))
				.add(new ObjectMap("name", "ann", "age", 30)).add(new TemplateKey(8)).add(new ByteBlob(new byte[] { 1, 2 }))
				.add(new Event('g', 1, 2, new IntValue(3))).add(new NullListener()).add(new DataRecord()).add(map);

		ObjectList copy = (ObjectList) roundTrip(Environment.VERSION, list);
		assertEquals(-5, copy.getInt(0));
		assertEquals(1.5f, ((FloatValue) copy.get(1)).value, 0f);
		assertEquals(1L << 40, ((LongValue) copy.get(2)).value);
		assertEquals("\u00e9t\u00e9", copy.getString(3));
		assertTrue(((BooleanValue) copy.get(4)).value);
		assertNull(copy.get(5));
		assertEquals(-4, ((Point) copy.get(6)).posY);
		assertEquals(new TemplateKey(8), copy.get(8));
		assertArrayEquals(new byte[] { 1, 2 }, ((ByteBlob) copy.get(9)).data);
		assertEquals(3, ((IntValue) ((Event) copy.get(10)).data).value);
		BlockSet mapCopy = (BlockSet) copy.get(13);
		assertEquals(9, mapCopy.height);
		TaggedSlot tile = mapCopy.parts[0].items[0];
		assertEquals(3, tile.mode);
		assertEquals("flags above the presence bits, the top one too", 37, tile.flags);
		assertEquals(11, tile.header.payload.left);
		assertNull("an empty slot stays empty", mapCopy.parts[1].items[0]);
		assertEquals(1, mapCopy.parts[1].items[1].kind);

		// item lists and user summaries come from the server: read, then written the same
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		StreamWriter out = new StreamWriter(body, Environment.current());
		// The bytes are written by hand, so the wire layout is fixed by the test and not by
		// ObjectCodec.write.
		out.writeByte(32);
		out.writeInt(5);
		out.writeString("friends");
		out.writeInt(1);
		out.writeString("ann");
		out.writeString("online");
		byte[] data = ObjectMap.concat(out.getHeader(), body.toByteArray());
		assertArrayEquals(data, encode(Environment.VERSION, ObjectCodec.read(reader(data))));
	}

	@Test
	public void theHeadersVersionDecidesTheGatedFields() {
		// At 40 the gated fields are never written, so they read back as 0 or null, and the copy
		// still re-encodes to the same bytes.
		BlockSet old = (BlockSet) roundTrip(40, mapRecord());
		assertEquals("no size before 42", 0, old.width);
		assertEquals("no revision before 41", 0, old.parts[0].items[0].header.revision);
		TaggedSlot oldBlock = old.parts[2].items[0];
		assertEquals("no level before 41", 0, oldBlock.block.level);
		assertNull("no label before 43", oldBlock.block.label);
		assertTrue("a panel before 45", oldBlock.block.data != null && oldBlock.block.node == null);

		BlockSet now = (BlockSet) roundTrip(Environment.VERSION, mapRecord());
		assertEquals(7, now.width);
		assertEquals(2, now.parts[0].items[0].header.revision);
		TaggedSlot block = now.parts[2].items[0];
		assertEquals(4, block.block.level);
		assertEquals("north", block.block.label);
		assertTrue("a node from 45", block.block.node != null && block.block.data == null);
	}

	@Test
	public void typeIdsWithoutBodyAndUnknownIds() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		StreamWriter out = new StreamWriter(body, Environment.current());
		// The three objects go back to back; reading "after" third proves the first two consumed
		// no body bytes.
		ObjectCodec.write(out, new ShortValue(3));
		ObjectCodec.write(out, null);
		ObjectCodec.write(out, new StringValue("after"));
		// Two raw ids follow; the loop below reads them in this order and expects FormatException
		// for each, the second one after its class name.
		out.writeByte(23);
		out.writeByte(102);
		out.writeString(StringValue.class.getName());
		StreamReader in = reader(ObjectMap.concat(out.getHeader(), body.toByteArray()));
		assertNull("unmapped type: -2, no body", ObjectCodec.read(in));
		assertNull("null: -1, no body", ObjectCodec.read(in));
		assertEquals("after", ((StringValue) ObjectCodec.read(in)).value);
		for (String what : new String[] { "unknown id", "not a compound class" }) {
			try {
				ObjectCodec.read(in);
				fail(what);
			} catch (Exception e) {
				assertTrue(what, e instanceof FormatException);
			}
		}
	}

	@Test
	public void aFileNameWithAccentsKeepsItsExtension() {
		// The name carries non-ASCII characters, yet the ".anm" extension still selects Envelope.
		assertTrue(ObjectCodec.fromFileName("ch\u00e2teau.anm") instanceof Envelope);
	}
}
