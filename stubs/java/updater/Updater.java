/*
 * Replacement for the updater library the program imports: only the members the program calls.
 */
package updater;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * A small label that asks the update server, in the background, for the newest version
 * ({@code url + "/version"}, one number) and shows whether the program is up to date.
 */
public class Updater extends JLabel {

	private static final long serialVersionUID = 1L;
	private static final Map<String, Object> PROPERTIES = new HashMap<>();

	public static void setProperty(String key, Object value) {
		PROPERTIES.put(key, value);
	}

	public Updater(final Updateable app, final String url) {
		super("v" + app.getCurrentVersion());
		setForeground(Color.LIGHT_GRAY);
		setFont(new Font("Dialog", Font.PLAIN, 8));
		setToolTipText("Checking for updates ...");
		Thread check = new Thread(() -> {
			String text;
			String tip;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url + "/version").openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
					int newest = Integer.parseInt(reader.readLine().trim());
					if (newest > app.getCurrentVersion()) {
						text = "New!";
						tip = "Version " + newest + " of " + app.getProjectName() + " is available (this is " + app.getCurrentVersion() + ").";
					} else {
						text = "v" + app.getCurrentVersion();
						tip = app.getProjectName() + " is up to date (version " + app.getCurrentVersion() + ").";
					}
				}
			} catch (Exception e) {
				text = "offline";
				tip = "The update server could not be reached.";
			}
			final String label = text;
			final String toolTip = tip;
			SwingUtilities.invokeLater(() -> {
				setText(label);
				setToolTipText(toolTip);
			});
		}, "Updater");
		check.setDaemon(true);
		check.start();
	}
}
