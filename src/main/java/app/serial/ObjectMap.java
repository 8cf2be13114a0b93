/*
 * Maps integer codes to streamable values and builds widgets from them. A shared template cache is
 * loaded from a persistent store at class initialisation and grows through registerTemplate, which
 * also saves each value back as header plus body bytes. createView swaps a template key for its
 * cached value, resolves a resolvable through a request, shows a plain value as text and otherwise
 * copies the value as a widget through a write and read round trip.
 */
package app.serial;

import Platform.data.DataStore;
import app.env.Environment;
import app.feature.Feature;
import app.config.AppConstants;
import app.model.Resolvable;
import app.value.FloatValue;
import app.value.IntValue;
import app.value.LongValue;
import app.value.StringValue;
import app.value.ValueBase;
import app.io.StreamReader;
import app.io.StreamWriter;
import app.ui.Widget;
import app.ui.widget.TextWidget;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * List of parameters holder, possible templates
 * 
 */
public class ObjectMap implements Streamable {
	private final static Map<TemplateKey, Streamable> cache = new HashMap<TemplateKey, Streamable>();
	/**
	 * Each record is named by the template number in decimal and holds a stream header followed by
	 * the codec-encoded value.
	 */
	private static DataStore template = new DataStore("Template", Environment.current());

	private final Map<Integer, Streamable> entries = new HashMap<Integer, Streamable>();
	private boolean enabled = false;
	
	static {
		for (final String name : template.keys()) {
			final byte[] data = template.get(name);
			try {
				// keeps the IOException handler valid for the compiler
				if (false) {
					throw (IOException) null;
				}
				final StreamReader in = new StreamReader(new ByteArrayInputStream(data), Environment.current());
				in.readHeader();
				cache.put(new TemplateKey(Integer.parseInt(name)), ObjectCodec.read(in));
			} catch (final IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Produces a separate object by writing the value into memory and reading it back; the header
	 * is taken after finish and put in front of the body because the reader reads it first.
	 */
	public static Streamable copyObject(Streamable template) {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final StreamWriter out = new StreamWriter(bytes, Environment.current());
		ObjectCodec.write(out, template);
		out.finish();
		final byte[] header = out.getHeader();
		final byte[] data = bytes.toByteArray();
		final byte[] body = concat(header, data);
		final StreamReader in = new StreamReader(new ByteArrayInputStream(body), Environment.current());
		in.readHeader();
		return ObjectCodec.read(in);
	}
	
	/**
	 * Replaces any cached value under an equal key, then stores the same bytes copyObject would
	 * build under the key's decimal number.
	 */
	public static void registerTemplate(final TemplateKey key, final Streamable value) {
		cache.put(key, value);
		// Save template
		try {
			// keeps the IOException handler valid for the compiler
			if (false) {
				throw (IOException) null;
			}
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final StreamWriter out = new StreamWriter(bytes, Environment.current());
			ObjectCodec.write(out, value);
			out.finish();
			final byte[] header = out.getHeader();
			final byte[] data = bytes.toByteArray();
			final byte[] body = concat(header, data);
			template.put(Integer.toString(key.value), body);
		} catch (final IOException ex) {
			ex.printStackTrace();
		}
	}

	public static boolean contains(final TemplateKey key) {
		return cache.containsKey(key);
	}
	
	/**
	 * A null part makes the other array come back itself; e.g. 3 and 4 bytes give a new 7-byte
	 * array with b starting at index 3.
	 */
	public static byte[] concat(final byte[] a, final byte[] b) {
		if (a == null) {
			return b;
		} else if (b == null) {
			return a;
		}
		final byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
	
	/**
	 * Alternating keys and values, e.g. (5, "x", "size", 3) puts a string under code 5 and an int
	 * under the code AppConstants gives for size.
	 */
	public ObjectMap(final Object... parameters) {
		final int np = parameters.length;
		if (np % 2 == 1) {
			throw new IllegalArgumentException("The number of parameters must be even");
		}
		for(int p=0 ; p<np ; p+=2) {
			final Object key = parameters[p+0];
			final Object value = parameters[p+1];
			final Integer ip;
			if (key instanceof Integer) {
				ip = (Integer)key;
			} else if (key instanceof String) {
				ip = AppConstants.codeOf((String)key);
			} else {
				throw new IllegalArgumentException("The parameter is incorrect. key="+key);
			}
			if (value instanceof String) {
				putString(ip, (String)value);
			} else if (value instanceof Number) {
				putNumber(ip, (Number)value);
			} else if (value instanceof Streamable) {
				put(ip, (Streamable)value);
			} else if (value instanceof Boolean) {
				// Booleans are kept as text; values of any other type are skipped.
				putString(ip, String.valueOf(value));
			}
		}
	}

	public ObjectMap put(final Integer key, final Streamable value) {
		if (key == null || value == null) {
			throw new IllegalArgumentException();
		}
		entries.put(key, value);
		return this;
	}

	/**
	 * Integers and longs keep their type; any other number becomes a float, so a Double 2.5
	 * becomes FloatValue 2.5.
	 */
	public ObjectMap putNumber(final Integer key, final Number value) {
		if (key == null || value == null) {
			throw new IllegalArgumentException();
		}
		if (value instanceof Integer) {
			entries.put(key, new IntValue((Integer)value));
		} else if (value instanceof Long) {
			entries.put(key, new LongValue((Long)value));
		} else {
			entries.put(key, new FloatValue(value.floatValue()));
		}
		return this;
	}

	public ObjectMap putString(final Integer key, final String value) {
		if (key == null || value == null) {
			throw new IllegalArgumentException();
		}
		entries.put(key, new StringValue(value));
		return this;
	}
	
	public ObjectMap putKey(final String str, final Streamable value) {
		return put(AppConstants.codeOf(str), value);
	}
	
	public Widget createView(final Integer key, final Feature domain) {
		Streamable parameter = entries.get(key);
		// Template keys compare by number, so the stored key finds the cached template even though
		// it is a different object.
		if (parameter instanceof TemplateKey) {
			parameter = cache.get(parameter);
		}
		if (parameter instanceof Resolvable) {
			final Request query = new Request();
			((Resolvable)parameter).resolve(query);
			parameter = (Streamable)query.name;
		}
		// Plain values become text widgets, anything else is copied
		Widget view;
		if (parameter instanceof ValueBase) {
			view = new TextWidget(((ValueBase)parameter).toString(), domain);
		} else {
			// Copying gives each view its own widget; a value that is not a widget fails the cast
			// and becomes a placeholder text widget.
			try {
				view = (Widget)copyObject(parameter);
			} catch (Exception ex) {
				ex.printStackTrace();
				view = new TextWidget("?Exception?", domain);
			}
		}
		return view;
	}

	public void setEnabled(final boolean enable) {
		enabled = enable;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void read(StreamReader in) {
		entries.clear();
		// Old entries are dropped first, so the map holds just what the stream had; a repeated key
		// keeps its last value.
		int count = in.readCount();
		for(int i=0 ; i<count ; i++) {
			Integer key = in.readInt();
			Streamable value = ObjectCodec.read(in);
			entries.put(key, value);
		}
	}

	@Override
	public void write(StreamWriter out) {
		Set<Map.Entry<Integer, Streamable>> es = entries.entrySet();
		out.writeCount(es.size());
		for(Map.Entry<Integer, Streamable> e : es) {
			out.writeInt(e.getKey());
			ObjectCodec.write(out, e.getValue());
		}
	}

	public String toString() {
		return entries.toString();
	}
}
