/*
 * Replacement for the logo library the program imports: only the members the program calls.
 */
package logo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows the added images in turn, the next one every few seconds. A left click is handed to the
 * user, a right click opens the menu of the added items.
 */
public class Logo extends JPanel {

	private static final long serialVersionUID = 1L;

	private final List<Image> logos = new ArrayList<>();
	private final JPopupMenu menu = new JPopupMenu();
	private int current;

	public Logo(final LogoUser user, int seconds) {
		setBackground(Color.BLACK);
		new Timer(seconds * 1000, e -> {
			if (!logos.isEmpty()) {
				current = (current + 1) % logos.size();
				repaint();
			}
		}).start();
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e))
					menu.show(Logo.this, e.getX(), e.getY());
				else if (SwingUtilities.isLeftMouseButton(e))
					user.leftClick(e.getX(), e.getY());
			}
		});
	}

	public void addLogo(Image image) throws LogoException {
		if (image == null)
			throw new LogoException("A logo image is missing.");
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (tracker.isErrorID(0) || image.getWidth(null) <= 0)
			throw new LogoException("A logo image could not be loaded.");
		logos.add(image);
		repaint();
	}

	public JMenuItem addMenuItem(JMenuItem item) {
		return menu.add(item);
	}

	public Image getLogo(int i) {
		return logos.get(i);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (!logos.isEmpty())
			g.drawImage(logos.get(current), 0, 0, getWidth(), getHeight(), this);
	}
}
