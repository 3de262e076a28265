package combatlog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The program's main window on a folder of its own, small logs, and answers to its dialogs.
 */
final class Fixture {

	/** An STF fight: a shield line paired with its hull line, a pet, a heal, a miss and a kill. */
	static final String STF = String.join("\n",
			"25:03:14:20:00:01.1::Nova,P[201@5263459 Nova@starwisp],,*,Borg Cube,C[4367 Borg_Cube],Dual Phaser Beam Bank - Overload III,Pn.Xd3ql1,Shield,,-300,400",
			"25:03:14:20:00:01.1::Nova,P[201@5263459 Nova@starwisp],,*,Borg Cube,C[4367 Borg_Cube],Dual Phaser Beam Bank - Overload III,Pn.Xd3ql1,Phaser,Critical,1200,1500",
			"25:03:14:20:00:02.3::Kirk,P[202@777 Kirk@captain],,*,Borg Cube,C[4367 Borg_Cube],Photon Torpedo,Pn.Abc1,Kinetic,Flank,2000,2000",
			"25:03:14:20:00:03.0::Nova,P[201@5263459 Nova@starwisp],Scorpion Fighter,C[9001 Space_Pet_Fighter_Scorpion],Borg Cube,C[4367 Borg_Cube],Plasma Cannon,Pn.Pl1,Plasma,,500,600",
			"25:03:14:20:00:04.0::Borg Cube,C[4367 Borg_Cube],,*,Nova,P[201@5263459 Nova@starwisp],Borg Tractor Beam,Pn.Tb1,Kinetic,,800,1000",
			"25:03:14:20:00:05.0::Kirk,P[202@777 Kirk@captain],,*,Nova,P[201@5263459 Nova@starwisp],Hazard Emitters,Pn.Hz1,HitPoints,,-400,-400",
			"25:03:14:20:00:06.0::Nova,P[201@5263459 Nova@starwisp],,*,Borg Cube,C[4367 Borg_Cube],Dual Phaser Beam Bank,Pn.Xd3ql2,Phaser,Miss,0,1500",
			"25:03:14:20:00:07.0::Nova,P[201@5263459 Nova@starwisp],,*,Borg Cube,C[4367 Borg_Cube],Dual Phaser Beam Bank,Pn.Xd3ql2,Phaser,Kill,900,1100") + "\n";

	/**
	 * A PVP fight ten minutes later. With the anchor "@a", Ann and Cid (whom Ann heals) are team 1
	 * and Bob (whom Ann hits hardest) team 2.
	 */
	static final String PVP = String.join("\n",
			"25:03:14:20:10:00.0::Ann,P[301@1 Ann@a],,*,Bob,P[302@2 Bob@b],Phaser Array,Pn.Pa1,Phaser,,1000,1000",
			"25:03:14:20:10:01.0::Ann,P[301@1 Ann@a],,*,Drone,C[77 Space_Drone],Photon Torpedo,Pn.Pt1,Kinetic,,200,200",
			"25:03:14:20:10:02.0::Ann,P[301@1 Ann@a],,*,Cid,P[303@3 Cid@c],Phaser Array,Pn.Pa1,Phaser,,100,125",
			"25:03:14:20:10:03.0::Cid,P[303@3 Cid@c],,*,Bob,P[302@2 Bob@b],Plasma Cannon,Pn.Pc1,Plasma,Kill,600,600",
			"25:03:14:20:10:04.0::Bob,P[302@2 Bob@b],,*,Ann,P[301@1 Ann@a],Disruptor Beam,Pn.Db1,Disruptor,,500,1000",
			"25:03:14:20:10:05.0::Ann,P[301@1 Ann@a],,*,Ann,P[301@1 Ann@a],Hazard Emitters,Pn.Hz1,HitPoints,,-100,-100",
			"25:03:14:20:10:05.0::Ann,P[301@1 Ann@a],,*,Cid,P[303@3 Cid@c],Extend Shields,Pn.Es1,HitPoints,,-300,-300",
			"25:03:14:20:10:06.0::Cid,P[303@3 Cid@c],,*,Ann,P[301@1 Ann@a],Engineering Team,Pn.Et1,HitPoints,,-200,-200",
			"25:03:14:20:10:06.0::Ann,P[301@1 Ann@a],,*,Bob,P[302@2 Bob@b],Auxiliary to Structural,Pn.As1,HitPoints,,-100,-100") + "\n";

	static Path dir;
	static Frame frame;

	private Fixture() {
	}

