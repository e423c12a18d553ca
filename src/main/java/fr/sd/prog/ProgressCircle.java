package fr.sd.prog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Loading spinner of the glass panel: while indeterminate, an arc turns in its centre instead of
 * the bar.
 */
public class ProgressCircle extends JProgressBar {
	private static final long serialVersionUID = 1L;

	// turns the arc: each paint while indeterminate asks for the next, so it stops once hidden
	private Timer timer = new Timer(40, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			repaint();
		}
	});

	public ProgressCircle() {
		setOpaque(false);
		setBorderPainted(false);
		timer.setRepeats(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (! isIndeterminate()) {
			super.paintComponent(g);
			return;
		}
		int size = Math.min(getWidth(), getHeight()) / 8;
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(Math.max(2, size / 10)));
		g2.setColor(Color.LIGHT_GRAY);
		int angle = (int) (System.currentTimeMillis() / 4 % 360);
		g2.drawArc((getWidth() - size) / 2, (getHeight() - size) / 2, size, size, -angle, 270);
		timer.restart();
	}
}
