/*
 * Identifies a font by id and version. The display name is set only by the FontInfo constructor.
 * equals and hashCode use id and version alone, so lists treat two fonts that differ only in name
 * as the same font.
 */
package com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy;

/**
 * A downloaded font. Two fonts are equal when id and version are.
 */
public class FounderFont {
	private int fontID;
	private String version;
	private String fontName;

	public FounderFont(FontInfo info) {
		this(info.getFontId(), info.getVersion());
		fontName = info.getFontName();
	}

	public FounderFont(int fontID, String version) {
		this.fontID = fontID;
		this.version = version;
	}

	public int getFontID() {
		return fontID;
	}

	public String getVersion() {
		return version;
	}

	public String getFontName() {
		return fontName;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FounderFont)) {
			return false;
		}
		FounderFont f = (FounderFont) o;
		return fontID == f.fontID && version.equals(f.version);
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals: it combines only the id and the version's hash.
		return 31 * fontID + version.hashCode();
	}
}
