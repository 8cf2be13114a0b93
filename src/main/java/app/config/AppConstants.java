package app.config;

import app.value.StringValue;
import java.util.HashMap;
import java.util.Map;

/**
 * Message kinds and codes, and the registry that turns names into codes and back. The codes of
 * the names below are their places in NAMES, so they stay the same from run to run; other names
 * get a code from their string hash, above every listed code.
 */
public final class AppConstants {
	/**
	 * Index 0 is null, so no listed name has code 0. A name's code is its index here, so a name
	 * put anywhere but the end changes the codes of every name after it.
	 */
	private static final String[] NAMES = { null,
			// kinds
			"SYSTEM", "TOUCH", "FOCUS", "BROADCAST", "KIND_MAIN", "KIND_COMMAND", "GCM_MODULE", "DEFAULT_MODULE", "linkType",
			// pointer, paint and layout codes
			"PAINT", "LAYOUT", "MEASURE", "VALIDATE", "DRAW_BACKGROUND", "PRESS", "RELEASE", "DRAG", "REPEAT", "TOUCH_END",
			"SCROLL", "MOVE", "ANCHOR", "HIDDEN", "CLOSE_REQUEST", "CODE_WIDTH",
			// selection and value codes
			"SELECT", "SELECT_VALUE", "UPDATE", "SET_ALIGN", "SET_LEVEL", "CMD_VALUE", "CMD_SEND", "READ", "SLIDER_SETUP",
			"DEFAULT_MODE", "INPUT_VALUE", "VALUE_SET", "SEND", "RESET",
			// chat codes
			"SMILEY", "SMILEYS", "SMILEY_SELECTED", "SMILEY_RELAY", "SET_TEMPLATE", "ADD_MESSAGE", "MESSAGE_ADDED",
			// panel codes
			"COLLECT_URLS", "SET_CONTENT", "ACTIVATE", "DEACTIVATE", "CLEAR_ACTIVE", "SET_TEXT", "CODE_OPEN", "linkAction",
			"LOCATION_MAP", "REGISTER_KEY_ACTION",
			// names the client looks up
			"GT1ST0", "GT1ST1", "GT1ST3", "GT1LS", "GT1MAP", "name", "msg", "value", "add", "get", "getId", "remove", "id", "if",
			// device commands of the server
			"PICK_IMAGE", "TAKE_PHOTO", "GET_ACCOUNTS" };
	/**
	 * NAMES and CODES must stay declared above the static block and the constants below. Static
	 * fields start in text order, and codeOf needs the filled map.
	 */
	private static final Map<String, Integer> CODES = new HashMap<String, Integer>();

	static {
		// The loop starts at 1 to skip the null at index 0.
		for (int i = 1; i < NAMES.length; i++) {
			CODES.put(NAMES[i], i);
		}
	}

	/** The code of a name: its place in the list above, else a code made from its hash */
	public static int codeOf(String name) {
		final Integer code = CODES.get(name);
		// An unlisted name gets bit 30 set and bit 31 clear, so its code is positive and at least
		// 0x40000000, above every list index. For example, hash -1 gives 0x7FFFFFFF. Two names
		// with the same hash share a code. A null name throws NullPointerException here.
		return code != null ? code : 0x40000000 | (name.hashCode() & 0x3FFFFFFF);
	}

	public static int idOf(String name) {
		return codeOf(name);
	}

	public static int lookup(String name) {
		return codeOf(name);
	}

	/** The listed name of a code, else the code in decimal */
	public static String nameOf(int code) {
		// Codes outside the list, such as hashed codes, 0 and negative codes, come back as decimal
		// text.
		return code > 0 && code < NAMES.length ? NAMES[code] : Integer.toString(code);
	}

	public static final int SYSTEM = codeOf("SYSTEM");
	/** Kind of pointer requests */
	public static final int TOUCH = codeOf("TOUCH");
	/** Sent as both kind and code */
	public static final int FOCUS = codeOf("FOCUS");
	/** Kind that reaches every item */
	public static final int BROADCAST = codeOf("BROADCAST");
	public static final int KIND_MAIN = codeOf("KIND_MAIN");
	public static final int KIND_COMMAND = codeOf("KIND_COMMAND");
	public static final int GCM_MODULE = codeOf("GCM_MODULE");
	public static final int DEFAULT_MODULE = codeOf("DEFAULT_MODULE");
	public static final int linkType = codeOf("linkType");
	/** Pointer requests, which carry a position */
	public static final int KIND_ALL = TOUCH;
	public static final int ANY_SOURCE = BROADCAST;

