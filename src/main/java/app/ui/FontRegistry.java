/*
 * Lazily created shared helper that reads text resources and builds a table of named image regions
 * from a glyph map. loadGlyphs reads the map with readResource and treats each '}' as the end of a
 * field. Fields cycle through name, x, y, width and height, and each full set of five becomes an
 * ImageRegion stored under its name.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class FontRegistry {
	private FontRegistry() { }
	private static FontRegistry self = null;

	public static FontRegistry getInstance() {
		if ( self == null )
			self = new FontRegistry();

		return self;
	}

	private Hashtable glyphs = null;

	public final void loadGlyphs(Image image, String glyphmapPath) {
		final StringBuffer buffer = readResource(glyphmapPath);
		final String str = buffer.toString();

		int p = 0, state = 0;
		String name = null;
		int x = 0, y = 0, w = 0, h = 0;

		for (int i = 0; i < str.length(); i++) {
			char c;

			switch (c = buffer.charAt(i)) {
				case '}':
					final String tmp = str.substring(p, i);

					switch (state) {
						case 0: name = tmp; state++; break;
						case 1: x = Integer.parseInt(tmp); state++; break;
						case 2: y = Integer.parseInt(tmp); state++; break;
						case 3: w = Integer.parseInt(tmp); state++; break;
						default:
							h = Integer.parseInt(tmp);
							final ImageRegion r = new ImageRegion (image, x, y, w, h);
							putGlyph(name, r);
							state = 0;
							break;
					}
					p = i + 1;
					break;
				case '{':
					break;
			}
		}
	}

	public final StringBuffer readResource(String filename) {
		final InputStream is = this.getClass().getResourceAsStream(filename);

		final StringBuffer fileContent = new StringBuffer();
		int ch;
		try {
			// Each byte becomes one char with no character decoding; a read error ends the loop,
			// and whatever was read so far is returned.
			while ((ch = is.read()) != -1)
				fileContent.append((char) ch);
		} catch (IOException e) {
		} finally {
			try { is.close(); } catch (Exception e) { }
		}

		return fileContent;
	}

	private void putGlyph(String glyphName, ImageRegion glyphRegion) {
		if( glyphs == null )
			glyphs = new Hashtable();

		// A repeated name replaces the region stored earlier under it.
		glyphs.put(glyphName, glyphRegion);
	}
}
