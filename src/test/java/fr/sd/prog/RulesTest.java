/*
 * Checks the page description parser and the .aai reader directly, with no window, on files
 * written into a fresh temporary folder.
 */
package fr.sd.prog;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The page descriptions and the player's icon format.
 */
class RulesTest {

	@TempDir
	File dir;

	@Test
	void duneFolderReadsKeysItemsAndDefaults() throws Exception {
		// Covers a comment holding '=', padding with a trailing \r, a value holding '=', and
		// item.3 after a missing item.2.
		Files.writeString(new File(dir, "dune_folder.txt").toPath(), "# comment = no\n\n  num_cols=3 \r\ncontent_box_y = 40\n"
				+ "system_files = a , b\nicon_scale_factor = 0.5\nitem.0.caption = Play\nitem.1.media_url = x = y\n"
				+ "item.1.icon_sel_scale_factor = 2\nitem.3.caption = gap\n");
		DuneFolder folder = new DuneFolder(dir.getPath());
		assertEquals(3, folder.getNumCols());
		assertEquals(2, folder.getNumRows());
		assertArrayEquals(new int[] {0, 40, 1920, 1080}, folder.getContentBox());
		assertArrayEquals(new String[] {"a", "b"}, folder.getSystemFiles());
		assertEquals(0.5f, folder.getIconScaleFactor());
		assertEquals("", folder.getBackgroundPath());
		// items stop at the first missing number
		assertArrayEquals(new String[] {"Play", ""}, folder.getItemCaption());
		assertArrayEquals(new String[] {"", "x = y"}, folder.getItemMediaUrl());
		// Item 0 has no icon_sel_scale_factor, so it gets 1.0.
		assertArrayEquals(new float[] {1.0f, 2.0f}, folder.getItemIconSelScaleFactor());

		// A folder with no settings file gives every default and empty item arrays.
		DuneFolder none = new DuneFolder(new File(dir, "none").getPath());
		assertEquals(5, none.getNumCols());
		assertEquals(0, none.getSystemFiles().length);
		assertEquals(0, none.getItemMediaUrl().length);
	}

	@Test
	void aaiIconIsReadAsBlueGreenRedAlpha() throws Exception {
		File aai = new File(dir, "icon.AAI");
		// Width 2, height 1. Pixel 0 is blue 1, green 2, red 3, alpha 255, giving 0xFF030201;
		// pixel 1 is 10, 20, 200, 0x40, giving 0x40C8140A. The upper-case extension is still
		// matched.
		Files.write(aai.toPath(), new byte[] {2, 0, 0, 0, 1, 0, 0, 0, 1, 2, 3, (byte) 255, 10, 20, (byte) 200, 0x40});
		BufferedImage img = ImageUtil.convertFileIcon(aai);
		assertEquals(0xFF030201, img.getRGB(0, 0));
		assertEquals(0x40C8140A, img.getRGB(1, 0));
		// Only one pixel byte follows the size, so reading runs out of bytes and the reader
		// returns null.
		Files.write(aai.toPath(), new byte[] {2, 0, 0, 0, 1, 0, 0, 0, 1});
		assertNull(ImageUtil.convertFileIcon(aai));
	}
}
