/*
 * Reads a page's settings file once, in the constructor, into a map of keys to values, then counts
 * the numbered items, so every getter afterwards is a lookup that falls back to a default.
 * Page-wide getters read single keys. Item getters fill one array slot per item index from keys of
 * the form item.N.name, using an empty string or 1.0 where that item lacks the name. The item
 * count is fixed at construction, so every item array has the same length.
 */
package fr.sd.prog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Description of a page, read from the dune_folder.txt of its folder: "key = value" lines, blank
 * lines and "#" comments skipped. A missing file or key gives the default value.
 */
public class DuneFolder {

	/**
	 * Holds the trimmed text on each side of the first '=' of a line, so a value may itself
	 * contain '='. A later line with the same key replaces the earlier one.
	 */
	private Map<String, String> keys = new HashMap<String, String>();
	// number of items: item.0 to item.(itemCount-1)
	private int itemCount;

	public DuneFolder(String folderPath) {
		File file = new File(folderPath, "dune_folder.txt");
		if (file.exists()) {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					int equal = line.indexOf('=');
					// Blank lines and '#' lines are dropped even when they hold an '=', and a line
					// with no '=' is skipped rather than failing; for example "# comment = no"
					// adds no key.
					if (line.isEmpty() || line.startsWith("#") || equal < 0) continue;
					keys.put(line.substring(0, equal).trim(), line.substring(equal + 1).trim());
				}
			} catch (IOException e) {
				// A read error keeps the keys read before it, and the object is still built, with
				// defaults for the rest.
				e.printStackTrace();
			}
		}
		// items are numbered from 0 without gap
		while (hasItem(itemCount)) itemCount++;
	}

	/**
	 * Scans every key, so counting items costs the item count times the key count. Any one name
	 * makes an item exist: item.1.media_url alone counts item 1.
	 */
	private boolean hasItem(int n) {
		for (String key : keys.keySet()) {
			// The trailing dot stops item.1 from matching keys of item 10, such as
			// item.10.caption.
			if (key.startsWith("item." + n + ".")) return true;
		}
		return false;
	}

	private String get(String key) {
		// Returns an empty string both for an absent key and for a key set to nothing, so callers
		// cannot tell the two apart.
		return keys.containsKey(key) ? keys.get(key) : "";
	}

	private int getInt(String key, int def) {
		// Only an absent key gets the default; a present but non-numeric value throws
		// NumberFormatException to the caller.
		return keys.containsKey(key) ? Integer.parseInt(keys.get(key)) : def;
	}

	private float getFloat(String key) {
		// An absent key gives 1.0, the unscaled size; a malformed value throws
		// NumberFormatException.
		return keys.containsKey(key) ? Float.parseFloat(keys.get(key)) : 1.0f;
	}

	private String[] getItems(String name) {
		String[] items = new String[itemCount];
		for (int i = 0; i < itemCount; i++) items[i] = get("item." + i + "." + name);
		return items;
	}

	private float[] getItemsFloat(String name) {
		float[] items = new float[itemCount];
		for (int i = 0; i < itemCount; i++) items[i] = getFloat("item." + i + "." + name);
		return items;
	}

	public String getBackgroundPath() {
		return get("background_path");
	}

	public int getNumCols() {
		return getInt("num_cols", 5);
	}

	public int getNumRows() {
		return getInt("num_rows", 2);
	}

	/**
	 * x, y, width and height of the button area, for a 1920 x 1080 background.
	 */
	public int[] getContentBox() {
		return new int[] {getInt("content_box_x", 0), getInt("content_box_y", 0), getInt("content_box_width", 1920), getInt("content_box_height", 1080)};
	}

	public String getPaintIconSelectionBox() {
		return get("paint_icon_selection_box");
	}

	public String getAllChildrenPaintIconSelectionBox() {
		return get("all_children.paint_icon_selection_box");
	}

	public String[] getSystemFiles() {
		// Splits on commas together with the spaces around them, so "a , b" gives a and b; an
		// empty value gives an empty array rather than one empty name.
		return get("system_files").isEmpty() ? new String[0] : get("system_files").split("\\s*,\\s*");
	}

	public String getIconPath() {
		return get("icon_path");
	}

	public String getIconSelPath() {
		return get("icon_sel_path");
	}

	public float getIconScaleFactor() {
		return getFloat("icon_scale_factor");
	}

	public float getIconSelScaleFactor() {
		return getFloat("icon_sel_scale_factor");
	}

	public String getMediaUrl() {
		return get("media_url");
	}

	public String getMediaAction() {
		return get("media_action");
	}

	public String[] getItemCaption() {
		return getItems("caption");
	}

	public String[] getItemMediaUrl() {
		return getItems("media_url");
	}

	public String[] getItemIconPath() {
		return getItems("icon_path");
	}

	public String[] getItemIconSelPath() {
		return getItems("icon_sel_path");
	}

	public float[] getItemIconScaleFactor() {
		return getItemsFloat("icon_scale_factor");
	}

	public float[] getItemIconSelScaleFactor() {
		return getItemsFloat("icon_sel_scale_factor");
	}
}
