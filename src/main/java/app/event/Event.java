package app.event;

import app.io.StreamReader;
import app.io.StreamWriter;
import app.serial.ObjectCodec;
import app.serial.Request;
import app.serial.Streamable;

/**
 * A request to be made later: kind, code and data. Handlers may fill in data; evaluate makes the
 * request and keeps its answer in result.
 */
public class Event implements Streamable {
	public char type;
	public int kind;
	public int code;
	public Streamable data;
	public Object result;

	public Event() {
	}

	public Event(char type, int kind, int code, Object data) {
		this.type = type;
		this.kind = kind;
		this.code = code;
		// data must be a Streamable or null; anything else throws ClassCastException here, when
		// the event is built.
		this.data = (Streamable) data;
	}

	/**
	 * Sends the event as a request to the context's source, or to the dispatcher when it has none;
	 * the answer (the request's name) becomes the result, and without one the data does.
	 */
	public void evaluate(Request context) {
		final Request query = new Request(context, kind, code, data);
		// The query carries the caller's view, so handlers that paint or measure reach the same
		// canvas.
		query.view = context.view;
		if (context.parent != null) {
			context.parent.handleMessage(query);
		} else if (Request.dispatcher != null) {
			Request.dispatcher.dispatch(query);
		}
		// With no answer in name, the result is the data, which may be a value a handler filled
		// in.
		result = query.name != null ? query.name : data;
	}

	@Override
	public void read(StreamReader in) {
		// type is written with writeShort and read with readChar; the two must stay the same
		// width. The field order must match write.
		type = in.readChar();
		kind = in.readInt();
		code = in.readInt();
		data = ObjectCodec.read(in);
	}

	@Override
	public void write(StreamWriter out) {
		out.writeShort(type);
		out.writeInt(kind);
		out.writeInt(code);
		ObjectCodec.write(out, data);
	}
}
