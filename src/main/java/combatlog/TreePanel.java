package combatlog;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The combat tree: every combat with its teams (PVP), players, NPCs and pets, and under each
 * entity its attack abilities, heal abilities and pets. A selection becomes the current combat
 * and is shown by the frame.
 */
public class TreePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Frame parent;
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final DefaultTreeModel model = new DefaultTreeModel(root);
	private final JTree tree = new JTree(model);
	private final JScrollPane scrollPane = new JScrollPane(tree);

	public TreePanel(Frame frame) {
		parent = frame;
		setBackground(Color.BLACK);
		setLayout(null);
		add(scrollPane);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setBackground(Color.BLACK);
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		renderer.setBackgroundNonSelectionColor(Color.BLACK);
		renderer.setTextNonSelectionColor(Color.WHITE);
		tree.setCellRenderer(renderer);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				TreePath path = e.getNewLeadSelectionPath();
				if (path != null)
					select(path);
			}
		});
	}

	/**
	 * Rebuilds the tree from the combat list, saved combats first, and selects again the path
	 * that was selected, as far as it is still listed. The readers hand it on to the event thread,
	 * so one rebuild follows the other and the selection fills the panels there.
	 */
	public void updateCombatList() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::updateCombatList);
			return;
		}
		TreePath selected = tree.getSelectionPath();
		root.removeAllChildren();
		for (final Combat c : CombatLog.getCombatList()) {
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(c) {
				private static final long serialVersionUID = 1L;

				@Override
				public String toString() {
					return c.getName();
				}
			};
			// A saved combat is read, and gets its nodes, when it is first selected.
			if (!(c instanceof ArchiveCombat) || ((ArchiveCombat) c).wasAccessed())
				addCombatNodes(node, c);
			root.add(node);
		}
		model.reload();
		if (selected != null)
			reselect(selected);
	}

	/** Follows the old path by the same entries, or by the same names where the entries are new. */
	private void reselect(TreePath path) {
		DefaultMutableTreeNode node = root;
		for (int i = 1; i < path.getPathCount(); i++) {
			DefaultMutableTreeNode old = (DefaultMutableTreeNode) path.getPathComponent(i);
			DefaultMutableTreeNode parentNode = node;
			for (int j = 0; j < parentNode.getChildCount() && node == parentNode; j++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) parentNode.getChildAt(j);
				if (child.getUserObject() == old.getUserObject() || child.toString().equals(old.toString()))
					node = child;
			}
			if (node == parentNode)
				break;
		}
		if (node != root)
			tree.setSelectionPath(new TreePath(node.getPath()));
	}

	public void resized(int width, int height) {
		scrollPane.setBounds(0, 0, width, height);
		Font font = tree.getFont();
		tree.setFont(new Font(font.getFamily(), font.getStyle(), AdvancedSettings.scaleFont(12)));
	}

	private void select(TreePath path) {
		DefaultMutableTreeNode combatNode = (DefaultMutableTreeNode) path.getPathComponent(1);
		Combat combat = (Combat) combatNode.getUserObject();
		Combat.currentCombat = combat;
		if (combat instanceof ArchiveCombat && !((ArchiveCombat) combat).wasAccessed()) {
			((ArchiveCombat) combat).update();
			combat.startTeamCalculation();
			addCombatNodes(combatNode, combat);
			model.nodeStructureChanged(combatNode);
		}
		parent.showData((DisplayEntry) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
	}

	private void addCombatNodes(DefaultMutableTreeNode node, Combat c) {
		if (c.toString().startsWith("PVP")) {
			node.add(teamNode(new TeamNode("Team 1", c.getTeamCalculation().getTeam1(), c)));
			node.add(teamNode(new TeamNode("Team 2", c.getTeamCalculation().getTeam2(), c)));
		}
		List<Entity> entities = new ArrayList<>();
		for (Entity e : c.getEntitiesInCombat()) {
			if (e.isPlayer() || (e.isPet() ? SettingPanel.isShowPets() : SettingPanel.isShowNpcs()))
				entities.add(e);
		}
		Collections.sort(entities);
		for (Entity e : entities)
			node.add(entityNode(e));
	}

	private DefaultMutableTreeNode teamNode(TeamNode team) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(team);
		for (Entry e : team.getCollection())
			node.add(entityNode((Entity) e));
		return node;
	}

	private DefaultMutableTreeNode entityNode(Entity e) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(e);
		addCollection(node, new CollectionNodeEntry("Attack Abilities", e.getAttackAbilities(), e), false);
		addCollection(node, new CollectionNodeEntry("Heal Abilities", e.getHealAbilities(), e), false);
		addCollection(node, new CollectionNodeEntry("Summoned Pets", e.getPets(), e), true);
		return node;
	}

	private void addCollection(DefaultMutableTreeNode node, CollectionNodeEntry collection, boolean pets) {
		Collection<Entry> entries = collection.getCollection();
		if (entries.isEmpty())
			return;
		DefaultMutableTreeNode collectionNode = new DefaultMutableTreeNode(collection);
		List<Entry> sorted = new ArrayList<>(entries);
		Collections.sort(sorted);
		for (Entry entry : sorted)
			collectionNode.add(pets ? entityNode((Entity) entry) : new DefaultMutableTreeNode(entry));
		node.add(collectionNode);
	}
}
