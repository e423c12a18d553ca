/*
 * Drives the interface as a user would. Each step runs on the Swing event thread through onEdt,
 * and the test thread then polls with until, because the tests expect a page to finish loading
 * after the call that starts it. The workspace built before each test gives a root page showing 2
 * x 2 buttons: subfolders a, b and c, a system folder listed in system_files, and two items. The
 * media page holds five items in one column. The current page is read back through
 * getConvertPath("", 2), and the grid's buttons from layer 1 of the layered pane.
 */
package fr.sd.prog;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job run as a user does, on a workspace written in a temporary folder: root page with the
 * subfolders a (.aai icon), b and c (both browse to ../a), and the items Browse (../media) and Play.
 */
class InterfaceYadisTest {

	/**
	 * JUnit creates a fresh folder for each test, so no state carries from one test to the next.
	 */
	@TempDir
	File ws;
	File root;
	InterfaceYadis ui;

	@BeforeEach
	void workspace() throws Exception {
		root = new File(ws, "interface");
		// The content box 960, 540, 960 x 540 is the lower right quarter of the 1920 x 1080
		// background. Item 1's storage path is expected to map to media/film.mkv through
		// data/film.mkv.xml.
		write("interface/dune_folder.txt", "# root\nbackground_path = bg.png\nnum_cols = 2\nnum_rows = 2\ncontent_box_x = 960\n"
				+ "content_box_y = 540\ncontent_box_width = 960\ncontent_box_height = 540\nall_children.paint_icon_selection_box = yes\n"
				+ "system_files = system, other\nitem.0.caption = Browse\nitem.0.media_url = ../media\n"
				+ "item.1.caption = Play\nitem.1.media_url = storage/usb/film.mkv\n");
		write("interface/a/dune_folder.txt", "num_cols = 1\nnum_rows = 1\nbackground_path = missing.png\nicon_path = icon.aai\n"
				+ "item.0.caption = One\nitem.1.caption = Two\nitem.2.caption = Three\n");
		// A 1 x 1 icon: width 1 and height 1 as little-endian ints, then blue 200, green 0, red 0,
		// alpha 255, which reads as 0xFF0000C8, the 0x0000C8 looked for at 587.
		Files.write(new File(root, "a/icon.aai").toPath(), new byte[] {1, 0, 0, 0, 1, 0, 0, 0, (byte) 200, 0, 0, (byte) 255});
		write("interface/b/dune_folder.txt", "media_url = ../a\nmedia_action = browse\nicon_path = icon.png\n");
		write("interface/c/dune_folder.txt", "media_url = ../a\nmedia_action = browse\n");
		new File(root, "system").mkdir();
		ImageIO.write(image(0xFF0000), "png", new File(root, "bg.png"));
		ImageIO.write(image(0x00FF00), "png", new File(root, "b/icon.png"));
		// One column of two rows, over five items numbered 0 to 4.
		write("media/dune_folder.txt", "num_cols = 1\nnum_rows = 2\nitem.0.caption = 0\nitem.1.caption = 1\nitem.2.caption = 2\n"
				+ "item.3.caption = 3\nitem.4.caption = 4\n");
		write("media/film.mkv", "film");
		// Stores the absolute path of the video, which getConvertPath is expected to return for
		// storage/usb/film.mkv.
		write("data/film.mkv.xml", "<video><pathVideo>" + new File(ws, "media/film.mkv") + "</pathVideo></video>");
	}

	@AfterEach
	void close() throws Exception {
		onEdt(() -> {
			// Disposes every window, including the main frame that some tests reopen, so frame()
			// in the next test finds only its own frame.
			for (Window w : Window.getWindows()) w.dispose();
			return null;
		});
	}

	@Test
	void startOpensMainWindowThenInterface() throws Exception {
		MainJFrame.main(new String[] {ws.getPath()});
		assertTrue(until(() -> mainFrame() != null));
		onEdt(() -> {
			((JButton) mainFrame().getContentPane().getComponent(0)).doClick();
			return null;
		});
		// An empty list before means any buttons that are shown count as loaded.
		loaded(Collections.emptyList());
		assertEquals(root, page());
		// Clicking disposes the main frame, so no MainJFrame is showing any more.
		assertNull(mainFrame());
	}

