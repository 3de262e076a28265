/*
 * Reads small logs through the fixture's main window and checks how they split into combats and
 * how damage, heal, pets and refreshes add up. Each test writes its log to its own folder.
 * Fixture.read resets the reader first, so most results don't depend on earlier tests. Tests that
 * call readCombatLog again on the same file check that a refresh goes on from the last read. A
 * test that changes a setting sets it back in finally.
 */
package combatlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ReadingTest {

	@BeforeAll
	static void start() throws IOException {
		// Builds the window only on its first call, so all test classes share it.
		Fixture.start();
	}

	@Test
	void readsTheLogIntoCombatsSplitByTheGap() throws IOException {
		Fixture.read(Fixture.write("both/Combatlog.Log", Fixture.STF + Fixture.PVP));
		List<Combat> combats = CombatLog.getCombatList();
		// STF ends at 20:00:07 and PVP starts at 20:10:00; a gap that long starts a new combat.
		assertEquals(2, combats.size());
		Combat stf = combats.get(0);
		assertEquals("STF Space", stf.toString());
		assertEquals("PVP", combats.get(1).toString());
		// The lines span 20:00:01.1 to 20:00:07.0.
		assertEquals(6, stf.getTime());

		Entity nova = Fixture.entity(stf, "Nova");
		// 1200 + 900 of her own and 500 of her pet; the shield line pairs with the hull line of its second
		assertEquals(2600, nova.getDamage());
		// The shield line's -300 counts as 300 shield damage.
		assertEquals(300, nova.getShieldDamage());
		assertEquals(1, nova.getMisses());
		Entity pet = Fixture.entity(stf, "Scorpion Fighter");
		assertTrue(nova.getPets().contains(pet));
		assertEquals(500, pet.getDamage());
		// Heal amounts are logged negative; -400 counts as 400 heal given and received.
		assertEquals(400, Fixture.entity(stf, "Kirk").getHeal());
		assertEquals(400, nova.getReceivedHeal());
		assertEquals(1, Fixture.entity(stf, "Borg Cube").getKilled());
	}

	@Test
	void aPetsHealIsReceivedOnce() throws IOException {
		// pets count toward their owners, as by default
		Fixture.read(Fixture.write("petheal/Combatlog.Log", Fixture.STF
				+ "25:03:14:20:00:05.5::Nova,P[201@5263459 Nova@starwisp],Scorpion Fighter,C[9001 Space_Pet_Fighter_Scorpion],Kirk,P[202@777 Kirk@captain],Pet Repair,Pn.Pr1,HitPoints,,-250,-250\n"));
		Combat stf = CombatLog.getCombatList().get(0);
		// The pet's 250 is credited to its owner, and the target receives it once, not once for
		// the pet and again for the owner.
		assertEquals(250, Fixture.entity(stf, "Nova").getHeal());
		assertEquals(250, Fixture.entity(stf, "Kirk").getReceivedHeal());
	}

	@Test
	void anAbilityThatHealsAndHitsKeepsBothOnItsTarget() throws IOException {
		Fixture.read(Fixture.write("melt/Combatlog.Log", String.join("\n",
				"25:03:14:20:00:01.0::Kirk,P[202@777 Kirk@captain],,*,Nova,P[201@5263459 Nova@starwisp],Hazard Emitters,Pn.Hz1,HitPoints,,-400,-400",
				"25:03:14:20:00:02.0::Kirk,P[202@777 Kirk@captain],,*,Nova,P[201@5263459 Nova@starwisp],Hazard Emitters,Pn.Hz1,Kinetic,,100,100",
				"25:03:14:20:00:03.0::Kirk,P[202@777 Kirk@captain],,*,Nova,P[201@5263459 Nova@starwisp],Hazard Emitters,Pn.Hz1,HitPoints,,-200,-200") + "\n"));
		Combat c = CombatLog.getCombatList().get(0);
		Ability ability = Fixture.entity(c, "Kirk").getAttackAbilities().iterator().next();
		// The ability's two heals and its hit, 400 + 100 + 200, all count as its damage.
		assertEquals(700, ability.getDamage());
		assertEquals(700, ability.getDamageAgainst(Fixture.entity(c, "Nova")));
	}

	@Test
	void withCoreBreachesCountedTheCombatTimeGrowsFromDamage() throws IOException {
		// Field 11 of the saved settings is restored in finally so later tests read with the usual
		// value.
		Fixture.setting(11, "false");
		try {
			Fixture.read(Fixture.write("breach/Combatlog.Log", Fixture.STF));
			assertEquals(6, CombatLog.getCombatList().get(0).getTime());
		} finally {
			Fixture.setting(11, "true");
		}
	}

	@Test
	void listsTheSavedCombatsFirst() throws IOException {
		// The saved combat lies in saved_combats beside the log; its name shows with the
		// underscore as a space.
		Fixture.write("saved/saved_combats/my_fight.log", Fixture.PVP);
		Fixture.read(Fixture.write("saved/Combatlog.Log", Fixture.STF));
		List<Combat> combats = CombatLog.getCombatList();
		assertEquals(2, combats.size());
		assertEquals("Archived: my fight", combats.get(0).getName());
		// A saved combat is not read until it is first selected.
		assertFalse(((ArchiveCombat) combats.get(0)).wasAccessed());
	}

	@Test
	void anEmptyLogHasNoCombats() throws IOException {
		Fixture.read(Fixture.write("empty/Combatlog.Log", ""));
		// Fixture.read throws if the read fails, so an empty log reads without error and yet
		// yields nothing.
		assertTrue(CombatLog.getCombatList().isEmpty());
	}

	@Test
	void aLogEmptiedBetweenRefreshesIsReadAnewWhenItGrows() throws IOException {
		Path log = Fixture.read(Fixture.write("emptied/Combatlog.Log", Fixture.STF));
		Fixture.write("emptied/Combatlog.Log", "");
		assertTrue(CombatLog.readCombatLog(log.toString(), new JProgressBar()));
		// three lines of the PVP fight, shorter than what was read before
		Fixture.write("emptied/Combatlog.Log", String.join("\n", Arrays.copyOf(Fixture.PVP.split("\n"), 3)) + "\n");
		// The file is now shorter than what was read before, so the read starts over from its
		// beginning.
		assertTrue(CombatLog.readCombatLog(log.toString(), new JProgressBar()));
		assertEquals(List.of("PVP"), CombatLog.getCombatList().stream().map(Combat::toString).toList());
		// The first three PVP lines give 1000 + 200 + 100 = 1300.
		assertEquals(1300, Fixture.entity(CombatLog.getCombatList().get(0), "Ann").getDamage());
	}

	@Test
	void aReloadAfterALineThatCannotBeReadReadsTheWholeLog() throws Exception {
		// the second and third lines have lost their commas: each fails, and so do both joined
		String[] lines = Fixture.STF.split("\n");
		lines[1] = lines[1].replace(',', ';');
		lines[2] = lines[2].replace(',', ';');
		Path log = Fixture.write("broken/Combatlog.Log", String.join("\n", lines) + "\n");
		CombatLog.reset();
		// The null input answers the error dialog so the read can return false.
		List<String> messages = Fixture.answering(null, "Error while reading",
				() -> assertFalse(CombatLog.readCombatLog(log.toString(), new JProgressBar())));
		assertTrue(messages.get(0).startsWith("Error while reading combatlog."), messages.get(0));

		// the log is whole again, and "Reload Log!" reads it
		Fixture.read(Fixture.write("broken/Combatlog.Log", Fixture.STF));
		// 2600 as in the first test, so no damage is left over from the broken read.
		assertEquals(2600, Fixture.entity(CombatLog.getCombatList().get(0), "Nova").getDamage());
	}

	@Test
	void aRefreshContinuesWhereTheLastReadStopped() throws IOException {
		Path log = Fixture.read(Fixture.write("refresh/Combatlog.Log", Fixture.STF));
		// 53 seconds after the last line: the same combat
		Fixture.append(log, "25:03:14:20:01:00.0::Kirk,P[202@777 Kirk@captain],,*,Borg Cube,C[4367 Borg_Cube],Photon Torpedo,Pn.Abc1,Kinetic,,1000,1000");
		assertTrue(CombatLog.readCombatLog(log.toString(), new JProgressBar()));
		assertEquals(1, CombatLog.getCombatList().size());
		// 2000 from the log plus the appended 1000, still in one combat.
		assertEquals(3000, Fixture.entity(CombatLog.getCombatList().get(0), "Kirk").getDamage());

		// "End Combat" in Mini mode: the next line starts a new combat
		CombatLog.startNewCombat();
		Fixture.append(log, "25:03:14:20:01:10.0::Kirk,P[202@777 Kirk@captain],,*,Borg Cube,C[4367 Borg_Cube],Photon Torpedo,Pn.Abc1,Kinetic,,500,500");
		assertTrue(CombatLog.readCombatLog(log.toString(), new JProgressBar()));
		assertEquals(2, CombatLog.getCombatList().size());
		// The first combat keeps its 3000, and the new line goes only to the second combat.
		assertEquals(3000, Fixture.entity(CombatLog.getCombatList().get(0), "Kirk").getDamage());
		assertEquals(500, Fixture.entity(CombatLog.getCombatList().get(1), "Kirk").getDamage());
	}

	@Test
	void aRefreshAfterUmlautsGoesOnAtTheNextLine() throws IOException {
		StringBuilder text = new StringBuilder("25:03:14:20:00:00.5::J\u00f6rg,P[204@999 J\u00f6rg@k\u00f6ln],,*,Borg Cube,C[4367 Borg_Cube],Photon Torpedo,Pn.Abc1,Kinetic,,1000,1000\n");
		// 200 lines of 10 at seconds 0 to 19 give 2000. The umlauts take more bytes than
		// characters, so a refresh counting one for the other would reread or skip lines.
		for (int i = 0; i < 200; i++)
			text.append(String.format("25:03:14:20:00:%02d.0::Kirk,P[202@777 Kirk@captain],,*,Borg Cube,C[4367 Borg_Cube],Photon Torpedo,Pn.Abc1,Kinetic,,10,10\n", i / 10));
		Path log = Fixture.read(Fixture.write("umlauts/Combatlog.Log", text.toString()));
		Fixture.append(log, "25:03:14:20:00:30.0::Kirk,P[202@777 Kirk@captain],,*,Borg Cube,C[4367 Borg_Cube],Photon Torpedo,Pn.Abc1,Kinetic,,700,700");
		assertTrue(CombatLog.readCombatLog(log.toString(), new JProgressBar()));
		// 2000 + 700: no line read twice and the appended one not lost.
		assertEquals(2700, Fixture.entity(CombatLog.getCombatList().get(0), "Kirk").getDamage());
		assertEquals(1000, Fixture.entity(CombatLog.getCombatList().get(0), "J\u00f6rg").getDamage());
	}

	@Test
	void aReadThatComesDuringAnotherGoesOnFromItsEnd() throws Exception {
		StringBuilder text = new StringBuilder();
		// Two blocks of 3000 lines ten minutes apart, at seconds 0 to 29 and 100 damage each, give
		// two combats.
		for (int minute : new int[] { 0, 10 })
			for (int i = 0; i < 3000; i++)
				text.append(String.format("25:03:14:20:%02d:%02d.0::Kirk,P[202@777 Kirk@captain],,*,Borg Cube,C[4367 Borg_Cube],Photon Torpedo,Pn.Abc1,Kinetic,,100,100\n", minute, i / 100));
		Path log = Fixture.write("twice/Combatlog.Log", text.toString());
		CombatLog.reset();
		// The barrier frees both threads together, so the second read starts while the first runs.
		CyclicBarrier start = new CyclicBarrier(2);
		List<Thread> reads = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			reads.add(new Thread(() -> {
				try {
					start.await();
				} catch (Exception e) {
					return;
				}
				CombatLog.readCombatLog(log.toString(), new JProgressBar());
			}));
			reads.get(i).start();
		}
		for (Thread read : reads)
			read.join(20000);
		List<Combat> combats = CombatLog.getCombatList();
		assertEquals(2, combats.size());
		// 3000 × 100 = 300000 in each combat: every line counted exactly once across both reads.
		assertEquals(300000, Fixture.entity(combats.get(0), "Kirk").getDamage());
		assertEquals(300000, Fixture.entity(combats.get(1), "Kirk").getDamage());
	}
}
