package Platform.graphics;

import Platform.system.AppBootstrap;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.feature.FontStyle;

import media.image.ImageLoader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 2D drawing on the GL surface with OpenGL ES 2.0: images as textured quads, text drawn with
 * android.graphics into textures, lines, rectangles and triangles in one colour. Coordinates are
 * pixels from the top left, moved by the translation; drawing is cut to the clip (the scissor box),
 * which is kept in translated coordinates as its getters report it.
 */
public class Canvas {
	/** Frames a texture may go unused before it is given back */
	private static final int KEEP_FRAMES = 120;
	/**
	 * Maps pixels to clip space with y flipped. On an 800x600 surface, (400, 150) becomes (0,
	 * 0.5).
	 */
	private static final String VERTEX_SHADER = "uniform vec2 u_screen;attribute vec2 a_pos;attribute vec2 a_uv;varying vec2 v_uv;"
			+ "void main(){v_uv=a_uv;gl_Position=vec4(a_pos.x*2.0/u_screen.x-1.0,1.0-a_pos.y*2.0/u_screen.y,0.0,1.0);}";
	/**
	 * u_textured above 0.5 samples the texture; otherwise the flat u_color is used.
	 */
	private static final String FRAGMENT_SHADER = "precision mediump float;uniform sampler2D u_tex;uniform vec4 u_color;uniform float u_textured;varying vec2 v_uv;"
			+ "void main(){gl_FragColor=u_textured>0.5?texture2D(u_tex,v_uv):u_color;}";
	/**
	 * Shared by all canvases and keyed by asset file. It is locked because paintFor is static.
	 */
	private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	private final int size;
	private int width, height;
	private float translateX, translateY;
	private int clipX, clipY, clipWidth, clipHeight;
	private int color = 0xFF000000;
	/** The font text is drawn in */
	public FontStyle font;
	/** The view the canvas draws into */
	protected Object view;

	private int program, positionAttribute, uvAttribute, screenUniform, colorUniform, texturedUniform, textureUniform;
	private int generation, frame;
	private boolean stateDirty = true;
	/**
	 * Holds four vertices of x, y, u, v floats, a 16-byte stride, enough for one quad.
	 */
	private final FloatBuffer vertices = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	private final Map<String, Image> named = new HashMap<String, Image>();
	private final ArrayList<Image> textures = new ArrayList<Image>();
	private final LinkedHashMap<String, Image> texts = new LinkedHashMap<String, Image>();

	/** @param size the longer side of the surface; also the widest text line drawn */
	public Canvas(int size) {
		this.size = size;
		// Until resize is called, the surface is taken as size x size.
		width = height = size;
		setClip(0, 0, size, size);
	}

	// ── Text metrics ─────────────────────────────────────────────────────────

