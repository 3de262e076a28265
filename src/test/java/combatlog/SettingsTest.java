/*
 * Checks that settings survive a restart. They are written either as Settings.ini text or by
 * Frame.exit, then read back by a new Frame, by MiniMode and by the loadSettings calls of
 * PieChartWindow and AdvancedCalculation. The tests share the settings file in Fixture's folder
 * and the static state of SettingPanel and TeamCalculation. So each test sets, before it asserts,
 * everything it checks.
 */
package combatlog;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.security.Permission;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingsTest {

	@BeforeAll
	static void start() throws IOException {
		Fixture.start();
	}

	/** Lets Frame.exit write its settings, but not end the JVM. */
	@SuppressWarnings("removal")
	private static void exitWithoutEnding() {
		// Every permission is granted except ending the JVM. So exit runs through to its
		// System.exit call, which then throws, and assertThrows proves exit got that far. The
		// finally block removes the manager again for the tests that follow.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertThrows(SecurityException.class, Fixture.frame::exit);
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	void aFormatSavedWithoutANameLeavesTheNextStartWorking() throws IOException {
		// A format text with an empty line after it; the constructor reading these settings must
		// not fail, and AdvancedSettings must give the same text back at the end of what it would
		// save.
		Fixture.writeSettings("{3} damage\nMine\n{5} dps\n\n");
		new Frame();
		assertTrue(AdvancedSettings.saveFormatString().endsWith("{3} damage\nMine\n{5} dps\n\n"), AdvancedSettings.saveFormatString());
	}

	@Test
	void aHiddenFramelessMiniModeStaysHiddenWithAFormatNoLongerThere() throws IOException {
		// hidden, frameless, and the eighth copy format chosen
		Fixture.write("Settings.ini", "MINI=false,10,20,300,200,128,-1,-16777216,true,7\n");
		MiniMode mini = MiniMode.getInstance();
		// Loading must not throw though the chosen copy format does not exist; the window must
		// still come up frameless and hidden, as the line says.
		assertDoesNotThrow(mini::loadSettings);
		assertTrue(mini.isUndecorated());
		assertFalse(mini.isVisible());
	}

	@Test
	void whatExitWritesComesBackOnTheNextStart() throws IOException {
		SettingPanel.loadSettings(new String[] { "false", "false", "false", "7", "true" });
		TeamCalculation.setAnchorName("@me");
		Fixture.frame.setBounds(5, 6, 1100, 800);
		PieChartWindow.getInstance().setBounds(11, 22, 333, 222);
		AdvancedCalculation.getInstance().setLocation(33, 44);
		// Settings are written here. The lines after it set every value to something else, so the
		// next Frame can only show the earlier values by reading what exit wrote.
		exitWithoutEnding();

		SettingPanel.loadSettings(new String[] { "true", "false", "true", "5", "false" });
		TeamCalculation.setAnchorName("");
		PieChartWindow.getInstance().setBounds(0, 0, 500, 400);
		AdvancedCalculation.getInstance().setLocation(0, 0);

		// The Frame constructor restores its own bounds and the SettingPanel and anchor values.
		// PieChartWindow and AdvancedCalculation get theirs back only through their loadSettings
		// calls below.
		Frame next = new Frame();
		assertEquals(new Rectangle(5, 6, 1100, 800), next.getBounds());
		assertFalse(SettingPanel.isShowNpcs());
		// The "7" loaded before exit comes back as 3.5, not as the 5 loaded after it.
		assertEquals(3.5f, SettingPanel.getTimeBetweenCombats());
		assertTrue(SettingPanel.isShowPetsTable());
		assertEquals("@me", TeamCalculation.getAnchorName());
		PieChartWindow.getInstance().loadSettings();
		assertEquals(new Rectangle(11, 22, 333, 222), PieChartWindow.getInstance().getBounds());
		AdvancedCalculation.getInstance().loadSettings();
		assertEquals(new Point(33, 44), AdvancedCalculation.getInstance().getLocation());
	}
}
