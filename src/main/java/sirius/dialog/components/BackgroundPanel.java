package sirius.dialog.components;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Panel that paints its image behind its children (stretched to the panel's size).
 */
public class BackgroundPanel extends JPanel {

	private Image image;

	public BackgroundPanel(Image image) {
		this.image = image;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null) {
			g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
		}
	}
}
