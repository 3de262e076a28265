package combatlog;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CopyTest {

	private static final String DEFAULT_COPY = "CLR\u2014STF Space[0:06]\u2014 Dmg(DPS) \u2014Nova 2,900(580) Kirk 2,000(2,000) ";

	@BeforeAll
	static void start() throws IOException {
		Fixture.start();
		Fixture.read(Fixture.write("stf/Combatlog.Log", Fixture.STF));
		// two more formats after the default one, as the format dialog saves them
		Fixture.writeSettings("{3} baseavg/avg \nCustom\n{x} damage\nBroken\n{3} inapsk \nReceived\n");
		AdvancedSettings.loadSettings();
		Combat.currentCombat = Fixture.combat("STF Space");
	}

	private static String copy(int format) throws Exception {
		Combat.toClipboard(format);
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	@Test
	void theDefaultFormatListsThePlayersByDamage() throws Exception {
		assertEquals(DEFAULT_COPY, copy(0));
	}

	@Test
	void aCustomFormatCutsTheNamesAndReplacesItsKeys() throws Exception {
		// Nova: 4700 base damage and 2900 damage in 4 attacks, her pet's one among them
		assertEquals("CLR\u2014STF Space[0:06]\u2014Nov 1,175/725 Kir 2,000/2,000 ", copy(1));
	}

	@Test
	void aBrokenFormatIsResetToTheDefault() throws Exception {
		assertEquals(DEFAULT_COPY, copy(2));
		assertEquals(AdvancedSettings.getFormatString(0), AdvancedSettings.getFormatString(2));
	}

	@Test
	void aCopyThatFailsWithTheDefaultFormatEnds() throws Exception {
		Combat stf = Combat.currentCombat;
		// "@handle" cannot be shown for a player without "@" in the handle
		Fixture.read(Fixture.write("handle/Combatlog.Log",
				"25:03:14:20:00:01.0::Spock,P[203@888 Spock],,*,Borg Cube,C[4367 Borg_Cube],Phaser Array,Pn.Pa1,Phaser,,700,800\n"));
		Combat.currentCombat = CombatLog.getCombatList().get(0);
		Fixture.setting(16, "1");
		try {
			assertDoesNotThrow(() -> Combat.toClipboard(0));
		} finally {
			Fixture.setting(16, "0");
			Combat.currentCombat = stf;
		}
	}

	@Test
	void hitsReceivedPerSecondKeepTheirFraction() throws Exception {
		// Nova is hit once in the 6 seconds of the combat
		assertEquals("CLR\u2014STF Space[0:06]\u2014Nov 0.2 Kir 0.0 ", copy(3));
	}
}
