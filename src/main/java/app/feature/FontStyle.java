/*
 * Holds every setting of a text style and streams it: the font name, five flags packed into one
 * byte, four colour and border ints, the height, two margins and the alignment byte. The copy
 * constructor and copy give a field-by-field duplicate; resolve returns the same object, so a
 * resolved style needs no frame. equals compares every field, while hashCode mixes only some of
 * them.
 */
package app.feature;

import app.io.StreamReader;
import app.io.StreamWriter;
import app.layout.Frame;
import app.serial.Request;

/**
 * A resolved text style: font file, flags, colours, size, margins and alignment. It resolves to
 * itself; the canvas draws text with it.
 */
public class FontStyle extends Feature {
	public static final int DEFAULT_HEIGHT = 16;

	/** Font asset name, or null for the default typeface */
	public String fontFile;
	public boolean bold, italic, underline, strike;
	/** Text colour, 0xRRGGBB */
	public int color;
	public int borderColor, borderWidth, shadowColor;
	public Edge edge = Edge.NONE;
	/** Text size in pixels */
	public int height = DEFAULT_HEIGHT;
	public int marginTop, marginBottom;
	/** 0 left, 1 right, 2 centre */
	public byte align;

	public FontStyle() {
	}

	/**
	 * Copies every field, so the copy equals the source and can be changed without touching it.
	 */
	public FontStyle(FontStyle src) {
		fontFile = src.fontFile;
		bold = src.bold;
		italic = src.italic;
		underline = src.underline;
		strike = src.strike;
		color = src.color;
		borderColor = src.borderColor;
		borderWidth = src.borderWidth;
		shadowColor = src.shadowColor;
		edge = src.edge;
		height = src.height;
		marginTop = src.marginTop;
		marginBottom = src.marginBottom;
		align = src.align;
	}

	/**
	 * @param size text height in pixels, 0 for the default
	 */
	public FontStyle(String fontFile, boolean bold, boolean italic, boolean underline, boolean strike, int color,
			byte align, byte size) {
		this.fontFile = fontFile;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.strike = strike;
		this.color = color;
		this.align = align;
		// A size of 0 or below keeps DEFAULT_HEIGHT; byte is signed, so a size over 127 arrives
		// negative and is ignored too.
		if (size > 0) {
			height = size;
		}
	}

	public FontStyle(boolean bold, boolean italic, boolean underline, boolean strike, int color, byte align,
			byte size) {
		this(null, bold, italic, underline, strike, color, align, size);
	}

	public FontStyle(boolean bold, boolean italic, boolean underline, int color, byte align, byte size) {
		this(null, bold, italic, underline, false, color, align, size);
	}

	@Override
	public Feature copy() {
		return new FontStyle(this);
	}

	@Override
	public FontStyle resolve(Frame frame) {
		return this;
	}

	@Override
	public boolean isMatched() {
		return false;
	}

	@Override
	public boolean canApply(boolean forceCurrent) {
		return true;
	}

	@Override
	public TextLink bindTarget(Frame frame) {
		return null;
	}

	@Override
	public void attachTo(Request request) {
	}

	@Override
	public void readFrom(StreamReader in) {
		fontFile = in.readString();
		// Flag bits are 1 bold, 2 italic, 4 underline, 8 strike and 16 outer edge; for example 5
		// reads as bold and underlined.
		int flags = in.readByte();
		bold = (flags & 1) != 0;
		italic = (flags & 2) != 0;
		underline = (flags & 4) != 0;
		strike = (flags & 8) != 0;
		edge = (flags & 16) != 0 ? Edge.OUTER : Edge.NONE;
		color = in.readInt();
		borderColor = in.readInt();
		borderWidth = in.readInt();
		shadowColor = in.readInt();
		height = in.readInt();
		marginTop = in.readInt();
		marginBottom = in.readInt();
		align = in.readByte();
	}

	@Override
	public void writeTo(StreamWriter out) {
		out.writeString(fontFile);
		// Packs the flags into the same bits readFrom unpacks; the fields must be read in exactly
		// this write order.
		out.writeByte((bold ? 1 : 0) | (italic ? 2 : 0) | (underline ? 4 : 0) | (strike ? 8 : 0)
				| (edge == Edge.OUTER ? 16 : 0));
		out.writeInt(color);
		out.writeInt(borderColor);
		out.writeInt(borderWidth);
		out.writeInt(shadowColor);
		out.writeInt(height);
		out.writeInt(marginTop);
		out.writeInt(marginBottom);
		out.writeByte(align);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FontStyle)) {
			return false;
		}
		FontStyle o = (FontStyle) obj;
		// Two null font files count as equal; every other field must match as well.
		return (fontFile == null ? o.fontFile == null : fontFile.equals(o.fontFile)) && bold == o.bold
				&& italic == o.italic && underline == o.underline && strike == o.strike && color == o.color
				&& borderColor == o.borderColor && borderWidth == o.borderWidth && shadowColor == o.shadowColor
				&& edge == o.edge && height == o.height && marginTop == o.marginTop
				&& marginBottom == o.marginBottom && align == o.align;
	}

	@Override
	public int hashCode() {
		// Only font file, colour, height, alignment and three flags feed the hash, so styles that
		// differ only in strike, edge, border, shadow or margins share a hash but stay unequal;
		// for example align 2 contributes 2 << 20.
		return (fontFile == null ? 0 : fontFile.hashCode()) ^ color * 31 ^ height << 24 ^ align << 20
				^ (bold ? 1 : 0) ^ (italic ? 2 : 0) ^ (underline ? 4 : 0);
	}

	@Override
	public String toString() {
		return "F_Font[" + fontFile + " color=" + Integer.toHexString(color) + " h=" + height + " align=" + align
				+ "]";
	}
}
