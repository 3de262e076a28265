/*
 * Tests the two file actions of the main window's buttons: saving the selected combat into a
 * saved_combats folder, and clearing up the log file. Each test writes its own log under its own
 * folder of Fixture.dir and reads it. It then selects a tree node and clicks the button.
 * Fixture.answering stands in for the user at the dialogs the click opens and returns the messages
 * they showed.
 */
package combatlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** By name, so clearing up comes last: its log stays in the path field, where the program reads it again. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class SaveAndClearUpTest {

	@BeforeAll
	static void start() throws IOException {
		Fixture.start();
	}

	/**
	 * Finds a button by its exact text in the frame's content pane. If no button has that text, it
	 * throws with the text as message, so a renamed button fails the test at once instead of
	 * giving null.
	 */
	private static JButton button(String text) {
		for (JButton b : Fixture.find(Fixture.frame.getContentPane(), JButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new IllegalArgumentException(text);
	}

	@Test
	void aSavedCombatIsReadBackWithTheSameFigures() throws Exception {
		// The log holds the STF combat and then the PVP one, so selecting "STF" must save only the
		// first; the answer "mine" becomes the file name checked below.
		Fixture.read(Fixture.write("save/Combatlog.Log", Fixture.STF + Fixture.PVP));
		Fixture.select("STF");
		Fixture.answering("mine", "name for this combat", () -> button("Save Combat!").doClick());

		Path saved = Fixture.dir.resolve("save/saved_combats/mine.log");
		// The saved file must hold exactly the STF lines, with nothing of the PVP lines that
		// follow them in the log.
		assertEquals(Fixture.STF, new String(Files.readAllBytes(saved), StandardCharsets.UTF_8));
		Combat original = Fixture.combat("STF Space");
		// An ArchiveCombat has its figures only after update(), which reads the saved file; they
		// must equal those of the combat read from the full log.
		ArchiveCombat archive = new ArchiveCombat(saved.toFile());
		archive.update();
		assertEquals(original.getDamage(), archive.getDamage());
		assertEquals(original.getShieldDamage(), archive.getShieldDamage());
		assertEquals(original.getHeal(), archive.getHeal());
		assertEquals(original.getKills(), archive.getKills());
	}

	@Test
	void aCombatReadBackIsSavedAgain() throws Exception {
		// The saved combat is written before the log is read, so the read lists it as "Archived:
		// mine"; saving that selection under "again" must copy its PVP text unchanged.
		Fixture.write("again/saved_combats/mine.log", Fixture.PVP);
		Fixture.read(Fixture.write("again/Combatlog.Log", Fixture.STF + Fixture.PVP));
		Fixture.select("Archived: mine");
		Fixture.answering("again", "name for this combat", () -> button("Save Combat!").doClick());
		assertEquals(Fixture.PVP, new String(Files.readAllBytes(Fixture.dir.resolve("again/saved_combats/again.log")), StandardCharsets.UTF_8));
	}

	@Test
	void clearingUpKeepsOnlyTheLastCombat() throws Exception {
		Path log = Fixture.read(Fixture.write("clear/Combatlog.Log", Fixture.STF + Fixture.PVP));
		// The first text field is the path field, and the clear-up action works on the file named
		// there.
		Fixture.find(Fixture.frame.getContentPane(), JTextField.class).get(0).setText(log.toString());
		// A null answer is given, and the run lasts until the message containing "Cleaning
		// complete". The first message collected is the warning checked next.
		List<String> messages = Fixture.answering(null, "Cleaning complete", () -> button("Clear up Logfile!").doClick());
		assertTrue(messages.get(0).startsWith("Warning: DO NOT USE THIS WHILE IN COMBAT!"), messages.get(0));
		// After clearing up, the log keeps only the PVP lines, the last combat it held.
		assertEquals(Fixture.PVP, new String(Files.readAllBytes(log), StandardCharsets.UTF_8));
	}
}
