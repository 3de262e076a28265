/*
 * Tests the tabbed tables shown for a selection in the STF log: which tabs each tree level gives,
 * the order and values of their columns, and CSV export of the shown table. The log is read once
 * before all tests, so each test only selects nodes and reads the tables.
 */
package combatlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TableTest {

	/**
	 * The first JTabbedPane of the main window, taken once and shared by all tests.
	 */
	private static JTabbedPane tables;

	@BeforeAll
	static void start() throws IOException {
		// Fixture.start returns the frame whose content pane holds the tables.
		tables = Fixture.find(Fixture.start().getContentPane(), JTabbedPane.class).get(0);
		Fixture.read(Fixture.write("stf/Combatlog.Log", Fixture.STF));
	}

	private static List<String> tabs() {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tables.getTabCount(); i++)
			titles.add(tables.getTitleAt(i));
		return titles;
	}

	private static List<String> column(int tab, int column) {
		// Each tab holds a JScrollPane with a JTable as viewport view. Cells are compared as
		// String.valueOf text, so a float 2900 reads "2900.0" and an empty cell reads "null".
		JTable table = (JTable) ((JScrollPane) tables.getComponentAt(tab)).getViewport().getView();
		List<String> values = new ArrayList<>();
		for (int row = 0; row < table.getRowCount(); row++)
			values.add(String.valueOf(table.getValueAt(row, column)));
		return values;
	}

	@Test
	void eachSelectionHasItsTabs() {
		Fixture.select("STF");
		// A combat gives eight tabs, a player nine and an ability two, so the selection's level
		// decides the table set.
		assertEquals(List.of("Overview", "Damage Out", "Damage In", "Hits Out", "Hits In", "Heal Out", "Heal In", "Kills"), tabs());
		// sorted by damage, highest first
		assertEquals(List.of("Nova", "Kirk", "Borg Cube (4367)"), column(0, 0));
		assertEquals(List.of("2900.0", "2000.0", "800.0"), column(0, 1));

		Fixture.select("STF", "Nova");
		assertEquals(List.of("Dmg With", "Dmg To", "Dmg From", "Hits With", "Hits To", "Hits From", "Heal With", "Heal To", "Heal From"), tabs());
		// "Sum Pets": the pet's damage in one row beside the abilities
		assertTrue(column(0, 0).contains("Pets (Sum)"));

		Fixture.select("STF", "Nova", "Attack Abilities", "Dual Phaser Beam Bank - Overload III");
		// Below the ability the tables list targets: one target, the cube, with 1500 of damage.
		assertEquals(List.of("Damage To", "Hits To"), tabs());
		assertEquals(List.of("Borg Cube (4367)"), column(0, 0));
		assertEquals(List.of("1500.0"), column(0, 1));
	}

	@Test
	void aPetsHitsCountOnceForItsOwner() {
		Fixture.select("STF");
		assertEquals("Hits Out", tables.getTitleAt(3));
		// Nova: three hits of her own, one of them a miss, and one of her pet
		assertEquals(List.of("Nova", "Kirk", "Borg Cube (4367)"), column(3, 0));
		// Column 1 counts hits: Nova's four are her three and her pet's one, while Kirk and the
		// cube have one each.
		assertEquals(List.of("4.0", "1.0", "1.0"), column(3, 1));
		// This matches one in three as a float percentage, so this column counts her own three
		// hits only, not the pet's.
		assertEquals("33.333332", column(3, 8).get(0));
	}

	@Test
	void theShownTableIsExportedAsCsv() throws Exception {
		Fixture.select("STF");
		Path csv = Fixture.dir.resolve("overview.csv");
		// writeCSV is called straight on the frame; the run lasts until the "Export complete"
		// message, which must be the only one shown.
		List<String> messages = Fixture.answering(null, "Export complete", () -> Fixture.frame.writeCSV(csv.toFile()));
		assertEquals(List.of("Export complete!"), messages);
		List<String> lines = Files.readAllLines(csv, StandardCharsets.UTF_8);
		// Fields are split by semicolons, and the header takes the overview's column names.
		assertEquals("Entity;Damage;Dps;% of Table;Max One-Hit;Heal;Damage IN;Killed;Time", lines.get(0));
		// Four lines: the header and one line for each of the three rows.
		assertEquals(4, lines.size());
		// Numbers are written with a comma thousands separator and six decimals, so 2900 becomes
		// "2,900.000000".
		assertTrue(lines.get(1).startsWith("Nova;2,900.000000;"), lines.get(1));
	}
}
