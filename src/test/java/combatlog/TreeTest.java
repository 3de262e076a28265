/*
 * Tests the combat tree built from a read log: the children of combat, team and player nodes, the
 * filters of the NPC and pet check boxes, and what selecting a node makes current and shows. It
 * also covers reading a saved combat on first use, a TeamNode's shares of damage and heal, and
 * that reading the log again keeps the user's combat and selection. All tests share the frame and
 * the static Combat.currentCombat, so each reads its own log before asserting.
 */
package combatlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TreeTest {

	@BeforeAll
	static void start() throws IOException {
		// The anchor is set before the frame starts. The team and sorting tests below depend on
		// which handles contain "@a".
		TeamCalculation.setAnchorName("@a");
		Fixture.start();
	}

	@Test
	void aPvpCombatListsItsTeams() throws IOException {
		Fixture.read(Fixture.write("pvp/Combatlog.Log", Fixture.PVP));
		// Team nodes come first, then the players, then the NPC with its number in brackets.
		assertEquals(List.of("Team 1", "Team 2", "Ann", "Bob", "Cid", "Drone (77)"), Fixture.children("PVP"));
		// Team 1 holds the two players whose handles contain the anchor "@a".
		assertEquals(List.of("Ann", "Cid"), Fixture.children("PVP", "Team 1"));
		assertEquals(List.of("Bob"), Fixture.children("PVP", "Team 2"));
		assertEquals(List.of("Attack Abilities", "Heal Abilities"), Fixture.children("PVP", "Ann"));
		assertEquals(List.of("Phaser Array", "Photon Torpedo"), Fixture.children("PVP", "Ann", "Attack Abilities"));
	}

	@Test
	void playersWhoseHandlesHoldTheAnchorAreSortedByName() throws IOException {
		// "@a" is in all three handles
		Fixture.read(Fixture.write("anchors/Combatlog.Log", String.join("\n",
				"25:03:14:20:00:01.0::Cy,P[403@1 Cy@a],,*,Borg Cube,C[4367 Borg_Cube],Phaser Array,Pn.Pa1,Phaser,,100,100",
				"25:03:14:20:00:02.0::Al,P[402@2 Al@ab],,*,Borg Cube,C[4367 Borg_Cube],Phaser Array,Pn.Pa1,Phaser,,100,100",
				"25:03:14:20:00:03.0::Bo,P[401@3 Bo@abc],,*,Borg Cube,C[4367 Borg_Cube],Phaser Array,Pn.Pa1,Phaser,,100,100") + "\n"));
		// The log has them in the order Cy, Al, Bo; the tree lists them by name, with the NPC
		// after them.
		assertEquals(List.of("Al", "Bo", "Cy", "Borg Cube (4367)"), Fixture.children("STF"));
	}

	@Test
	void theCheckBoxesShowNpcsAndPets() throws Exception {
		Fixture.read(Fixture.write("stf/Combatlog.Log", Fixture.STF));
		// By default the NPC is listed and the pet is not, but the pet appears under its owner's
		// "Summoned Pets".
		assertEquals(List.of("Kirk", "Nova", "Borg Cube (4367)"), Fixture.children("STF"));
		assertEquals(List.of("Attack Abilities", "Summoned Pets"), Fixture.children("STF", "Nova"));
		assertEquals(List.of("Scorpion Fighter (9001)"), Fixture.children("STF", "Nova", "Summoned Pets"));

		List<JCheckBox> boxes = Fixture.find(Fixture.frame.getContentPane(), JCheckBox.class);
		// This relies on the order the boxes are found in: the first filters NPCs, the second
		// pets.
		JCheckBox npcs = boxes.get(0);
		JCheckBox pets = boxes.get(1);
		// on the event thread, as a click is: the tree is rebuilt there
		SwingUtilities.invokeAndWait(pets::doClick);
		// With the pet box ticked, the fighter gets its own node in the combat.
		assertEquals(List.of("Kirk", "Nova", "Borg Cube (4367)", "Scorpion Fighter (9001)"), Fixture.children("STF"));
		SwingUtilities.invokeAndWait(npcs::doClick);
		// Unticking NPCs removes both the cube and the fighter.
		assertEquals(List.of("Kirk", "Nova"), Fixture.children("STF"));
		SwingUtilities.invokeAndWait(npcs::doClick);
		assertEquals(List.of("Kirk", "Nova", "Borg Cube (4367)"), Fixture.children("STF"));
	}

	@Test
	void aSelectionBecomesTheCurrentCombatAndIsShown() throws IOException {
		Fixture.read(Fixture.write("both/Combatlog.Log", Fixture.STF + Fixture.PVP));
		Fixture.select("STF", "Nova");
		// Selecting a player in the "STF" node makes the "STF Space" combat current and shows the
		// player tabs, headed "Dmg With".
		assertSame(Fixture.combat("STF Space"), Combat.currentCombat);
		JTabbedPane tables = Fixture.find(Fixture.frame.getContentPane(), JTabbedPane.class).get(0);
		assertEquals("Dmg With", tables.getTitleAt(0));
		Fixture.select("PVP", "Team 1");
		assertSame(Fixture.combat("PVP"), Combat.currentCombat);
		// A team node of another combat switches the current combat and shows the overview tables.
		assertEquals("Overview", tables.getTitleAt(0));
	}

	@Test
	void aSavedCombatIsReadOnItsFirstSelection() throws IOException {
		Fixture.write("saved/saved_combats/mine.log", Fixture.PVP);
		Fixture.read(Fixture.write("saved/Combatlog.Log", Fixture.STF));
		// Before its first selection the saved combat has no children, as its file has not been
		// read yet.
		assertTrue(Fixture.children("Archived: mine").isEmpty());
		Fixture.select("Archived: mine");
		ArchiveCombat saved = (ArchiveCombat) Combat.currentCombat;
		// The selection reads the file: Ann's 1300 of damage and the four entities now come from
		// it.
		assertTrue(saved.wasAccessed());
		assertEquals(1300, Fixture.entity(saved, "Ann").getDamage());
		assertEquals(List.of("Ann", "Bob", "Cid", "Drone (77)"), Fixture.children("Archived: mine"));
	}

	@Test
	void aTeamNodeSharesTheTeamsDamageAndHeal() throws IOException {
		Fixture.read(Fixture.write("pvp/Combatlog.Log", Fixture.PVP));
		// The node's user object is the TeamNode holding the figures checked below.
		TeamNode team = (TeamNode) Fixture.node("PVP", "Team 1").getUserObject();
		// Ann and Cid deal 1900: 200 to the drone, 100 to each other
		assertEquals(10.53f, team.getLostDamagePets());
		assertEquals(5.26f, team.getLostDamageOwn());
		assertEquals(15.79f, team.getLostDamage());
		// Types as shares of the same 1900: 57.89 % is 1100, 31.58 % is 600 and 10.53 % is 200.
		assertEquals("\n    Phaser:\t57.89%\n    Plasma:\t31.58%\n    Kinetic:\t10.53%", team.getDamageTypes());
		// they heal 700: Ann herself 100, each other 500, Bob 100
		assertEquals(700, team.getHeal());
		// Shares of 700: self 100 / 700 = 14.29 %, cross 500 / 700 = 71.43 %, and lost to Bob 100
		// / 700 = 14.29 %.
		assertEquals(14.29f, team.getSelfHeal());
		assertEquals(71.43f, team.getCrossHeal());
		assertEquals(14.29f, team.getLostHeal());
		// Ann resists 50 %, Cid 20 %; no shield was hit
		assertEquals(35f, team.getAvgResi());
		assertEquals(Float.NaN, team.getAvgShieldResi());
		assertEquals(1, team.getKills());
	}

	@Test
	void aTeamsDamageTypesHoldThePetsDamage() throws IOException {
		Fixture.read(Fixture.write("pet/Combatlog.Log", Fixture.PVP
				+ "25:03:14:20:10:07.0::Ann,P[301@1 Ann@a],Fighter,C[88 Space_Pet_Fighter],Bob,P[302@2 Bob@b],Plasma Cannon,Pn.Pp1,Plasma,,300,300\n"));
		TeamNode team = (TeamNode) Fixture.node("PVP", "Team 1").getUserObject();
		assertEquals(2200, team.getDamage());
		// With the pet, the total is 1900 + 300 = 2200. Phaser 1100 is 50.0 %, plasma 600 + 300 =
		// 900 is 40.91 %, and kinetic 200 is 9.09 %.
		assertEquals("\n    Phaser:\t50.0%\n    Plasma:\t40.91%\n    Kinetic:\t9.09%", team.getDamageTypes());
	}

	@Test
	void advancedCalculationHidesOnlyTheZeroResistances() throws IOException {
		Fixture.read(Fixture.write("resi/Combatlog.Log", Fixture.PVP));
		Fixture.select("PVP", "Ann");
		// The second text area of AdvancedCalculation holds the resistances. Disruptor must follow
		// the heading directly, so no zero lines come before it.
		JTextArea resistances = Fixture.find(AdvancedCalculation.getInstance().getContentPane(), JTextArea.class).get(1);
		assertTrue(resistances.getText().contains("Hull Resistance:\n\n  Disruptor:\t\t50.0%"), resistances.getText());
	}

	@Test
	void aReadKeepsTheUsersCombatAndSelection() throws IOException {
		Fixture.write("kept/saved_combats/mine.log", Fixture.STF);
		Path log = Fixture.write("kept/Combatlog.Log", Fixture.STF + Fixture.PVP);
		// The log is read straight through CombatLog after a reset, to see which combat a first
		// read makes current before the tree shows anything.
		CombatLog.reset();
		assertTrue(CombatLog.readCombatLog(log.toString(), new JProgressBar()));
		// the newest combat of the log, not the saved one
		assertSame(Fixture.combat("PVP"), Combat.currentCombat);
		// The tree is rebuilt before the selection, so the node selected is one built from this
		// read.
		Fixture.updateTree();
		Fixture.select("STF", "Nova", "Attack Abilities");

		// the auto refresh reads a line more of the PVP fight
		Fixture.append(log, "25:03:14:20:10:08.0::Bob,P[302@2 Bob@b],,*,Ann,P[301@1 Ann@a],Disruptor Beam,Pn.Db1,Disruptor,,500,1000");
		// A second read of the grown log must leave the current combat at STF, not switch to the
		// PVP combat that grew.
		assertTrue(CombatLog.readCombatLog(log.toString(), new JProgressBar()));
		Fixture.updateTree();
		assertSame(Fixture.combat("STF Space"), Combat.currentCombat);
		TreePath selected = Fixture.tree().getSelectionPath();
		// The tree is rebuilt after the read, so the path is compared with that of the new node,
		// matched by its path.
		assertEquals(new TreePath(Fixture.node("STF", "Nova", "Attack Abilities").getPath()), selected);
	}
}
