/*
 * Checks a combat, asks it for its mission and posts a plain-text summary of its players to the
 * league's server, then shows the server's reply. The flag correct must be set by whoever reads
 * the log. isuploading stays true from the first check that passes until post returns, and finally
 * clears it on every path.
 */
package combatlog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Uploads a combat to the DPS-League, once the league's server has validated its mission.
 */
public final class Upload {

	/** Whether the log was read with the current settings. */
	public static boolean correct = false;
	/** Set while an upload runs; auto refresh pauses meanwhile. */
	public static boolean isuploading = false;

	private static final String UPLOAD_URL = "http://requirements.example/files/league/upload.php";

	private Upload() {
	}

	public static void post(Combat c) {
		// A refusal here returns before isuploading is set.
		if (c == null || !correct || !AdvancedSettings.isDPSSetting()) {
			ShowMessage.errorMessage("Only a combat read with the DPS-Channel settings can be uploaded.\n"
					+ "Select \"Use DPS-Channel Settings\" in the Advanced Settings and read the log again.", "Upload refused");
			return;
		}
		isuploading = true;
		try {
			// validate answers "unknown", "invalid " followed by a mission name, or the mission
			// name to send.
			String mission = c.validate();
			if (mission.equals("unknown")) {
				ShowMessage.errorMessage("The mission of this combat is not part of the DPS-League.", "Upload refused");
				return;
			}
			if (mission.startsWith("invalid ")) {
				// substring(8) drops the eight characters of "invalid ", so "invalid Foo" shows
				// Foo.
				ShowMessage.errorMessage("This combat does not meet the requirements of the mission \"" + mission.substring(8) + "\".", "Upload refused");
				return;
			}
			StringBuilder body = new StringBuilder();
			body.append("mission=").append(mission).append("\n");
			body.append("time=").append(c.getTime()).append("\n");
			body.append("hash=").append(c.export(true)).append("\n");
			body.append("uploader=").append(TeamCalculation.getAnchorName()).append("\n");
			for (Entity e : c.getEntitiesInCombat()) {
				// Each player becomes "handle;rate" with the rate in two decimals, as damage plus
				// shield damage over the player's time; Locale.ROOT keeps the decimal point in any
				// locale, so 2900 over 4 gives 725.00.
				if (e.isPlayer()) {
					body.append("player=").append(e.getHandleName()).append(";")
							.append(String.format(Locale.ROOT, "%.2f", (e.getDamage() + e.getShieldDamage()) / e.getTime())).append("\n");
				}
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			StringBuilder answer = new StringBuilder();
			// Reading the answer sends the request; for an error status, getInputStream throws an
			// IOException, which the catch below reports.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line = reader.readLine(); line != null; line = reader.readLine())
					answer.append(line).append("\n");
			}
			ShowMessage.infoMessage(answer.toString(), "DPS-League");
		} catch (IOException e) {
			// Only IOException is caught here; the finally still clears isuploading if anything
			// else is thrown.
			ShowMessage.errorMessage("The DPS-League server can't be reached:\n" + e, "Upload failed");
		} finally {
			isuploading = false;
		}
	}
}