	@Test
	void showPageDrawsBackgroundGridAndIcons() throws Exception {
		List<MyJButtonInterface> shown = open();
		// Three subfolders plus two items, less the system folder, make five positions, of which
		// the 2 x 2 grid shows four.
		assertEquals(4, shown.size()); // 3 subfolders and 2 items, less system, 2 x 2 at a time
		assertEquals(0xFF0000, backgroundColour());
		List<Integer> icons = new ArrayList<>();
		// Whether a or b sits at a given position is not asserted, so only the set of centre
		// colours is checked.
		for (int i = 0; i < 3; i++) icons.add(centre(ui.getBut(i)));
		assertTrue(icons.containsAll(Arrays.asList(0x0000C8, 0x00FF00)), icons.toString());
		BufferedImage img = paint(ui.getBut(0));
		// After loading, position 0 holds the focus. Pixel (1, 1) lies on the first white
		// rectangle, which the test expects because the root sets
		// all_children.paint_icon_selection_box to yes.
		assertEquals(0xFFFFFF, img.getRGB(1, 1) & 0xFFFFFF); // selection box of the root
		// the glass panel blocks input while the clicked page loads
		assertTrue(onEdt(() -> {
			// Clicking and reading the glass panel in one event task checks it before the load can
			// finish.
			ui.getBut(0).doClick();
			return layer(2).isVisible();
		}));
		loaded(shown);
		// The page's background_path names a missing file, and the test expects the bundled light
		// grey image instead.
		assertEquals(0xC0C0C0, backgroundColour()); // missing background: the bundled one
	}

	@Test
	void subfolderIsEnteredDirectlyOrThroughBrowse() throws Exception {
		open();
		// a is entered directly, while b and c each browse to ../a; every way must land on a and
		// return to the root.
		for (int i = 0; i < 3; i++) {
			click(i);
			assertEquals(new File(root, "a"), page());
			back();
			assertEquals(root, page());
		}
	}

	@Test
	void mediaItemBrowsesUnlessPlay() throws Exception {
		open();
		// Position 3 is the Browse item, after the three subfolders, whose ../media resolves to
		// the workspace's media folder.
		click(3);
		assertEquals(new File(ws, "media"), page());
	}

	@Test
	void arrowsMoveWrapAndScroll() throws Exception {
		open();
		// On two columns the positions form rows {0, 1}, {2, 3} and {4}. Right from 1 goes on to
		// 2; down from 2 reaches 4 and scrolls; right from 4 stays put; down from 3 has no 5
		// below, so it goes to 4.
		int[] keys = {KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, KeyEvent.VK_DOWN, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_RIGHT,
				KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_LEFT};
		int[] focus = {1, 2, 4, 4, 2, 3, 4, 3, 2};
		for (int i = 0; i < keys.length; i++) {
			key(keys[i]);
			assertFocus(focus[i]);
			if (i == 2) assertEquals(3, shown().size()); // rows 1 and 2: positions 2 to 4
		}
	}

	@Test
	void wheelMovesAnItemOnOneRowElseAPage() throws Exception {
		open();
		// The media page shows one column of two rows: a notch moves a page of two, from 0 to 2
		// and back to 0. Page a shows one row and one column over three items, so a notch moves
		// one item and stops at 2.
		click(3);
		wheel(1);
		assertFocus(2);
		wheel(-1);
		assertFocus(0);
		back();
		click(0); // a: one row, 3 items
		int[] notches = {1, 1, 1, -1};
		int[] focus = {1, 2, 2, 1};
		for (int i = 0; i < notches.length; i++) {
			wheel(notches[i]);
			assertFocus(focus[i]);
		}
	}

