package app;

import android.util.Log;

/** Reports errors and notes of the client to the Android log */
public final class ErrorReporter {

	private ErrorReporter() {
	}

	/** A message about an object; the object may be a tag string */
	public static void report(Object source, String message) {
		Log.e(tagOf(source), message);
	}

	public static void report(Object source, Throwable error) {
		// The source's description, built from its toString, serves as the message.
		Log.e(tagOf(source), describe(source), error);
	}

	public static void report(Object source, Throwable error, String message) {
		Log.e(tagOf(source), message, error);
	}

	public static void reportError(Object source, Throwable error, String message) {
		report(source, error, message);
	}

	public static void log(String tag, String message) {
		Log.w(tag, message);
	}

	/** Class and text of an object, for messages */
	public static String describe(Object object) {
		return object == null ? "null" : object.getClass().getName() + "[" + object + "]";
	}

	private static String tagOf(Object source) {
		// A String source is used as the tag itself; any other object gives its simple class name.
		return source instanceof String ? (String) source : source == null ? "null" : source.getClass().getSimpleName();
	}
}
