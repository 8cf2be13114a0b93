/*
 * Tests the memory, persistent and style stores through GameEngine.handleMessage, with the answer
 * read from request.name. Values of the persistent cache and the style store are written by one
 * engine and read by a new one. The memory cache is checked only within one engine.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.AppConstants;
import app.monitor.GameEngine;
import app.serial.ObjectList;
import app.serial.Request;
import app.style.StyleEntry;
import app.value.BooleanValue;
import app.value.IntValue;
import app.value.StringValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stores as the engine creates them and routes requests of their kinds to them */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
	private static final int MEMORY = AppConstants.codeOf("MemoryCache"), PERSISTENT = AppConstants.codeOf("PersistentCache"),
			STYLE = AppConstants.codeOf("StyleStore");

	/**
	 * As these tests use it, a null value asks for what is kept under the code, and a non-null
	 * value stores it.
	 */
	private static Object ask(GameEngine engine, int kind, int code, Object value) {
		Request request = new Request(kind, code, value);
		engine.handleMessage(request);
		return request.name;
	}

	@Test
	public void memoryCacheKeepsValuesByCode() {
		GameEngine engine = new GameEngine(null);
		ask(engine, MEMORY, 4, new StringValue("kept"));
		assertEquals(new StringValue("kept"), ask(engine, MEMORY, 4, null));
		assertNull(ask(engine, MEMORY, 5, null));
	}

	@Test
	public void persistentCacheKeepsValuesInANewInstance() {
		// Each value is written by a separate engine, so the restarted one must find both through
		// storage that outlives an instance.
		ask(new GameEngine(null), PERSISTENT, AppConstants.SCROLL, new IntValue(12));
		ask(new GameEngine(null), PERSISTENT, 77, new StringValue("seventy-seven"));
		GameEngine restarted = new GameEngine(null);
		assertEquals(new IntValue(12), ask(restarted, PERSISTENT, AppConstants.SCROLL, null));
		assertEquals(new StringValue("seventy-seven"), ask(restarted, PERSISTENT, 77, null));
		// An unused code answers null rather than a default.
		assertNull(ask(restarted, PERSISTENT, 78, null));
	}

	@Test
	public void styleStoreKeepsStylesInANewInstance() {
		StyleEntry dark = new StyleEntry().put(43, new IntValue(0x202020)).put(7, new StringValue("dark"));
		StyleEntry plain = new StyleEntry().put(43, new IntValue(0xffffff));
		GameEngine engine = new GameEngine(null);
		// addKey takes a list of the id and then the entry.
		ask(engine, STYLE, StyleStore.addKey, new ObjectList().add(new IntValue(3)).add(dark));
		// Storing a value with valueKey answers that same value; the restarted engine later gives
		// it back for a null request.
		assertEquals(plain, ask(engine, STYLE, StyleStore.valueKey, plain));

		GameEngine restarted = new GameEngine(null);
		// The id is asked for as the string "3" and still finds the entry added under IntValue 3.
		assertEquals(dark, ask(restarted, STYLE, StyleStore.getKey, new StringValue("3")));
		assertEquals(plain, ask(restarted, STYLE, StyleStore.valueKey, null));
		assertEquals(new IntValue(3), ask(restarted, STYLE, StyleStore.getIdKey, dark));
		assertTrue(((BooleanValue) ask(restarted, STYLE, StyleStore.ifKey, new IntValue(3))).value);
		ObjectList ids = (ObjectList) ask(restarted, STYLE, StyleStore.idKey, null);
		assertEquals(2, ids.size());
		// The order of the ids isn't fixed, so the test checks their sum instead of each position.
		assertEquals(3, ids.getInt(0) + ids.getInt(1));
		ask(restarted, STYLE, StyleStore.removeKey, new IntValue(3));
		// A fresh engine no longer sees id 3, so the removal reached storage.
		assertFalse("removed for good", ((BooleanValue) ask(new GameEngine(null), STYLE, StyleStore.ifKey, new IntValue(3))).value);
	}
}