	/** Builds the main window once, as CombatLog.main does, with its files in a new folder. */
	static Frame start() throws IOException {
		if (frame == null) {
			Locale.setDefault(Locale.US);
			dir = Files.createTempDirectory("combatlog");
			CombatLog.classPath = dir + "/";
			CombatLog.screensize = new Dimension(1400, 1000);
			frame = new Frame();
		}
		return frame;
	}

	static Path write(String name, String text) throws IOException {
		Path file = dir.resolve(name);
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static void append(Path log, String line) throws IOException {
		Files.write(log, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	/** Writes Settings.ini with the current settings and the given copy formats. */
	static void writeSettings(String formats) throws IOException {
		writeSettings(AdvancedSettings.saveSettings(), formats);
	}

	/** Loads the advanced settings with one field of their saved form changed, as Settings.ini does. */
	static void setting(int field, String value) throws IOException {
		String[] fields = AdvancedSettings.saveSettings().split(",");
		fields[field] = value;
		writeSettings(String.join(",", fields), AdvancedSettings.saveFormatString());
		AdvancedSettings.loadSettings();
	}

	private static void writeSettings(String advanced, String formats) throws IOException {
		Properties settings = new Properties();
		settings.setProperty("ADVS", advanced);
		settings.setProperty("FORMAT", formats);
		try (FileWriter writer = new FileWriter(dir.resolve("Settings.ini").toFile())) {
			settings.store(writer, "");
		}
	}

	/** Reads the log as "Read CombatLog!" does and rebuilds the tree. */
	static Path read(Path log) {
		CombatLog.reset();
		if (!CombatLog.readCombatLog(log.toString(), new JProgressBar()))
			throw new IllegalStateException("log not read");
		updateTree();
		return log;
	}

	/** Rebuilds the tree, which the program does on the event thread, and waits for it. */
	static void updateTree() {
		frame.updateCombatTree();
		try {
			SwingUtilities.invokeAndWait(() -> {
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Combat combat(String type) {
		for (Combat c : CombatLog.getCombatList())
			if (c.toString().equals(type))
				return c;
		throw new IllegalArgumentException(type);
	}

	static Entity entity(Combat c, String name) {
		for (Entity e : c.getEntitiesInCombat())
			if (e.getName().equals(name))
				return e;
		throw new IllegalArgumentException(name);
	}

	/**
	 * Runs the action and answers every option dialog it opens (an input dialog with the input)
	 * until one says the last message and none is open; returns the messages.
	 */
	static List<String> answering(String input, String lastMessage, ThrowingRunnable action) throws Exception {
		List<String> messages = Collections.synchronizedList(new ArrayList<>());
		Map<JOptionPane, Long> shown = new IdentityHashMap<>();
		Thread answerer = new Thread(() -> {
			boolean open = true;
			while (open || messages.stream().noneMatch(m -> m.contains(lastMessage))) {
				open = false;
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
							&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						open = true;
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						// A dialog is answered once it has shown for a while: an answer before its thread
						// waits in it, or before it has cleared its value on showing, is lost. One still
						// open is answered again.
						Long since = shown.putIfAbsent(pane, System.currentTimeMillis());
						if (since == null)
							messages.add(String.valueOf(pane.getMessage()));
						if (since == null || System.currentTimeMillis() - since < 300)
							continue;
						try {
							SwingUtilities.invokeAndWait(() -> {
								if (pane.getWantsInput())
									pane.setInputValue(input);
								pane.setValue(JOptionPane.OK_OPTION);
							});
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		answerer.start();
		action.run();
		answerer.join(20000);
		answerer.interrupt();
		return messages;
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	static JTree tree() {
		return find(frame.getContentPane(), JTree.class).get(0);
	}

	/** The tree node reached by the names' beginnings, from the root down. */
	static DefaultMutableTreeNode node(String... names) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree().getModel().getRoot();
		for (String name : names) {
			DefaultMutableTreeNode parent = node;
			for (int i = 0; i < parent.getChildCount(); i++)
				if (parent.getChildAt(i).toString().startsWith(name))
					node = (DefaultMutableTreeNode) parent.getChildAt(i);
			if (node == parent)
				throw new IllegalArgumentException(name);
		}
		return node;
	}

	static List<String> children(String... names) {
		List<String> children = new ArrayList<>();
		DefaultMutableTreeNode node = node(names);
		for (int i = 0; i < node.getChildCount(); i++)
			children.add(node.getChildAt(i).toString());
		return children;
	}

	static void select(String... names) {
		tree().setSelectionPath(new TreePath(node(names).getPath()));
	}

	static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}
}