	static Paint paintFor(FontStyle style) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Without a style, or with a height of 0 or less, text is 16 pixels.
		paint.setTextSize(style != null && style.height > 0 ? style.height : 16);
		// The style's alpha is ignored; text is always opaque.
		paint.setColor(0xFF000000 | (style != null ? style.color : 0));
		if (style != null) {
			paint.setFakeBoldText(style.bold);
			// A negative skew slants the glyphs right as a synthetic italic.
			paint.setTextSkewX(style.italic ? -0.25f : 0);
			paint.setUnderlineText(style.underline);
			paint.setStrikeThruText(style.strike);
		}
		String file = style != null ? style.fontFile : null;
		if (file != null) {
			synchronized (typefaces) {
				Typeface face = typefaces.get(file);
				if (face == null) {
					try {
						face = Typeface.createFromAsset(AppBootstrap.context.getAssets(), file);
					} catch (RuntimeException e) {
						// A font file that fails to load falls back to the default and is cached
						// as that, so it is not tried again.
						face = Typeface.DEFAULT;
					}
					typefaces.put(file, face);
				}
				paint.setTypeface(face);
			}
		}
		return paint;
	}

	/** Width in pixels of the widest line of the text */
	public static int stringWidth(FontStyle style, String text) {
		if (text == null) {
			return 0;
		}
		Paint paint = paintFor(style);
		float widest = 0;
		// The limit -1 keeps trailing empty lines; they measure 0 and never widen the result.
		for (String line : text.split("\n", -1)) {
			widest = Math.max(widest, paint.measureText(line));
		}
		return (int) Math.ceil(widest);
	}

	public static int lineHeight(FontStyle style) {
		Paint.FontMetricsInt metrics = paintFor(style).getFontMetricsInt();
		// Ascent is negative, so ascent -15 and descent 4 give 19.
		return metrics.descent - metrics.ascent;
	}

	/** Cuts the text to the given width, ending it with "..." when it is cut */
	public String format(String text, int maxWidth) {
		if (text == null || stringWidth(font, text) <= maxWidth) {
			return text;
		}
		int end = text.length();
		// Drops one character at a time. If even "..." is wider than maxWidth, the loop ends at 0
		// and "..." is returned anyway.
		while (end > 0 && stringWidth(font, text.substring(0, end) + "...") > maxWidth) {
			end--;
		}
		return text.substring(0, end) + "...";
	}

	/** Title above subtitle */
	public String composeMessage(String title, String subtitle, int maxWidth) {
		return format(title, maxWidth) + "\n" + format(subtitle, maxWidth);
	}

	/** Title and subtitle on one line */
	public String composeText(String title, String subtitle, int maxWidth) {
		return format(title + " " + subtitle, maxWidth);
	}

	/** "title: message" on one line */
	public String composeCaption(String title, String message, int maxWidth) {
		return format(title + ": " + message, maxWidth);
	}

	// ── State ────────────────────────────────────────────────────────────────

	public void setTarget(Object view) {
		this.view = view;
	}

	public void setFont(FontStyle font) {
		this.font = font;
	}

	/** The colour of lines, rectangles and triangles, 0xRRGGBB */
	public void setColor(int rgb) {
		// Alpha is forced to 0xFF; draw also always uses alpha 1.
		color = 0xFF000000 | rgb;
	}

	public void translate(float x, float y) {
		translateX += x;
		translateY += y;
	}

	public int getTranslateX() {
		// Truncates toward zero; offsetX gives the exact value.
		return (int) translateX;
	}

	public int getTranslateY() {
		return (int) translateY;
	}

	public float offsetX() {
		return translateX;
	}

	public float offsetY() {
		return translateY;
	}

	public void setClip(int x, int y, int w, int h) {
		// The clip is stored in screen coordinates. The getters subtract the current translation,
		// so they match the caller's values only while the translation is unchanged.
		clipX = x + (int) translateX;
		clipY = y + (int) translateY;
		// Negative sizes clamp to 0, and draw then draws nothing.
		clipWidth = Math.max(w, 0);
		clipHeight = Math.max(h, 0);
		// While the state is dirty, applyState sets the scissor before the next draw.
		if (!stateDirty) {
			// The GL scissor origin is the bottom left. With height 600, clipY 100 and clipHeight
			// 200, y is 300.
			GLES20.glScissor(clipX, height - clipY - clipHeight, clipWidth, clipHeight);
		}
	}

	public int getClipX() {
		return clipX - (int) translateX;
	}

	public int getClipY() {
		return clipY - (int) translateY;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	// ── Frame and GL context ─────────────────────────────────────────────────

	/** Builds the shader program when the GL context is new; textures of an old context are made again when drawn */
	public void initialize() {
		// The program is no longer valid once the GL context is lost, and only then is everything
		// rebuilt.
		if (program != 0 && GLES20.glIsProgram(program)) {
			return;
		}
		// A new generation marks every Image texture as belonging to the dead context. bind
		// uploads it again, and release does not delete its id.
		generation++;
		// Old texture ids mean nothing in the new context, so they are forgotten rather than
		// deleted.
		texts.clear();
		textures.clear();
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		positionAttribute = GLES20.glGetAttribLocation(program, "a_pos");
		uvAttribute = GLES20.glGetAttribLocation(program, "a_uv");
		screenUniform = GLES20.glGetUniformLocation(program, "u_screen");
		colorUniform = GLES20.glGetUniformLocation(program, "u_color");
		texturedUniform = GLES20.glGetUniformLocation(program, "u_textured");
		textureUniform = GLES20.glGetUniformLocation(program, "u_tex");
		stateDirty = true;
	}

	private static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	public void resize(int w, int h) {
		width = w;
		height = h;
		stateDirty = true;
		// Passing minus the translation cancels the translation setClip adds, so the clip is the
		// whole surface.
		setClip(-(int) translateX, -(int) translateY, w, h);
	}

	public void beginFrame() {
		frame++;
		// Each frame starts untranslated, clipped to the whole surface.
		translateX = translateY = 0;
		stateDirty = true;
		setClip(0, 0, width, height);
	}

	/** Gives back the textures not drawn or retained for a while */
	public void endFrame() {
		for (Iterator<Image> i = textures.iterator(); i.hasNext();) {
			Image image = i.next();
			// An image last used in frame 10 is released at the endFrame of frame 131.
			if (frame - image.lastUsed > KEEP_FRAMES) {
				release(image);
				i.remove();
			}
		}
		// Cached text lines whose texture was released are dropped, so they are rendered again
		// when next drawn.
		for (Iterator<Image> i = texts.values().iterator(); i.hasNext();) {
			if (i.next().texture == 0) {
				i.remove();
			}
		}
		// The scissor is left off for other GL users. applyState turns it on again before the next
		// 2D drawing.
		GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		stateDirty = true;
	}

	/** Someone else (a 3D scene) has used GL: the 2D state is set again before the next drawing */
	public void restoreState() {
		stateDirty = true;
	}

	private void release(Image image) {
		// Ids from an older generation belong to a lost context and are only forgotten.
		if (image.generation == generation && image.texture != 0) {
			GLES20.glDeleteTextures(1, new int[] { image.texture }, 0);
		}
		image.texture = 0;
	}

	private void applyState() {
		if (!stateDirty) {
			return;
		}
		// No array buffer may be bound, or glVertexAttribPointer would treat the client
		// FloatBuffer as an offset into it.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glUseProgram(program);
		GLES20.glUniform2f(screenUniform, width, height);
		// The sampler reads unit 0, which is the unit made active next.
		GLES20.glUniform1i(textureUniform, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Depth test and culling are turned off in case other GL code left them on; quads are
		// drawn regardless of winding.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
		GLES20.glScissor(clipX, height - clipY - clipHeight, clipWidth, clipHeight);
		stateDirty = false;
	}

	/** Binds the image's texture, uploading it first when needed; false if there is nothing to draw */
	private boolean bind(Image image) {
		if (image == null || !image.isLoaded()) {
			return false;
		}
		image.lastUsed = frame;
		// The image is uploaded when it was never uploaded, was released, or was uploaded in an
		// older context.
		if (image.texture == 0 || image.generation != generation) {
			int[] id = new int[1];
			GLES20.glGenTextures(1, id, 0);
			image.texture = id[0];
			image.generation = generation;
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, image.texture);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image.getBitmap(), 0);
			// Each uploaded image is listed once so that endFrame can age it.
			if (!textures.contains(image)) {
				textures.add(image);
			}
		} else {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, image.texture);
		}
		return true;
	}

	/** Draws the vertices (x, y, u, v each) put into the buffer, textured or in the current colour */
	private void draw(int mode, int count, boolean textured) {
		// An empty clip draws nothing and skips applyState too.
		if (clipWidth <= 0 || clipHeight <= 0) {
			return;
		}
		applyState();
		GLES20.glUniform1f(texturedUniform, textured ? 1f : 0f);
		GLES20.glUniform4f(colorUniform, ((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f, 1f);
		vertices.position(0);
		GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 16, vertices);
		GLES20.glEnableVertexAttribArray(positionAttribute);
		// Position 2 makes the uv pointer start at the third float of each 16-byte vertex.
		vertices.position(2);
		GLES20.glVertexAttribPointer(uvAttribute, 2, GLES20.GL_FLOAT, false, 16, vertices);
		GLES20.glEnableVertexAttribArray(uvAttribute);
		GLES20.glDrawArrays(mode, 0, count);
	}

	private void put(int index, float x, float y, float u, float v) {
		// Translation is added when the vertex is stored, so callers pass untranslated
		// coordinates.
		vertices.put(index * 4, x + translateX);
		vertices.put(index * 4 + 1, y + translateY);
		vertices.put(index * 4 + 2, u);
		vertices.put(index * 4 + 3, v);
	}

	// ── Drawing ──────────────────────────────────────────────────────────────

	/** Clears the whole surface */
	public void clear() {
		applyState();
		// glClear obeys the scissor, so the scissor is switched off to clear the whole surface and
		// then back on.
		GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
	}

	/** Fills the clip with a colour, 0xRRGGBB */
	public void clear(int rgb) {
		int saved = color;
		setColor(rgb);
		// getClipX and getClipY undo the translation that fillRect adds back, so exactly the clip
		// is filled.
		fillRect(getClipX(), getClipY(), clipWidth, clipHeight);
		// The colour is restored directly; setColor would add alpha again, to the same result.
		color = saved;
	}

	public void drawImage(String name, Image image, int x, int y) {
		if (image != null) {
			drawImage(name, image, x, y, image.getWidth(), image.getHeight());
		}
	}

	public void drawImage(String name, Image image, int x, int y, int w, int h) {
		if (name != null && image != null) {
			// Remembers the last image drawn under each name so retain can find it.
			named.put(name, image);
		}
		drawImage(image, x, y, w, h);
	}

	public void drawImage(Image image, int x, int y, int w, int h) {
		drawQuad(null, image, x, y, x + w, y, x, y + h, x + w, y + h);
	}

	/** The image stretched over four corners: top left, top right, bottom left, bottom right */
	public void drawQuad(String name, Image image, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
		if (name != null && image != null) {
			named.put(name, image);
		}
		if (!bind(image)) {
			return;
		}
		// Vertex order for the strip is top left, top right, bottom left, bottom right. v=0 is the
		// bitmap's first row, its top.
		put(0, x0, y0, 0, 0);
		put(1, x1, y1, 1, 0);
		put(2, x2, y2, 0, 1);
		put(3, x3, y3, 1, 1);
		draw(GLES20.GL_TRIANGLE_STRIP, 4, true);
	}

	/** Keeps the named image's texture loaded this frame, though it is not drawn */
	public void retain(String name) {
		Image image = named.get(name);
		if (image == null) {
			image = ImageLoader.instance.load(name, true);
			if (image != null) {
				named.put(name, image);
			}
		}
		bind(image);
	}

	public void fillRect(int x, int y, int w, int h) {
		put(0, x, y, 0, 0);
		put(1, x + w, y, 0, 0);
		put(2, x, y + h, 0, 0);
		put(3, x + w, y + h, 0, 0);
		draw(GLES20.GL_TRIANGLE_STRIP, 4, false);
	}

	public void drawRect(int x, int y, int w, int h) {
		// The half-pixel offset puts one-pixel lines on pixel centres, so they cover whole pixels.
		put(0, x + 0.5f, y + 0.5f, 0, 0);
		put(1, x + w + 0.5f, y + 0.5f, 0, 0);
		put(2, x + w + 0.5f, y + h + 0.5f, 0, 0);
		put(3, x + 0.5f, y + h + 0.5f, 0, 0);
		draw(GLES20.GL_LINE_LOOP, 4, false);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		put(0, x1 + 0.5f, y1 + 0.5f, 0, 0);
		put(1, x2 + 0.5f, y2 + 0.5f, 0, 0);
		draw(GLES20.GL_LINES, 2, false);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		put(0, x1, y1, 0, 0);
		put(1, x2, y2, 0, 0);
		put(2, x3, y3, 0, 0);
		draw(GLES20.GL_TRIANGLES, 3, false);
	}

	public void drawString(String text, int x, int y) {
		paintText(text, x, y);
	}

	/** Draws the text in the current font with its top left at (x, y), one line under another */
	public void paintText(String text, int x, int y) {
		if (text == null) {
			return;
		}
		int lineHeight = lineHeight(font);
		// Unlike stringWidth, trailing empty lines are dropped here.
		for (String line : text.split("\n")) {
			Image image = textImage(line);
			// An empty line gives no image but still moves down one line.
			if (image != null) {
				drawImage(image, x, y, image.getWidth(), image.getHeight());
			}
			y += lineHeight;
		}
	}

	/** The line drawn into a texture, kept while it is drawn every few frames */
	private Image textImage(String line) {
		FontStyle style = font;
		// The key holds every style field that changes the pixels, plus the line. The "\n"
		// separator cannot occur inside a line.
		String key = (style == null ? "" : style.fontFile + "/" + style.height + "/" + style.color + "/" + style.bold + style.italic
				+ style.underline + style.strike) + "\n" + line;
		Image image = texts.get(key);
		if (image == null) {
			Paint paint = paintFor(style);
			Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
			// Lines wider than size are cut off at size pixels in the bitmap.
			int w = Math.min(size, (int) Math.ceil(paint.measureText(line)));
			int h = metrics.descent - metrics.ascent;
			if (w <= 0 || h <= 0) {
				return null;
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			// The baseline sits at -ascent, so the tops of the glyphs start at row 0.
			new android.graphics.Canvas(bitmap).drawText(line, 0, -metrics.ascent, paint);
			image = new Image(bitmap);
			// Cached until endFrame releases its texture.
			texts.put(key, image);
		}
		return image;
	}
}
