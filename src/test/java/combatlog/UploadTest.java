/*
 * Tests Upload.post against a LeagueServer started on a free port of this machine. The proxy
 * properties send the program's requests to that server. The tests check the message shown to the
 * user and the records the server keeps. The server lives for the whole class and keeps its hashes
 * and records across tests, so a combat recorded in one test counts as already uploaded in any
 * later one.
 */
package combatlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import league.LeagueServer;

/**
 * Uploads against the league's stand-in, which the program's fixed addresses reach through the
 * proxy setting, as in the README's start command.
 */
class UploadTest {

	private static LeagueServer league;

	@BeforeAll
	static void start() throws IOException {
		// Port 0 lets the system choose a free port; mission requirements come from the data file.
		league = new LeagueServer(0, Paths.get("stubs/league/requirements.txt"));
		league.start();
		// The proxy properties are set before the frame starts and before any upload, so every
		// http request made after this goes to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(league.getPort()));
		Fixture.start();
		Fixture.read(Fixture.write("upload/Combatlog.Log", Fixture.STF + Fixture.PVP));
	}

	@AfterAll
	static void stop() {
		league.stop();
	}

	private static String upload(String combat, String lastMessage) throws Exception {
		// post takes the combat as argument, but the current combat is set too before posting.
		Combat.currentCombat = Fixture.combat(combat);
		// The run lasts until a message containing lastMessage, and only the first message is
		// returned. The flag must be false afterwards, so a finished upload, whatever its answer,
		// leaves no upload running.
		List<String> messages = Fixture.answering(null, lastMessage, () -> Upload.post(Combat.currentCombat));
		assertFalse(Upload.isuploading);
		return messages.get(0);
	}

	@Test
	void aCombatIsRecordedOnce() throws Exception {
		assertEquals("Recorded 2 of 2 players for STF Space.\n", upload("STF Space", "Recorded"));
		try (InputStream in = new URL("http://requirements.example/files/league/league.php").openStream()) {
			// league.php lists mission;player;dps;time ordered by key, so Kirk comes before Nova.
			assertEquals("STF Space;Kirk@captain;2000.00;6\nSTF Space;Nova@starwisp;580.00;6\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// The same combat again carries the same hash and is refused, leaving both records as they
		// were.
		assertEquals("Refused: this combat was uploaded before.\n", upload("STF Space", "Refused"));
		// another fight of the mission: only Kirk's better DPS replaces his record
		Fixture.read(Fixture.write("other/Combatlog.Log", Fixture.STF.replace("Kinetic,Flank,2000,2000", "Kinetic,Flank,2500,2500")));
		assertEquals("Recorded 1 of 2 players for STF Space.\n", upload("STF Space", "Recorded"));
		// The original log is read again so later tests select from it.
		Fixture.read(Fixture.write("upload/Combatlog.Log", Fixture.STF + Fixture.PVP));
	}

	@Test
	void combatsOutsideTheLeagueOrItsRequirementsAreRefused() throws Exception {
		assertTrue(upload("PVP", "not part").contains("not part of the DPS-League"));
		// without its kill the cube misses the requirement "Borg_ 1000 true 1"
		Fixture.read(Fixture.write("unkilled/Combatlog.Log", Fixture.STF.substring(0, Fixture.STF.lastIndexOf("25:03:14:20:00:07"))));
		assertTrue(upload("STF Space", "requirements").contains("does not meet the requirements of the mission \"STF Space\""));
		Fixture.read(Fixture.write("upload/Combatlog.Log", Fixture.STF + Fixture.PVP));
	}

	@Test
	void aLogNotReadWithTheCurrentSettingsIsRefused() throws Exception {
		// The flag is restored in finally, as the later tests need uploads allowed.
		Upload.correct = false;
		try {
			assertTrue(upload("STF Space", "DPS-Channel").contains("read with the DPS-Channel settings"));
		} finally {
			Upload.correct = true;
		}
	}

	@Test
	void withoutTheServerTheUploadSaysSo() throws Exception {
		int closed;
		// Binding port 0 and closing the socket again leaves a port nobody listens on, so requests
		// through that proxy fail to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closed));
		try {
			assertTrue(upload("STF Space", "can't be reached").contains("can't be reached"));
		} finally {
			// The proxy is pointed back at the league server for the tests that follow.
			System.setProperty("http.proxyPort", String.valueOf(league.getPort()));
		}
	}
}