	public static final int PAINT = codeOf("PAINT");
	public static final int LAYOUT = codeOf("LAYOUT");
	public static final int MEASURE = codeOf("MEASURE");
	public static final int VALIDATE = codeOf("VALIDATE");
	/** The panels' paint pass */
	public static final int DRAW_CONTENT = PAINT;
	public static final int DRAW_BACKGROUND = codeOf("DRAW_BACKGROUND");
	public static final int LAYOUT_CHANGED = LAYOUT;
	public static final int PRESS = codeOf("PRESS");
	public static final int RELEASE = codeOf("RELEASE");
	public static final int DRAG = codeOf("DRAG");
	public static final int CMD_PRESS = PRESS;
	public static final int CMD_RELEASE = RELEASE;
	public static final int CMD_DRAG = DRAG;
	public static final int REPEAT = codeOf("REPEAT");
	public static final int TOUCH_END = codeOf("TOUCH_END");
	public static final int SCROLL = codeOf("SCROLL");
	public static final int MOVE = codeOf("MOVE");
	public static final int ANCHOR = codeOf("ANCHOR");
	public static final int HIDDEN = codeOf("HIDDEN");
	public static final int CLOSE_REQUEST = codeOf("CLOSE_REQUEST");
	public static final int CODE_WIDTH = codeOf("CODE_WIDTH");

	public static final int SELECT = codeOf("SELECT");
	public static final int SELECT_VALUE = codeOf("SELECT_VALUE");
	public static final int UPDATE = codeOf("UPDATE");
	public static final int SET_ALIGN = codeOf("SET_ALIGN");
	public static final int SET_LEVEL = codeOf("SET_LEVEL");
	public static final int CMD_VALUE = codeOf("CMD_VALUE");
	public static final int CMD_SEND = codeOf("CMD_SEND");
	public static final int READ = codeOf("READ");
	public static final int SLIDER_SETUP = codeOf("SLIDER_SETUP");
	public static final int DEFAULT_MODE = codeOf("DEFAULT_MODE");
	public static final int INPUT_VALUE = codeOf("INPUT_VALUE");
	public static final int VALUE_SET = codeOf("VALUE_SET");
	public static final int SEND = codeOf("SEND");
	public static final int RESET = codeOf("RESET");

	public static final int SMILEY = codeOf("SMILEY");
	public static final int SMILEYS = codeOf("SMILEYS");
	public static final int SMILEY_SELECTED = codeOf("SMILEY_SELECTED");
	public static final int SMILEY_RELAY = codeOf("SMILEY_RELAY");
	public static final int SET_TEMPLATE = codeOf("SET_TEMPLATE");
	public static final int ADD_MESSAGE = codeOf("ADD_MESSAGE");
	public static final int MESSAGE_ADDED = codeOf("MESSAGE_ADDED");

	public static final int COLLECT_URLS = codeOf("COLLECT_URLS");
	public static final int SET_CONTENT = codeOf("SET_CONTENT");
	public static final int ACTIVATE = codeOf("ACTIVATE");
	public static final int DEACTIVATE = codeOf("DEACTIVATE");
	public static final int CLEAR_ACTIVE = codeOf("CLEAR_ACTIVE");
	public static final int SET_TEXT = codeOf("SET_TEXT");
	public static final int CODE_OPEN = codeOf("CODE_OPEN");
	public static final int linkAction = codeOf("linkAction");
	public static final int LOCATION_MAP = codeOf("LOCATION_MAP");
	public static final int REGISTER_KEY_ACTION = codeOf("REGISTER_KEY_ACTION");
	public static final int PICK_IMAGE = codeOf("PICK_IMAGE");
	public static final int TAKE_PHOTO = codeOf("TAKE_PHOTO");
	public static final int GET_ACCOUNTS = codeOf("GET_ACCOUNTS");
	/** "Not set": no skin forced */
	public static final int DEFAULT_VALUE = -1;

	/** Results put in Request.name and compared by reference */
	public static final Object ALIGN_DONE = new StringValue("ALIGN_DONE");
	public static final Object ANCHOR_CENTER = new StringValue("ANCHOR_CENTER");
	public static final Object DEFAULT_NAME = new StringValue("DEFAULT_NAME");

	private AppConstants() {
	}
}
