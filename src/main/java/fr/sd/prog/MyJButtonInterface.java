package fr.sd.prog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

/**
 * Button of the grid: no face nor border, only its icon, centred and scaled to fit. With the focus
 * it shows its selected icon, and a selection box when the page asks for one ("yes"). An icon
 * given by its path only is read on first paint, relative to the page shown.
 */
public class MyJButtonInterface extends JButton {
	private static final long serialVersionUID = 1L;

	private String iconPath = "";
	private String iconSelectPath = "";
	private float iconScaleFactor = 1.0f;
	private float iconSelScaleFactor = 1.0f;
	private String paintIconSelectionBox = "";
	private BufferedImage imageIcon;
	private BufferedImage iconSelect;
	// true once the paths were read, so that a missing file is read only once
	private boolean iconsLoaded;

	public MyJButtonInterface() {
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (! iconsLoaded) {
			iconsLoaded = true;
			if (imageIcon == null && ! iconPath.isEmpty()) imageIcon = ImageUtil.convertFileIcon(InterfaceYadis.getConvertPath(iconPath, 2));
			if (iconSelect == null && ! iconSelectPath.isEmpty()) iconSelect = ImageUtil.convertFileIcon(InterfaceYadis.getConvertPath(iconSelectPath, 2));
		}
		BufferedImage img = imageIcon;
		float scale = iconScaleFactor;
		if (hasFocus() && iconSelect != null) {
			img = iconSelect;
			scale = iconSelScaleFactor;
		}
		if (img != null) {
			double fit = Math.min((double) getWidth() / img.getWidth(), (double) getHeight() / img.getHeight()) * scale;
			int w = (int) (img.getWidth() * fit);
			int h = (int) (img.getHeight() * fit);
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2.drawImage(img, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, null);
		}
		if (hasFocus() && paintIconSelectionBox.equals("yes")) {
			g.setColor(Color.WHITE);
			g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
			g.drawRect(2, 2, getWidth() - 5, getHeight() - 5);
		}
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setIconSelectPath(String iconSelectPath) {
		this.iconSelectPath = iconSelectPath;
	}

	public void setIconScaleFactor(float iconScaleFactor) {
		this.iconScaleFactor = iconScaleFactor;
	}

	public void setIconSelScaleFactor(float iconSelScaleFactor) {
		this.iconSelScaleFactor = iconSelScaleFactor;
	}

	public void setPaintIconSelectionBox(String paintIconSelectionBox) {
		this.paintIconSelectionBox = paintIconSelectionBox;
	}

	public void setImageIcon(BufferedImage imageIcon) {
		this.imageIcon = imageIcon;
	}

	public void setIconSelect(BufferedImage iconSelect) {
		this.iconSelect = iconSelect;
	}
}
