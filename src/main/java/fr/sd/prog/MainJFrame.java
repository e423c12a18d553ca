package fr.sd.prog;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Main window and start of the program. Its button opens the interface of the workspace given on
 * the command line; InterfaceYadis comes back here with a new MainJFrame.
 */
public class MainJFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	public static final Cursor busyCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	public static final Cursor defaultCursor = Cursor.getDefaultCursor();
	public static final URL FAVICON = MainJFrame.class.getResource("favicon.png");

	// workspace holding interface/ and data/, the current folder by default
	private static String repWorkspace = System.getProperty("user.dir");

	public MainJFrame() {
		JButton butInterface = new JButton(new Language().getBundleStrings().getString("str_open_interface"));
		butInterface.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new InterfaceYadis(repWorkspace);
				dispose();
			}
		});
		setIconImage(Toolkit.getDefaultToolkit().getImage(FAVICON));
		setTitle("YadisGet 3.95");
		getContentPane().add(butInterface);
		setMinimumSize(new Dimension(320, 180));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public static void main(String[] args) {
		if (args.length > 0) repWorkspace = args[0];
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new MainJFrame();
			}
		});
	}
}
