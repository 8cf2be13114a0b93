package standin;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Stand-in GL device for runs under Robolectric, where there is no GPU and GLES20's natives do
 * nothing. Robolectric's own ShadowGLES20 (extended here) hands out texture, shader and program
 * ids and reports compile and link success; this adds buffer ids from glGenBuffers, which the
 * engine's vertex and index buffers need, answers attribute and uniform locations from the
 * declarations in a program's sources (-1 for a name they do not declare), and keeps what a draw
 * used (the program in use, the texture bound last, the indices drawn) for tests to read.
 * Registered in robolectric.properties.
 */
@Implements(GLES20.class)
public class ShadowGLDevice extends ShadowGLES20 {

	private static final Pattern DECLARATION = Pattern.compile("\\b(attribute|uniform)\\s+\\w+\\s+(\\w+)");
	private static int bufferCount;
	private static final HashMap<Integer, String> sources = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> programSources = new HashMap<Integer, String>();
	private static final HashMap<String, Integer> boundAttributes = new HashMap<String, Integer>();
	/** The program of the last glUseProgram, the texture of the last glBindTexture. */
	public static int program, texture;
	/** Indices drawn by glDrawElements since the count was last cleared. */
	public static int drawn;

	@Implementation
	protected static void glGenBuffers(int n, int[] buffers, int offset) {
		for (int i = 0; i < n; i++) {
			buffers[offset + i] = ++bufferCount;
		}
	}

	@Implementation
	protected static void glUseProgram(int id) {
		program = id;
	}

	@Implementation
	protected static void glBindTexture(int target, int id) {
		// The target is ignored here, unlike GL, which keeps one binding per target and texture
		// unit.
		texture = id;
	}

	@Implementation
	protected static void glDrawElements(int mode, int count, int type, int offset) {
		drawn += count;
	}

	@Implementation
	protected static void glShaderSource(int shader, String source) {
		sources.put(shader, source);
	}

	@Implementation
	protected static void glAttachShader(int program, int shader) {
		programSources.put(program, programSources.getOrDefault(program, "") + sources.get(shader));
	}

	@Implementation
	protected static void glBindAttribLocation(int program, int index, String name) {
		boundAttributes.put(program + " " + name, index);
	}

	@Implementation
	protected static int glGetAttribLocation(int program, String name) {
		int declared = declared(program, "attribute").indexOf(name);
		// A bound location counts here at once, while GL applies it only at the next
		// glLinkProgram.
		return declared < 0 ? -1 : boundAttributes.getOrDefault(program + " " + name, declared);
	}

	@Implementation
	protected static int glGetUniformLocation(int program, String name) {
		return declared(program, "uniform").indexOf(name);
	}

	private static List<String> declared(int program, String kind) {
		List<String> names = new ArrayList<String>();
		Matcher m = DECLARATION.matcher(programSources.getOrDefault(program, ""));
		while (m.find()) {
			if (m.group(1).equals(kind) && !names.contains(m.group(2))) {
				names.add(m.group(2));
			}
		}
		return names;
	}
}