	@Test
	void backRestoresParentAndCursorThenConfirmsOnRoot() throws Exception {
		Locale locale = Locale.getDefault();
		// The French locale makes the quit dialog's text come from the French bundle checked at
		// 683.
		Locale.setDefault(Locale.FRENCH);
		try {
			open();
			key(KeyEvent.VK_RIGHT);
			// The right button, then the middle button, then Escape; each goes back from a to the
			// root, with the focus back on position 1.
			for (int button : new int[] {MouseEvent.BUTTON3, MouseEvent.BUTTON2, 0}) {
				click(1);
				List<MyJButtonInterface> before = shown();
				Component c = before.get(0);
				if (button == 0) key(KeyEvent.VK_ESCAPE);
				else onEdt(() -> {
					c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, button));
					return null;
				});
				loaded(before);
				assertEquals(root, page());
				assertFocus(1);
			}
			// Escape while a clicked page still loads starts no second load
			List<MyJButtonInterface> before = shown();
			onEdt(() -> {
				ui.getBut(0).doClick();
				// Escape is sent to the background in the same event task as the click, while the
				// load of a is still running.
				layer(0).dispatchEvent(new KeyEvent(layer(0), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
				return null;
			});
			loaded(before);
			assertEquals(new File(root, "a"), page());
			back();
			JFrame frame = frame();
			// Posted with invokeLater rather than onEdt because the dialog is expected to be
			// modal; while it stays open, the event task would not return and task.get() would
			// wait.
			SwingUtilities.invokeLater(() -> ui.backInterface());
			assertTrue(until(() -> dialog() != null));
			onEdt(() -> {
				JOptionPane pane = (JOptionPane) dialog().getContentPane().getComponent(0);
				assertEquals("Quitter l'interface ?", pane.getMessage());
				// Setting the value closes the option pane's dialog with the Yes answer.
				pane.setValue(JOptionPane.YES_OPTION);
				return null;
			});
			assertTrue(until(() -> mainFrame() != null && ! frame.isDisplayable()));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void f11TogglesFullScreenAndResizeLaysOut() throws Exception {
		open();
		JFrame frame = frame();
		// The first F11 gives a decorated frame, so the interface starts full screen and
		// undecorated.
		key(KeyEvent.VK_F11);
		assertTrue(until(() -> ! frame.isUndecorated() && frame.isShowing()));
		key(KeyEvent.VK_F11);
		assertTrue(until(() -> frame.isUndecorated() && frame.isShowing()));
		onEdt(() -> {
			// Undecorated, the content is 640 x 480; a 16:9 background is 640 x 360 at y (480 -
			// 360) / 2 = 60. The box starts at 960 / 1920 x 640 = 320 and 60 + 540 / 1080 x 360 =
			// 240, sized 320 x 180.
			frame.setSize(640, 480);
			return null;
		});
		// 640 x 360 background at y 60, content box in its lower right quarter
		assertTrue(until(() -> layer(1).getBounds().equals(new java.awt.Rectangle(320, 240, 320, 180))));
	}

	@Test
	void deviceModeLooksNoStorageUp() throws Exception {
		// With the flag set, a storage path comes back unchanged instead of being looked up in
		// data.
		onEdt(() -> ui = new InterfaceYadis(root.getPath(), true));
		loaded(Collections.emptyList());
		assertEquals(root, page());
		assertEquals(new File("storage/usb/film.mkv"), InterfaceYadis.getConvertPath("storage/usb/film.mkv", 0));
	}

	@Test
	void convertPathRules() throws Exception {
		open();
		// The page is now a. Mode 0 resolves ../x against a, mode 1 against a folder below a, and
		// mode 2 plain paths inside a.
		click(0);
		File a = new File(root, "a");
		assertEquals(new File(root, "x"), InterfaceYadis.getConvertPath("../x", 0));
		assertEquals(new File(ws, "x"), InterfaceYadis.getConvertPath("../../x", 0));
		assertEquals(new File(a, "x"), InterfaceYadis.getConvertPath("../x", 1));
		assertEquals(new File(root, "x"), InterfaceYadis.getConvertPath("../../x", 1));
		assertEquals(new File(a, "x/y.png"), InterfaceYadis.getConvertPath("x/y.png", 2));
		assertEquals(new File(ws, "media/film.mkv"), InterfaceYadis.getConvertPath("storage/usb/film.mkv", 0));
		// A storage file without a data file gives an empty path.
		assertEquals(new File(""), InterfaceYadis.getConvertPath("storage/usb/none.mkv", 1));
		// An smb URL loses its scheme and user, leaving a //host/share path.
		assertEquals(new File("//host/share/f.mkv"), InterfaceYadis.getConvertPath("smb://me@host/share/f.mkv", 0));
		assertEquals(new File("/Videos/f.mkv"), InterfaceYadis.getConvertPath("D:/Videos/f.mkv", 1));
	}

	// helpers

	void write(String path, String text) throws Exception {
		File file = new File(ws, path);
		// Creates the missing parent folders, since the workspace starts empty.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	static BufferedImage image(int rgb) {
		BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 16; i++) img.setRGB(i % 4, i / 4, rgb);
		return img;
	}

	/**
	 * Blocks the calling thread until the task has run on the event thread, and returns its
	 * result; an exception or failed assertion inside comes back from get as an
	 * ExecutionException, so the test fails. It must not be called from the event thread itself.
	 */
	static <T> T onEdt(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<T>(c);
		SwingUtilities.invokeLater(task);
		return task.get();
	}

	/**
	 * Up to 200 checks, 50 ms apart, about ten seconds, each run on the event thread.
	 */
	static boolean until(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (onEdt(c)) return true;
			Thread.sleep(50);
		}
		return false;
	}

	List<MyJButtonInterface> open() throws Exception {
		onEdt(() -> ui = new InterfaceYadis(ws.getPath()));
		return loaded(Collections.emptyList());
	}

	/** Waits until the grid shows buttons other than those before, the glass panel hidden. */
	List<MyJButtonInterface> loaded(List<MyJButtonInterface> before) throws Exception {
		// Buttons not found in before show that the new page has replaced the old one, and a
		// hidden glass panel shows that its load has ended.
		assertTrue(until(() -> frame() != null && ! shown().isEmpty() && Collections.disjoint(shown(), before)
				&& ! layer(2).isVisible()));
		// The result is ignored: focus may never arrive without a window manager, so this only
		// waits for it.
		until(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof MyJButtonInterface);
		return onEdt(() -> shown());
	}

	void click(int position) throws Exception {
		List<MyJButtonInterface> before = onEdt(() -> shown());
		onEdt(() -> {
			ui.getBut(position).doClick();
			return null;
		});
		loaded(before);
	}

	void back() throws Exception {
		List<MyJButtonInterface> before = onEdt(() -> shown());
		onEdt(() -> {
			ui.backInterface();
			return null;
		});
		loaded(before);
	}

	static File page() {
		return InterfaceYadis.getConvertPath("", 2);
	}

	void key(int code) throws Exception {
		onEdt(() -> {
			Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			// without a window manager, a frame shown again may stay unfocused: the background holds the keys
			if (c == null) c = layer(0);
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
	}

	void wheel(int notches) throws Exception {
		onEdt(() -> {
			// The wheel event goes to the content pane rather than to a button.
			Component lp = frame().getContentPane();
			lp.dispatchEvent(new MouseWheelEvent(lp, MouseEvent.MOUSE_WHEEL, 0, 0, 1, 1, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, notches));
			return null;
		});
	}

	void assertFocus(int position) throws Exception {
		assertTrue(until(() -> ui.getBut(position).isFocusOwner()), "focus on " + position);
	}

	static JFrame frame() {
		for (Frame f : Frame.getFrames()) {
			// Comparing the exact class skips MainJFrame, and a disposed frame is not displayable,
			// so it is skipped too.
			if (f.isDisplayable() && f.getClass() == JFrame.class) return (JFrame) f;
		}
		return null;
	}

	static MainJFrame mainFrame() {
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && f instanceof MainJFrame) return (MainJFrame) f;
		}
		return null;
	}

	static JDialog dialog() {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JDialog) return (JDialog) w;
		}
		return null;
	}

	/** The interface's panel in a layer: 0 the background, 1 the grid, 2 the glass panel. */
	static Component layer(int layer) {
		return ((JLayeredPane) frame().getContentPane()).getComponentsInLayer(layer)[0];
	}

	static List<MyJButtonInterface> shown() {
		List<MyJButtonInterface> buttons = new ArrayList<>();
		for (Component c : ((java.awt.Container) layer(1)).getComponents()) buttons.add((MyJButtonInterface) c);
		return buttons;
	}

	static BufferedImage paint(Component c) throws Exception {
		return onEdt(() -> {
			BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
			// The image has no alpha, so parts left unpainted stay black.
			c.paint(img.getGraphics());
			return img;
		});
	}

	static int centre(Component c) throws Exception {
		BufferedImage img = paint(c);
		return img.getRGB(img.getWidth() / 2, img.getHeight() / 2) & 0xFFFFFF;
	}

	static int backgroundColour() throws Exception {
		return centre(layer(0));
	}
}
