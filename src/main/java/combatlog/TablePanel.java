/*
 * Turns the selected combat-log node into sortable Swing tables, one tab per view, and feeds the
 * front tab to a pie chart and to CSV export. showData picks the rows and headers from the node's
 * runtime type and the settings. fillData computes each row into an Object array with two hidden
 * trailing cells, and addTable wraps that array in a Tabelle model with a sorter and
 * CustomCellRenderer. The hidden cells hold the entry's RGB colour as a string and an integer mark
 * code; the tab listener and renderer read them from the model array, and writeCSV skips them.
 * currentEntry and currentTable let update rebuild the same node on the same tab.
 */
package combatlog;

import static combatlog.AdvancedSettings.DAMAGE_BASE;
import static combatlog.AdvancedSettings.DAMAGE_DAMAGE;
import static combatlog.AdvancedSettings.DAMAGE_HULL;
import static combatlog.AdvancedSettings.DAMAGE_SHIELD;
import static combatlog.AdvancedSettings.DPS;
import static combatlog.AdvancedSettings.ENCDPS;
import static combatlog.AdvancedSettings.HEAL_HEAL;
import static combatlog.AdvancedSettings.HEAL_HULL;
import static combatlog.AdvancedSettings.HEAL_SHIELD;
import static combatlog.AdvancedSettings.IS_SHOWN;
import static combatlog.AdvancedSettings.MORE_ACC;
import static combatlog.AdvancedSettings.MORE_AVG_DMG;
import static combatlog.AdvancedSettings.MORE_CRITICAL_HITS;
import static combatlog.AdvancedSettings.MORE_CRTH;
import static combatlog.AdvancedSettings.MORE_MAX_ONE_HIT;
import static combatlog.AdvancedSettings.MORE_MISSES;
import static combatlog.AdvancedSettings.OF_TABLE;
import static combatlog.AdvancedSettings.OVERVIEW_BASE_DAMAGE;
import static combatlog.AdvancedSettings.OVERVIEW_CRIT;
import static combatlog.AdvancedSettings.OVERVIEW_HEAL;
import static combatlog.AdvancedSettings.OVERVIEW_HITS;
import static combatlog.AdvancedSettings.OVERVIEW_TAKEN_DAMAGE;
import static combatlog.AdvancedSettings.OVERVIEW_TOTAL_DAMAGE;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class TablePanel extends JPanel
{

	private static final long serialVersionUID = 1L;

	/**
	 * Holds one tab per table; showData empties and refills it on every call, and the change
	 * listener and writeCSV read the selected tab's scroll pane.
	 */
	private JTabbedPane tabField;
	/**
	 * Owner window for the dialogs writeCSV shows, and the source of the initial width in the
	 * constructor.
	 */
	private Frame parent; 
	/**
	 * Last node passed to showData, so update can rebuild the tables from it after data or
	 * settings change.
	 */
	private DisplayEntry currentEntry;
	/**
	 * Tab index to reselect at the end of showData; it is 0 unless the new node has the same class
	 * as the previous one.
	 */
	private int currentTable;

	public TablePanel(Frame frame) {

		setBackground(Color.BLACK);
		// With a null layout nothing is positioned automatically, so tabField gets explicit bounds
		// here and again in resized.
		setLayout(null);

		currentTable=0;
		parent = frame;
		// Starts 320 pixels narrower than the frame and 330 high until resized supplies the real
		// size.
		add(tabField=new JTabbedPane()).setBounds(0, 0, frame.getWidth()-320, 330);

		// Whenever the selected tab changes, the pie chart is refilled with that table's rows in
		// their current sorted order.
		tabField.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// A pane with no selected tab reports -1 and has no table to read.
				if(tabField.getSelectedIndex()==-1) return;
				// The Kills table is not charted because its column 1 holds the killer rather than
				// a Float value.
				if(tabField.getTitleAt(tabField.getSelectedIndex()).contains("Kills")) return;
				// The first component of each tab's viewport is the JTable that addTable placed in
				// the scroll pane.
				JTable t = (JTable) ((JScrollPane) tabField.getSelectedComponent()).getViewport().getComponent(0);
				String[] names = new String[t.getRowCount()];
				float[] data = new float[t.getRowCount()];
				Color[] colors = new Color[t.getRowCount()]; 

				RowSorter<? extends TableModel> sorter = t.getRowSorter();
				// Each view row is mapped to its model row, so slices follow the user's sort;
				// column 0 gives the name, column 1 the value, and the hidden cell at index
				// getColumnCount() gives the RGB string.
				for(int i=0; i<t.getRowCount();i++)
				{
					names[i] = (String) ((Tabelle) t.getModel()).daten[sorter.convertRowIndexToModel(i)][0];
					data[i] = (Float) ((Tabelle) t.getModel()).daten[sorter.convertRowIndexToModel(i)][1];
					colors[i] = new Color(Integer.parseInt((String) ((Tabelle) t.getModel()).daten[sorter.convertRowIndexToModel(i)][t.getColumnCount()]));
				}
				PieChartWindow.getInstance().setData(names, data, colors);
				PieChartWindow.getInstance().setTitle(tabField.getTitleAt(tabField.getSelectedIndex())+" \u2014 Pie Chart");
			}

		});
	}

	////////////////////////////////// 
	// public interface
	////////////////////////////////// 

	public void update() {
		// Rebuilding the same entry keeps the class check in showData true, so the user stays on
		// the current tab.
		showData(currentEntry);
	}

	/**
	 * Called with the new panel size; the tab font is also rescaled from a base of 6 through
	 * AdvancedSettings.scaleFont.
	 */
	public void resized(int width, int height) {
		tabField.setBounds(0, 0, width, height);
		Font font = tabField.getFont();
		tabField.setFont(new Font(font.getFamily(), font.getStyle(), 6+AdvancedSettings.scaleFont(6)));
	}

	public void showData(DisplayEntry obj)
	{
		currentTable = 0;
		// The old tab index is kept only for a node of the same class, since other classes produce
		// different tab sets; otherwise the first tab is shown.
		if ( currentEntry!=null && currentEntry.getClass().equals(obj.getClass()) ) currentTable = tabField.getSelectedIndex();
		currentEntry = obj;

		// All tabs are rebuilt from scratch, so no table model survives between calls.
		tabField.removeAll();
		List<Entry> entries=null;

		// One header list serves every tab: it is cleared and refilled before each addTable call,
		// which works because addTable copies it with toArray.
		List<String> head = new LinkedList<String>(); 

		// Combat and TeamNode nodes list entities; a Combat filters its entities by the pet and
		// NPC settings, while a TeamNode takes its whole collection.
		if( obj instanceof Combat || obj instanceof TeamNode)
		{ 
			entries = new ArrayList<Entry>();
			if(obj instanceof Combat) {
				for(Entity e : ((Combat) obj).getEntitiesInCombat()) {
					// An entity is kept only if it is not a pet or the pets table is enabled, and
					// it is a player or NPCs are shown.
					if( (e.isPet() && !(SettingPanel.isShowPetsTable())) ||
							(!e.isPlayer() && !SettingPanel.isShowNpcs()) ) continue;

					entries.add(e); 
				}
			}
			else {
				for(Entry e : ((TeamNode) obj).getCollection()){
					entries.add(e); 
				}

			}


			// Each optional rate or "% of Table" column is added right after its base column.
			// fillData computes a rate from the value last written and finds the base of a share
			// by walking left, so this order must be kept.
			head.add("Entity"); head.add("Damage");
			if(AdvancedSettings.isSelected(OVERVIEW_TOTAL_DAMAGE, DPS)) head.add("Dps"); if(AdvancedSettings.isSelected(OVERVIEW_TOTAL_DAMAGE, ENCDPS)) head.add("EncDps"); if(AdvancedSettings.isSelected(OVERVIEW_TOTAL_DAMAGE, OF_TABLE)) head.add("% of Table");
			if(AdvancedSettings.isSelected(OVERVIEW_BASE_DAMAGE, IS_SHOWN)) {head.add("BaseDamage"); 
			if(AdvancedSettings.isSelected(OVERVIEW_BASE_DAMAGE, DPS)) head.add("BaseDps"); if(AdvancedSettings.isSelected(OVERVIEW_BASE_DAMAGE, ENCDPS)) head.add("EncBaseDps"); if(AdvancedSettings.isSelected(OVERVIEW_BASE_DAMAGE, OF_TABLE)) head.add("% of Table");}
			if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_MAX_ONE_HIT)) {head.add("Max One-Hit");} 
			// The trailing space in "Attacks " separates the overview hit count from the hit
			// tables' "Attacks", and the renderer gives each its own colour.
			if(AdvancedSettings.isSelected(OVERVIEW_HITS, IS_SHOWN)) {head.add("Attacks "); 
			if(AdvancedSettings.isSelected(OVERVIEW_HITS, DPS)) head.add("Aps"); if(AdvancedSettings.isSelected(OVERVIEW_HITS, ENCDPS)) head.add("EncAps"); if(AdvancedSettings.isSelected(OVERVIEW_HITS, OF_TABLE)) head.add("% of Table");
			}
			if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_AVG_DMG)) {head.add("Avg. Dmg"); if(AdvancedSettings.isSelected(OVERVIEW_BASE_DAMAGE, IS_SHOWN)) head.add("Avg. Base-Dmg");}
			// The Critical Hits setting also adds the Flanking column and the CrtH setting adds
			// Flank (%), on the next line.
			if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_CRITICAL_HITS)) head.add("Critical Hits"); if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_CRTH)) head.add("CrtH (%)");
			if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_CRITICAL_HITS)) head.add("Flanking"); if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_CRTH)) head.add("Flank (%)");
			if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_MISSES)) head.add("Misses"); if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_ACC)) head.add("Acc (%)");
			if(AdvancedSettings.isSelected(OVERVIEW_HEAL, IS_SHOWN)) {head.add("Heal"); 
			if(AdvancedSettings.isSelected(OVERVIEW_HEAL, DPS)) head.add("Hps"); if(AdvancedSettings.isSelected(OVERVIEW_HEAL, ENCDPS)) head.add("EncHps"); if(AdvancedSettings.isSelected(OVERVIEW_HEAL, OF_TABLE)) head.add("% of Table");
			}
			if(AdvancedSettings.isSelected(OVERVIEW_TAKEN_DAMAGE, IS_SHOWN)) {head.add("Damage IN"); 
			if(AdvancedSettings.isSelected(OVERVIEW_TAKEN_DAMAGE, DPS)) head.add("Dps"); if(AdvancedSettings.isSelected(OVERVIEW_TAKEN_DAMAGE, ENCDPS)) head.add("EncDps"); if(AdvancedSettings.isSelected(OVERVIEW_TAKEN_DAMAGE, OF_TABLE)) head.add("% of Table");
			}
			head.add("Killed");
			head.add("Time");
			// In "with" mode every column reads the row entry's own totals.
			addTable("Overview", fillData(obj, head, entries, "with"),head);
			head.clear();


			head.add("Entity"); 
			fillDamageList(head);
			addTable("Damage Out", fillData(obj, head, entries, "with"), head);
			head.clear();
			head.add("Entity"); 
			fillHitList(head);
			addTable("Hits Out", fillData(obj, head, entries, "with"), head);
			head.clear();
			head.add("Entity");
			fillHealList(head);
			addTable("Heal Out", fillData(obj, head, entries, "with"), head);

			head.clear(); 
			head.add("Entity"); 
			fillDamageList(head);
			// "in" mode reads what each row received. The index puts this tab beside its outgoing
			// counterpart: after Overview, Damage Out, Hits Out and Heal Out, inserting at 2 gives
			// Overview, Damage Out, Damage In, Hits Out, Heal Out.
			addTable("Damage In", fillData(obj, head, entries, "in"), head,2);
			
			head.clear(); 
			head.add("Entity"); 
			fillHitList(head);
			// Inserting at 4 then gives Overview, Damage Out, Damage In, Hits Out, Hits In, Heal
			// Out; Heal In and Kills are appended after that.
			addTable("Hits In", fillData(obj, head, entries, "in"), head,4);
			head.clear(); 
			head.add("Entity"); 
			fillHealList(head);
			addTable("Heal In", fillData(obj, head, entries, "in"), head);


			if(obj instanceof Combat) 
			{
				head.clear();
				head.add("Time");
				head.add("Killer");
				head.add("Victim");
				head.add("With");
				head.add("Damage");
				// The kill list comes ready-made from the Combat instead of through fillData; the
				// renderer reads cells beyond its five named columns to colour the Killer and
				// Victim names.
				addTable("Kills", ((Combat)obj).getKillList(), head);
			}
		}
		else if(obj instanceof Entity)
		{
			// For one entity the first tables list its attack abilities, optionally followed by
			// its pets.
			entries = new ArrayList<Entry>();
			for(Ability e: ((Entity) obj).getAttackAbilities()) {
				entries.add(e);
			}

			// With pet summing on, all pets become one row whose counters are the sum of the pets'
			// own totals.
			if(SettingPanel.isSumPets() && ((Entity) obj).getPets().size()>0) {
				
				Entity petEnt = new Entity("Sum", "Pets", "Pet-Sum", false,true, true, ((Entity) obj)); 
				// The time starts at 0 so that it becomes the sum of the pets' times.
				petEnt.setTime(0);
				float max=0;
				for(Entity e: ( ((Entity) obj).getPets()) )
				{		
					petEnt.addDamage(e.getHits(), e.getDamage(), e.getShieldDamage(),e.getTheoreticalDamage(),e.getTheoreticalShieldDamage(), null, e.getCrits(), e.getMisses(),e.getFlanks(), e.getKills(), 0L) ;
					petEnt.setTime(petEnt.getTime()+e.getTime());
					// The highest single hit across all pets becomes the summary's Max One-Hit.
					if(e.getHighestDamage()>max) max = e.getHighestDamage();
				}
				petEnt.setHighestDamage(max);
				// Summed pet times can exceed the owner's time, so the total is capped: pets
				// active for 40 and 50 seconds under an owner active for 60 give 60, not 90.
				petEnt.setTime(Math.min(petEnt.getTime(), obj.getTime()));
				entries.add(petEnt);
			} else if(SettingPanel.isShowPetsTable()) {
				
				for(Entity e: ((Entity) obj).getPets()) {					
					entries.add(e);
				}}
			head.add("Ability"); fillDamageList(head);
			addTable("Dmg With", fillData(obj, head, entries,"with"),head);
			head.clear();
			head.add("Ability"); fillHitList(head);
			addTable("Hits With", fillData(obj, head, entries, "with"), head);

			head.clear();
			head.add("Entity");fillDamageList(head);
			entries = new ArrayList<Entry>();
			Entity petEnt = null;
			// Targets of this entity; depending on the two pet settings, pets are merged into one
			// lazily created summary row, listed individually, or dropped.
			for(Entity e : ((Entry) obj).getTargets() ) {
				if(e.isPet()) {
					// The summary row is created and added on the first pet target only, so later
					// pets add to the same row.
					if(SettingPanel.isSumPets()) { if(petEnt ==null) { petEnt = new Entity("Sum", "Pets", "Pet-Sum",false, true , true, null);
					entries.add(petEnt);} 
					// Each pet target contributes the damage this entity dealt to it, and the time
					// this entity spent against it is added to the summary's time.
					petEnt.addDamage(e.getReceivedHitsFrom((Entity) obj), e.getReceivedDamageFrom((Entity) obj), e.getReceivedShieldDamageFrom((Entity) obj), e.getReceivedTheoreticalDamageFrom((Entity) obj),e.getReceivedTheoreticalShieldDamageFrom((Entity) obj), null, e.getReceivedCritsFrom((Entity) obj), e.getReceivedMissesFrom((Entity) obj), e.getReceivedFlanksFrom((Entity) obj), e.getKilled(), 0L);
					petEnt.setTime(petEnt.getTime()+e.getTimeAgainst((Entity)obj));
					continue;}
					else if(!SettingPanel.isShowPetsTable()) continue;
				}
				entries.add(e);
			}
			// Inserted at 1, between Dmg With and Hits With. With Hits To appended and Dmg From
			// inserted at 2, the order becomes Dmg With, Dmg To, Dmg From, Hits With, Hits To, and
			// the hit and heal tabs are appended after that.
			addTable("Dmg To", fillData(obj, head, entries, "to"), head, 1);

			head.clear();
			head.add("Entity"); fillHitList(head);
			// Reuses the target rows built for Dmg To.
			addTable("Hits To", fillData(obj, head, entries, "to"), head);


			head.clear();
			head.add("Entity"); fillDamageList(head);
			entries = new ArrayList<Entry>();
			petEnt = null;
			// The same pet handling applies to the entities that attacked this one, summing each
			// pet's damage against it.
			for(Entity e : ((Entity) obj).getAttackers() ) {
				if(e.isPet()) {
					if(SettingPanel.isSumPets()) { if(petEnt ==null) { petEnt = new Entity("Sum", "Pets", "Pet-Sum",false,true , true, null);
					entries.add(petEnt);} 
					petEnt.addDamage(e.getHitsAgainst((Entity) obj), e.getDamageAgainst((Entity) obj), e.getShieldDamageAgainst((Entity) obj), e.getTheoreticalDamageAgainst((Entity) obj),e.getTheoreticalShieldDamageAgainst((Entity) obj), null, e.getCritsAgainst((Entity) obj), e.getMissesAgainst((Entity) obj), e.getFlanksAgainst((Entity) obj), e.getKilled(), 0L);
					petEnt.setTime(petEnt.getTime()+e.getTimeAgainst((Entity)obj));
					continue;}
					else if(!SettingPanel.isShowPetsTable()) continue;
				}
				entries.add(e);
			}
			addTable("Dmg From", fillData(obj, head, entries, "from"), head,2);

			head.clear(); head.add("Entity"); 
			fillHitList(head);
			// Reuses the attacker rows built for Dmg From.
			addTable("Hits From", fillData(obj, head, entries, "from"), head);

			head.clear(); head.add("Ability"); 
			fillHealList(head);
			entries = new ArrayList<Entry>();
			for(Ability e: ((Entity) obj).getHealAbilities()) {
				entries.add(e);
			}
			addTable("Heal With", fillData(obj, head, entries, "with"), head);

			// The heal columns from Heal With stay; only the first header changes, so the row
			// names are labelled as entities.
			head.remove(0); head.add(0, "Entity");
			entries = new ArrayList<Entry>();
			petEnt = null;
			for(Entity e : ((Entity) obj).getHealTargets() ) {
				if(e.isPet()) {
					// Heal additions carry no time, so the summary's time is set to the current
					// combat's time, which the rate columns divide by.
					if(SettingPanel.isSumPets()) { if(petEnt ==null){ petEnt = new Entity("Sum", "Pets", "Pet-Sum", false,true , true, null); entries.add(petEnt);petEnt.setTime(Combat.currentCombat.getTime());} 
					petEnt.addHeal(e.getReceivedHealFrom((Entity) obj), e.getReceivedShieldHealFrom((Entity) obj), null, null, "Heal","Heal", 0L);
					continue;}
					else if(!SettingPanel.isShowPetsTable()) continue;
				}
				entries.add(e);
			}
			addTable("Heal To", fillData(obj, head, entries, "to"), head);

			entries = new ArrayList<Entry>();
			petEnt = null;
			// The entities that healed this one; a pet healer is summed by its heal to this
			// entity.
			for(Entity e : ((Entity) obj).getHealer() ) {
				if(e.isPet()) {
					if(SettingPanel.isSumPets()) { if(petEnt ==null) { petEnt = new Entity("Sum", "Pets", "Pet-Sum", false,true , true, null);entries.add(petEnt);petEnt.setTime(Combat.currentCombat.getTime());} 
					petEnt.addHeal(e.getHealTo((Entity) obj), e.getShieldHealTo((Entity) obj), null, null, "Heal","Heal", 0L);
					continue;}
					else if(!SettingPanel.isShowPetsTable()) continue;
				}
				entries.add(e);
			}
			addTable("Heal From", fillData(obj, head, entries, "from"), head);

		}
		else if(obj instanceof Ability)
		{
			entries = new ArrayList<Entry>();

			// A heal ability gets only a Heal To table; any other ability gets Damage To and Hits
			// To over the same target rows.
			if(obj.isHeal()) { head.clear();head.add("Entity"); 
			fillHealList(head);
			Entity petEnt = null;
			for(Entity e : ((Entry)obj).getTargets() ) {
				if(e.isPet()) {
					if(SettingPanel.isSumPets()) { if(petEnt ==null){ petEnt = new Entity("Sum", "Pets", "Pet-Sum",false,true , true, null); entries.add(petEnt);petEnt.setTime(Combat.currentCombat.getTime());} 
					// Each pet target adds the heal this ability did to it.
					petEnt.addHeal(((Entry) obj).getHealTo(e), ((Entry) obj).getShieldHealTo(e), null, null, "Heal","Heal", 0L);
					continue;}
					else if(!SettingPanel.isShowPetsTable()) continue;
				}
				entries.add(e);
			}
			addTable("Heal To", fillData(obj, head, entries, "to"), head); }
			else { head.clear();head.add("Entity"); 
			fillDamageList(head);
			Entity petEnt = null;
			for(Entity e : ((Entry)obj).getTargets() ) {
				if(e.isPet()) {
					if(SettingPanel.isSumPets()) { if(petEnt ==null){ petEnt = new Entity("Sum", "Pets", "Pet-Sum",false,true , true, null); entries.add(petEnt);} 
					// Each pet adds this ability's counters against it, and the time against it is
					// accumulated into the summary.
					petEnt.addDamage(((Entry)obj).getHitsAgainst(e), ((Entry)obj).getDamageAgainst(e), ((Entry)obj).getShieldDamageAgainst(e), ((Entry)obj).getTheoreticalDamageAgainst(e),((Entry)obj).getTheoreticalShieldDamageAgainst(e), null, ((Entry)obj).getCritsAgainst(e), ((Entry)obj).getMissesAgainst(e), ((Entry)obj).getFlanksAgainst(e), e.getKilled(), 0L);
					petEnt.setTime(petEnt.getTime()+ ((Entry)obj).getTimeAgainst(e));
					continue;}
					else if(!SettingPanel.isShowPetsTable()) continue;
				}
				entries.add(e);
			}
			addTable("Damage To", fillData(obj, head, entries, "to"), head); 


			head.clear(); head.add("Entity");
			fillHitList(head);
			addTable("Hits To", fillData(obj, head, entries, "to"), head); 
			}
		}
		else if(obj instanceof CollectionNodeEntry) 
		{
			// A node whose name ends in "Pets" passes both this block and the heal block below, so
			// it gets damage and heal tabs; "Attack Abilities" gets only damage tabs and "Heal
			// Abilities" only heal tabs.
			if(obj.getName().endsWith("Attack Abilities") || obj.getName().endsWith("Pets")) {
				if(obj.getName().endsWith("Attack Abilities")) {
					head.clear();
					// Unlike the combat overview, this one has no Flanking, Heal, Damage IN or
					// Killed columns.
					head.add("Ability"); head.add("Damage");
					if(AdvancedSettings.isSelected(OVERVIEW_TOTAL_DAMAGE, DPS)) head.add("Dps"); if(AdvancedSettings.isSelected(OVERVIEW_TOTAL_DAMAGE, ENCDPS)) head.add("EncDps"); if(AdvancedSettings.isSelected(OVERVIEW_TOTAL_DAMAGE, OF_TABLE)) head.add("% of Table");
					if(AdvancedSettings.isSelected(OVERVIEW_BASE_DAMAGE, IS_SHOWN)) {head.add("BaseDamage"); 
					if(AdvancedSettings.isSelected(OVERVIEW_BASE_DAMAGE, DPS)) head.add("BaseDps"); if(AdvancedSettings.isSelected(OVERVIEW_BASE_DAMAGE, ENCDPS)) head.add("EncBaseDps"); if(AdvancedSettings.isSelected(OVERVIEW_BASE_DAMAGE, OF_TABLE)) head.add("% of Table");}
					if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_MAX_ONE_HIT)) {head.add("Max One-Hit");} 
					if(AdvancedSettings.isSelected(OVERVIEW_HITS, IS_SHOWN)) {head.add("Attacks "); 
					if(AdvancedSettings.isSelected(OVERVIEW_HITS, DPS)) head.add("Aps"); if(AdvancedSettings.isSelected(OVERVIEW_HITS, ENCDPS)) head.add("EncAps"); if(AdvancedSettings.isSelected(OVERVIEW_HITS, OF_TABLE)) head.add("% of Table");
					}
					if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_AVG_DMG)) {head.add("Avg. Dmg"); if(AdvancedSettings.isSelected(OVERVIEW_BASE_DAMAGE, IS_SHOWN)) head.add("Avg. Base-Dmg");}
					if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_CRITICAL_HITS)) head.add("Critical Hits"); if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_CRTH)) head.add("CrtH (%)");
					if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_MISSES)) head.add("Misses"); if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_ACC)) head.add("Acc (%)");
					head.add("Time");
				} else { head.clear(); head.add("Pet");
				// The pet overview matches the combat overview without Killed. Its base-damage
				// rates are headed Dps and EncDps, which fillData still treats as rates of the
				// BaseDamage value before them.
				head.add("Damage");
				if(AdvancedSettings.isSelected(OVERVIEW_TOTAL_DAMAGE, DPS)) head.add("Dps"); if(AdvancedSettings.isSelected(OVERVIEW_TOTAL_DAMAGE, ENCDPS)) head.add("EncDps"); if(AdvancedSettings.isSelected(OVERVIEW_TOTAL_DAMAGE, OF_TABLE)) head.add("% of Table");
				if(AdvancedSettings.isSelected(OVERVIEW_BASE_DAMAGE, IS_SHOWN)) {head.add("BaseDamage"); 
				if(AdvancedSettings.isSelected(OVERVIEW_BASE_DAMAGE, DPS)) head.add("Dps"); if(AdvancedSettings.isSelected(OVERVIEW_BASE_DAMAGE, ENCDPS)) head.add("EncDps"); if(AdvancedSettings.isSelected(OVERVIEW_BASE_DAMAGE, OF_TABLE)) head.add("% of Table");}
				if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_MAX_ONE_HIT)) {head.add("Max One-Hit");} 
				if(AdvancedSettings.isSelected(OVERVIEW_HITS, IS_SHOWN)) {head.add("Attacks "); 
				if(AdvancedSettings.isSelected(OVERVIEW_HITS, DPS)) head.add("Aps"); if(AdvancedSettings.isSelected(OVERVIEW_HITS, ENCDPS)) head.add("EncAps"); if(AdvancedSettings.isSelected(OVERVIEW_HITS, OF_TABLE)) head.add("% of Table");
				}
				if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_AVG_DMG)) {head.add("Avg. Dmg"); if(AdvancedSettings.isSelected(OVERVIEW_BASE_DAMAGE, IS_SHOWN)) head.add("Avg. Base-Dmg");}
				if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_CRITICAL_HITS)) head.add("Critical Hits"); if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_CRTH)) head.add("CrtH (%)");
				if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_CRITICAL_HITS)) head.add("Flanking"); if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_CRTH)) head.add("Flank (%)");
				if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_MISSES)) head.add("Misses"); if(AdvancedSettings.isSelected(OVERVIEW_CRIT, MORE_ACC)) head.add("Acc (%)");
				if(AdvancedSettings.isSelected(OVERVIEW_HEAL, IS_SHOWN)) {head.add("Heal"); 
				if(AdvancedSettings.isSelected(OVERVIEW_HEAL, DPS)) head.add("Hps"); if(AdvancedSettings.isSelected(OVERVIEW_HEAL, ENCDPS)) head.add("EncHps"); if(AdvancedSettings.isSelected(OVERVIEW_HEAL, OF_TABLE)) head.add("% of Table");
				}
				if(AdvancedSettings.isSelected(OVERVIEW_TAKEN_DAMAGE, IS_SHOWN)) {head.add("Damage IN"); 
				if(AdvancedSettings.isSelected(OVERVIEW_TAKEN_DAMAGE, DPS)) head.add("Dps"); if(AdvancedSettings.isSelected(OVERVIEW_TAKEN_DAMAGE, ENCDPS)) head.add("EncDps"); if(AdvancedSettings.isSelected(OVERVIEW_TAKEN_DAMAGE, OF_TABLE)) head.add("% of Table");
				}
				head.add("Time");
				}
				// The collection's own items are the rows for Overview and the "with" tables.
				entries = new ArrayList<Entry>(((CollectionNodeEntry) obj).getCollection());
				addTable("Overview", fillData(obj, head, entries, "with"),head);
				head = new LinkedList<String>(); head.add("Ability"); fillDamageList(head);
				addTable("Damage With", fillData(obj, head, entries, "with"),head);
				head.clear();
				head.add("Ability"); fillHitList(head);
				addTable("Hits With", fillData(obj, head, entries, "with"), head);

				head.clear();
				head.add("Entity");fillDamageList(head);
				entries = new ArrayList<Entry>();

				Entity petEnt = null;
				// Targets of all items are merged into one list; the contains check keeps one row
				// per entity when several items hit the same target.
				for(DisplayEntry item : ((CollectionNodeEntry) obj).getCollection() ) {
					Entry entry = ((Entry)item);
					for(Entity e : entry.getTargets() ) {
						if(e.isPet()) {
							if(SettingPanel.isSumPets()) { if(petEnt ==null) {petEnt = new Entity("Sum", "Pets", "Pet-Sum", false,true , true, null); entries.add(petEnt);} 
							petEnt.addDamage(entry.getHitsAgainst(e), entry.getDamageAgainst(e), entry.getShieldDamageAgainst(e), entry.getTheoreticalDamageAgainst(e),entry.getTheoreticalShieldDamageAgainst(e), null, entry.getCritsAgainst(e), entry.getMissesAgainst(e), entry.getFlanksAgainst(e), e.getKilled(), 0L);
							petEnt.setTime(petEnt.getTime()+entry.getTimeAgainst(e));
							continue;}
							else if(!SettingPanel.isShowPetsTable()) continue;
						}
						if(!entries.contains(e)) entries.add(e);
					}
				}
				// Inserted at 2, so the order is Overview, Damage With, Damage To, Hits With, with
				// Hits To appended.
				addTable("Damage To", fillData(obj, head, entries, "to"), head,2);



				head.clear(); head.add("Entity");
				fillHitList(head);
				addTable("Hits To", fillData(obj, head, entries, "to"), head); 
			}
			if(obj.getName().endsWith("Heal Abilities") || obj.getName().endsWith("Pets")) {
				head.clear();head.add("Ability"); 
				fillHealList(head);
				entries = new ArrayList<Entry>(((CollectionNodeEntry) obj).getCollection());
				addTable("Heal With", fillData(obj, head, entries, "with"), head);


				head.clear(); head.add("Entity");
				fillHealList(head);
				entries = new ArrayList<Entry>();
				Entity petEnt = null;
				for(DisplayEntry item : ((CollectionNodeEntry) obj).getCollection() ) {
					Entry entry = ((Entry)item);
					// Entity items supply their heal targets, other items their plain targets.
					for(Entity e : (entry instanceof Entity ? ((Entity)entry).getHealTargets() : entry.getTargets()) ) {
						if(e.isPet()) {
							if(SettingPanel.isSumPets()) { if(petEnt ==null){ petEnt = new Entity("Sum", "Pets", "Pet-Sum", false,true , true, null);entries.add(petEnt);petEnt.setTime(Combat.currentCombat.getTime()); } 
							// Entity items contribute their heal to the pet; other items
							// contribute their damage-against values as the heal amount.
							if(item instanceof Entity){
								petEnt.addHeal(((Entity)item).getHealTo(e), ((Entity)item).getShieldHealTo(e), null,null, "Heal","Heal", 0L);
							} else {petEnt.addHeal(entry.getDamageAgainst(e), entry.getShieldDamageAgainst(e),null, null, "Heal","Heal", 0L);
							} continue;}
							else if(!SettingPanel.isShowPetsTable()) continue;
						}
						if(!entries.contains(e)) entries.add(e);
					}
				}
				addTable("Heal To", fillData(obj, head, entries, "to"), head); 
			}
		}

		// When the saved index is past the last tab, setSelectedIndex throws
		// IndexOutOfBoundsException; the exception is printed and the default selection stays.
		try{ tabField.setSelectedIndex(currentTable); }catch(Exception e) { System.out.println(e); }
	}

	/**
	 * Builds one row per entry and one cell per header, plus the two hidden cells. mode picks the
	 * source of each counter: "with" uses the row's own totals, "in" what the row received, "to"
	 * what obj did to the row entity, and "from" what obj received from it. Rows whose type
	 * contains "Pet-Sum" use their own totals in most columns. A second pass replaces each "% of
	 * Table" cell with the row's share of its base column.
	 */
	private Object[][] fillData(DisplayEntry obj, List<String> head, List<Entry> entries, String mode) {
		Object[][] data = new Object[entries.size()][head.size()+2];
		boolean pvp;
		int row=0;
		// PvP colouring follows the current combat's name, not obj, and applies whenever that name
		// starts with "PVP".
		pvp = Combat.currentCombat.getName().startsWith("PVP");
		for(DisplayEntry e: entries)
		{

			data[row][head.size()] = String.valueOf(((Entry) e).getColor().getRGB());
			// The mark code starts at -1, which falls to the renderer's default white when no rule
			// below sets it.
			data[row][head.size()+1] = -1;
			//////////////////////////////////
			//last two columns
			// 0: entry color (RGB)
			// 1: markcolor
			//////////////////////////////////

			if(!AdvancedSettings.disableColors())
			{
				// In a Combat every row is an Entity. Players get 1 in PvE, or their team's 1 or 2
				// in PvP; NPCs get 2 only in PvE; pets get 0, or in PvP 16 or 17 by their owner's
				// team.
				if(obj instanceof Combat )
				{
					TeamCalculation t = ((Combat) obj).getTeamCalculation();
					// With highlighting on, a player whose handle ends with the anchor name or the
					// current player gets 20 instead.
					if(((Entity)e).isPlayer()) {
						if(pvp) { 
							if(t.getTeam1().contains(e) ) data[row][head.size()+1]=1;
							else if(t.getTeam2().contains(e)) data[row][head.size()+1]=2;
						} else data[row][head.size()+1] = 1;
						//highlight?
						if(AdvancedSettings.isHighlight())
							if(((Entity)e).getHandleName().endsWith(TeamCalculation.getAnchorName()) || ((Entity)e).getHandleName().endsWith(CombatLog.currentPlayer) )
								data[row][head.size()+1] = 20;
					}
					else if (((Entity)e).isPet()) { data[row][head.size()+1] = 0; 
					if(((Entity)e).getOwner()!=null && pvp) {
						if(t.getTeam1().contains(((Entity)e).getOwner()) ) data[row][head.size()+1]=16;
						else if(t.getTeam2().contains(((Entity)e).getOwner())) data[row][head.size()+1]=17;
					}
					} else {	
						if(!pvp) data[row][head.size()+1] = 2;
					}
				}
				else if(e instanceof Ability) {
					// Abilities are coloured by damage type: Kinetic and Physical get 4, other
					// types get the code of the first listed substring they contain, and a type
					// matching none stays -1.
					if(!((Ability)e).getType().equals("Kinetic") && !((Ability)e).getType().equals("Physical") )  {
						String type = ((Ability)e).getType();
						if(type.contains("Tetryon") )
							data[row][head.size()+1] =5;
						else if(type.contains("Polaron") ) 
							data[row][head.size()+1] =6;
						else if(type.contains("Phaser") ) 
							data[row][head.size()+1] =7;
						else if(type.contains("AntiProton") ) 
							data[row][head.size()+1] =8;
						else if(type.contains("Disruptor") ) 
							data[row][head.size()+1] =9;
						else if(type.contains("Plasma") ) 
							data[row][head.size()+1] =10;
						else if(type.contains("Fire") ) 
							data[row][head.size()+1] =11;
						else if(type.contains("Cold") )	
							data[row][head.size()+1] =12;
						else if(type.contains("Radiation") )
							data[row][head.size()+1] =13;
						else if(type.contains("Psionic") ) 
							data[row][head.size()+1] =14;
						else if(type.contains("Electrical") ) 
							data[row][head.size()+1] =15;
						else if(type.contains("HitPoints") ) 
							data[row][head.size()+1] =18;
						else if(type.contains("Shield") )
							data[row][head.size()+1] =19;

					} else data[row][head.size()+1] = 4;

				}
				else if(e instanceof Entity) {
					// Outside a Combat, PvP rows take team 1 or 2, or 16 or 17 from a pet owner's
					// team. In PvE players get 1, other non-pets get 2, and pets get 16 or 17 by
					// whether the owner is a player, or stay -1 without an owner.
					Entity ent = ((Entity)e);
					if(pvp) {
						TeamCalculation t = Combat.currentCombat.getTeamCalculation();
						if(t.getTeam1().contains(e) ) data[row][head.size()+1]=1;
						else if(t.getTeam2().contains(e)) data[row][head.size()+1]=2;
						else if(ent.isPet() && ent.getOwner()!=null) {
							if(t.getTeam1().contains(ent.getOwner()) ) data[row][head.size()+1]=16;
							else if(t.getTeam2().contains(ent.getOwner())) data[row][head.size()+1]=17;
						}
					} else if(ent.isPlayer()) data[row][head.size()+1] = 1;
					else if(ent.isPet())  {
						if(ent.getOwner()!=null)
						{
							if(ent.getOwner().isPlayer()) data[row][head.size()+1] = 16; 
							else data[row][head.size()+1] = 17;
						}
					} else data[row][head.size()+1] = 2;
				}
			}
			// f holds the row's last value outside rate and share columns, and the rate columns
			// that follow divide it.
			float f = 0;
			for(int col=0; col< head.size(); col++) {

				// The header text alone selects the computation, so renaming a header changes both
				// the value and the renderer's colour rule.
				switch(head.get(col))
				{
				case "Pet":
				case "Ability":
				case "Entity": 
					data[row][col] = e.getNameID();
					break;
				case "Damage": 
					if(e.getType().contains("Pet-Sum")){
						// Values are rounded to whole numbers but stored as Float, so sorting, the
						// pie chart and the share pass can all cast them.
						data[row][col]=(float)Math.round(e.getDamage()+e.getShieldDamage());
					} else {switch(mode){
					case "with": data[row][col]=(float)Math.round(e.getDamage()+e.getShieldDamage()); break;
					case "in": data[row][col]=(float)Math.round(((Entity)e).getReceivedDamage()+((Entity)e).getReceivedShieldDamage()); break;
					case "to": data[row][col]=(float)Math.round(((Entry)obj).getDamageAgainst((Entity)e)+((Entry)obj).getShieldDamageAgainst((Entity)e)); break;
					case "from": data[row][col]=(float)Math.round(((Entry)obj).getReceivedDamageFrom((Entity) e)+((Entry)obj).getReceivedShieldDamageFrom((Entity) e)); break;
					};
					}
					break;
				case "BaseDamage":
					if(e.getType().contains("Pet-Sum")){
						data[row][col]=(float)Math.round(e.getTheoreticalDamage());
					} else {switch(mode){
					case "with": data[row][col]=(float)Math.round(e.getTheoreticalDamage()); break;
					case "in": data[row][col]=(float)Math.round(((Entity)e).getReceivedTheoreticalDamage()); break;
					case "to": data[row][col]=(float)Math.round(((Entry)obj).getTheoreticalDamageAgainst((Entity)e)); break;
					case "from": data[row][col]=(float)Math.round(((Entry)obj).getReceivedTheoreticalDamageFrom((Entity) e)); break;
					};
					}
					break;
				case "Damage IN":  data[row][col]=(float)Math.round(((Entry)e).getReceivedDamage()+((Entry)e).getReceivedShieldDamage()); break;
				case "HullDamage": 
					if(e.getType().contains("Pet-Sum")){
						data[row][col]=(float)Math.round(e.getDamage());
					} else {switch(mode){
					case "with": data[row][col]=(float)Math.round(e.getDamage()); break;
					case "in": data[row][col]=(float)Math.round(((Entity)e).getReceivedDamage()); break;
					case "to": data[row][col]=(float)Math.round(((Entry)obj).getDamageAgainst((Entity)e)); break;
					case "from": data[row][col]=(float)Math.round(((Entry)obj).getReceivedDamageFrom((Entity) e)); break;
					};					}
					break;

				case "ShieldDamage": 
					if(e.getType().contains("Pet-Sum")){
						data[row][col]=(float)Math.round(e.getShieldDamage());
					} else {	switch(mode){
					case "with": data[row][col]=(float)Math.round(e.getShieldDamage()); break;
					case "in": data[row][col]=(float)Math.round(((Entity)e).getReceivedShieldDamage()); break;
					case "to": data[row][col]=(float)Math.round(((Entry)obj).getShieldDamageAgainst((Entity)e)); break;
					case "from": data[row][col]=(float)Math.round(((Entry)obj).getReceivedShieldDamageFrom((Entity) e)); break;
					};									}
					break;

				case "Heal": 
					if(e.getType().contains("Pet-Sum")){
						data[row][col]=(float)Math.round(e.getHeal()+e.getShieldHeal());
					} else {		switch(mode){
					case "with": data[row][col]=(float)Math.round(e.getHeal()+e.getShieldHeal()); break;
					case "in": data[row][col]=(float)Math.round(((Entity)e).getReceivedHeal()+((Entity)e).getReceivedShieldHeal()); break;
					case "to": data[row][col]=(float)Math.round(((Entry)obj).getHealTo((Entity)e)+((Entry)obj).getShieldHealTo((Entity)e)); break;
					case "from": data[row][col]=(float)Math.round(((Entity)obj).getReceivedHealFrom((Entity) e)+((Entity)obj).getReceivedShieldHealFrom((Entity) e)); break;
					};				}
					break;
				case "HullHeal":
					if(e.getType().contains("Pet-Sum")){
						data[row][col]=(float)Math.round(e.getHeal());
					} else {		switch(mode){
					case "with": data[row][col]=(float)Math.round(e.getHeal()); break;
					case "in": data[row][col]=(float)Math.round(((Entity)e).getReceivedHeal()); break;
					case "to": data[row][col]=(float)Math.round(((Entry)obj).getHealTo((Entity)e)); break;
					case "from": data[row][col]=(float)Math.round(((Entity)obj).getReceivedHealFrom((Entity) e)); break;
					};			}
					break;
				case "ShieldHeal":
					if(e.getType().contains("Pet-Sum")){
						data[row][col]=(float)Math.round(e.getShieldHeal());
					} else {		switch(mode){
					case "with": data[row][col]=(float)Math.round(e.getShieldHeal()); break;
					case "in": data[row][col]=(float)Math.round(((Entity)e).getReceivedShieldHeal()); break;
					case "to": data[row][col]=(float)Math.round(((Entry)obj).getShieldHealTo((Entity)e)); break;
					case "from": data[row][col]=(float)Math.round(((Entity)obj).getReceivedShieldHealFrom((Entity) e)); break;
					};				}
					break;
				case "Dps":
				case "BaseDps":
				case "HDps":
				case "SDps":
				case "Aps":
				case "Hps": 
					if(e.getType().contains("Pet-Sum")){
						// A rate is the preceding base value over a time: Damage 3000 followed by
						// Dps with a time of 60 gives 50. "in" uses the row's incoming time, "to"
						// the time obj spent against the row, and "from" the row's time against
						// obj.
						data[row][col] = f / e.getTime();
					} else {		switch(mode){
					case "in": data[row][col] = f / ((Entry)e).getIncomingTime(); break;
					case "with": data[row][col] = f / e.getTime(); break;
					case "to": data[row][col] = f / ((Entry)obj).getTimeAgainst((Entity)e); break;
					case "from": data[row][col] = f / ((Entity)e).getTimeAgainst((Entity)obj); break;
					};					}
					break;
				case "EncDps":
				case "EncBaseDps":
				case "EncHDps":
				case "EncSDps":
				case "EncAps":
				case "EncHps": 
					// Encounter rates divide by the whole current combat's time, except the pet
					// summary, which keeps its own time.
					if(e.getType().contains("Pet-Sum")){
						data[row][col] = f / e.getTime();
					} else data[row][col] = f / Combat.currentCombat.getTime(); break;
				case "Attacks ": 
				case "Attacks": 
					if(e.getType().contains("Pet-Sum")){
						data[row][col] = (float) e.getHits();
					} else {		switch(mode){
					case "with": data[row][col] = (float) e.getHits(); break;
					case "in": data[row][col] = (float) ((Entity)e).getReceivedHits(); break;
					case "to": data[row][col] = (float)((Entry)obj).getHitsAgainst((Entity)e); break;
					case "from": data[row][col] = (float)((Entity)obj).getReceivedHitsFrom((Entity) e); break;
					};					}
					break;
				case "Avg. Dmg":
					if(e.getType().contains("Pet-Sum")){
						// With no hits and no damage this is 0/0, a NaN that the check after the
						// switch turns into 0.
						data[row][col] = (e.getDamage()+e.getShieldDamage())/(float)e.getHits();
					} else {			switch(mode){
					case "with": data[row][col] = (e.getDamage()+e.getShieldDamage())/(float)e.getHits(); break;
					case "in": data[row][col] = (((Entity)e).getReceivedDamage()+((Entity)e).getReceivedShieldDamage())/(float)((Entity)e).getReceivedHits(); break;
					case "to": data[row][col] = (((Entry)obj).getDamageAgainst((Entity)e)+((Entry)obj).getShieldDamageAgainst((Entity)e))/(float)((Entry)obj).getHitsAgainst((Entity) e); break;
					case "from": data[row][col] = (((Entry)obj).getReceivedDamageFrom((Entity)e)+((Entry)obj).getReceivedShieldDamageFrom((Entity) e))/(float)((Entity)obj).getReceivedHitsFrom((Entity) e); break;
					}}
					break;
				case "Avg. Base-Dmg": 
					if(e.getType().contains("Pet-Sum")){
						data[row][col] = e.getTheoreticalDamage()/(float)e.getHits();
					} else {			switch(mode){
					case "with": data[row][col] = e.getTheoreticalDamage()/(float)e.getHits(); break;
					case "in": data[row][col] = ((Entity)e).getReceivedTheoreticalDamage()/(float)((Entity)e).getReceivedHits(); break;
					case "to": data[row][col] = ((Entry)obj).getTheoreticalDamageAgainst((Entity)e)/(float)((Entry)obj).getHitsAgainst((Entity) e); break;
					case "from": data[row][col] = ((Entry)obj).getReceivedTheoreticalDamageFrom((Entity)e)/(float)((Entity)obj).getReceivedHitsFrom((Entity) e); break;
					}}
					break;
				case "Misses":
					if(e.getType().contains("Pet-Sum")){
						data[row][col] = (float)e.getMisses();
					} else {			switch(mode){
					case "with": data[row][col] = (float)e.getMisses(); break;
					case "in": data[row][col] = (float)((Entity)e).getReceivedMisses(); break;
					case "to": data[row][col] = (float)((Entry)obj).getMissesAgainst((Entity)e); break;
					case "from": data[row][col] = (float)((Entity)obj).getReceivedMissesFrom((Entity) e); break;
					}}
					break;
				case "Critical Hits": 
					if(e.getType().contains("Pet-Sum")){
						data[row][col] = (float)e.getCrits();
					} else {			switch(mode){
					case "with": data[row][col] = (float)e.getCrits(); break;
					case "in": data[row][col] = (float)((Entity)e).getReceivedCrits(); break;
					case "to": data[row][col] = (float)((Entry)obj).getCritsAgainst((Entity)e); break;
					case "from": data[row][col] = (float)((Entity)obj).getReceivedCritsFrom((Entity) e); break;
					}}
					break;
				// Relies on the fillHitList layout: column 1 is Attacks and the previous column is
				// Misses, so 100 attacks and 20 misses give (1 - 20/100) * 100 = 80.
				case "Accuracy": data[row][col] = (1-(float)data[row][col-1] / (float)data[row][1])*100; break;
				case "Dodge Chance":
				// Critical hits over landed hits: the previous column is Critical Hits and three
				// to the left is Misses, so 16 crits from 100 attacks with 20 misses give 16 * 100
				// / 80 = 20.
				case "CritChance (%)": data[row][col] = (float)data[row][col-1] *100 / ((float)data[row][1]-(float)data[row][col-3]); break;
				case "Flanking": 
					if(e.getType().contains("Pet-Sum")){
						data[row][col] = (float)e.getFlanks();
					} else {			switch(mode){
					case "with": data[row][col] = (float)e.getFlanks(); break;
					case "in": data[row][col] = (float)((Entity)e).getReceivedFlanks(); break;
					case "to": data[row][col] = (float)((Entry)obj).getFlanksAgainst((Entity)e); break;
					case "from": data[row][col] = (float)((Entity)obj).getReceivedFlanksFrom((Entity) e); break;
					}}
					break;
				// The same calculation for flanks, with Misses five columns to the left: 8 flanks,
				// 100 attacks and 20 misses give 10.
				case "Portion of Flanking (%)": data[row][col] = (float)data[row][col-1] *100 / ((float)data[row][1]-(float)data[row][col-5]); break;
				case "Max One-Hit":
					switch(mode){
					case "with": data[row][col] = (float)Math.round(e.getHighestDamage()); break;
					case "in": data[row][col] = (float)Math.round(((Entity)e).getReceivedHighestDamage()); break;
					case "to": data[row][col] = (float)Math.round(((Entry)obj).getHighestDamageAgainst((Entity)e)); break;
					case "from": data[row][col] = (float)Math.round(((Entity)obj).getReceivedHighestDamageFrom((Entity) e)); break;
					};					
					break;
				case "Type" : 
					// Entities are labelled by role and other entries by their type, each with two
					// leading spaces.
					if(e instanceof Entity) data[row][col] = (((Entity)e).isPlayer() ? "  Player" : (((Entity)e).isPet() ? "  Pet" : "  NPC")); 
					else data[row][col] = "  "+e.getType();
					break;

				case "Killed": data[row][col] = ((Entity) e).getKilled(); break;

				case "Time":
					if(e.getType().contains("Pet-Sum")){
						data[row][col] = (float)e.getTime();
					} else {			switch(mode){
					case "in": data[row][col] = (float)((Entry)e).getIncomingTime(); break;
					case "with": data[row][col] = (float)e.getTime(); break;
					case "to": data[row][col] = (float)((Entry)obj).getTimeAgainst((Entity)e); break;
					case "from": data[row][col] = (float)((Entity)e).getTimeAgainst((Entity)obj); break;
					}}
					break;
				// These three percentages use the row's own totals whatever the mode: 50 hits, 10
				// misses, 8 crits and 4 flanks give CrtH 20, Flank 10 and Acc 80.
				case "Flank (%)": data[row][col] = ((float)e.getFlanks()/((float)e.getHits()-(float)e.getMisses()))*100; break;
				case "CrtH (%)": data[row][col] = ((float)e.getCrits()/((float)e.getHits()-(float)e.getMisses()))*100; break;
				case "Acc (%)": data[row][col] = ((float)(1-((float)e.getMisses()/(float)e.getHits())))*100; break;
				// Unmatched headers, including "% of Table", get the placeholder "0"; the share
				// pass below overwrites the share columns.
				default : data[row][col] = "0"; break; 
				}
				// Float.equals treats NaN as equal to NaN, so any NaN result is stored as 0.
				if(data[row][col].equals(Float.NaN)) data[row][col]=0f;

				// Names and other non-Float cells make the cast fail, which leaves f at the
				// previous numeric value.
				if( !head.get(col).contains("of Table") && !head.get(col).contains("ps")) try{ f = (Float)data[row][col]; }catch(Exception e2){}
			}
			row++;
		}
		int column;
		for(int col=0; col<head.size(); col++) {
			if(head.get(col).equals("% of Table")) {
				// The base of a share is the nearest column to the left whose header does not end
				// in "ps", skipping rate columns: for Damage, Dps, EncDps, % of Table it is
				// Damage.
				column = col-1;
				while(head.get(column).endsWith("ps")) column--;
				float f=0;
				for(int i=0; i<entries.size(); i++) f+=(float)data[i][column];
				// A column that sums to 0 shares 0 in every row.
				for (int i=0; i<entries.size(); i++) {
					// For example, base values 300 and 100 sum to 400, giving shares of 75 and 25.
					data[i][col] =   f == 0 ? 0f : ((float)data[i][column]) / f *100; 
				}
			}
		}
		return data;
	}

	private void addTable(String title, Object[][]data, List<String> head) {
		// Index -1 appends the tab at the end.
		addTable(title, data, head, -1);
	}
	/**
	 * Any index other than -1 inserts at that tab position and shifts later tabs right.
	 */
	private void addTable(String title, Object[][] data, List<String> head, int index) {
		// The model keeps the data array itself, so the listener and renderer see the hidden cells
		// beyond the named columns.
		Tabelle modell = new Tabelle(data, head.toArray());
		JTable table = new JTable(modell);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setBackground(Color.BLACK);
		table.setForeground(Color.WHITE);
		Font tabFont = table.getFont();
		// Cell font, header font (4 plus the scaled 8) and row height all go through
		// AdvancedSettings.scaleFont.
		table.setFont(new Font(tabFont.getFamily(),	tabFont.getStyle(), AdvancedSettings.scaleFont(tabFont.getSize())));
		table.getTableHeader().setFont(new Font(tabFont.getFamily(),	tabFont.getStyle(), 4+AdvancedSettings.scaleFont(8)));
		table.setRowHeight(AdvancedSettings.scaleFont(table.getRowHeight()));

		/////////////////////////
		/////// SORTER //////////
		/////////////////////////
		TableRowSorter<Tabelle> sorter = new TableRowSorter<Tabelle>(modell);
		table.setRowSorter(sorter);

		// Every column except the name column gets the inverting MyComparator; with the ascending
		// key on column 1 below, this lists the largest values first.
		for(int i = 1; i < head.size(); i++) {
			sorter.setComparator(i, new MyComparator(sorter.getComparator(i)));
		}
		ArrayList<RowSorter.SortKey> list = new ArrayList<RowSorter.SortKey>(1);
		// The Kills table is sorted by its Time column through MyComparator instead of by column
		// 1.
		if(title.equals("Kills")) {
			sorter.setComparator(0, new MyComparator(sorter.getComparator(0)));
			list.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
		}
		else list.add(new RowSorter.SortKey(1, SortOrder.ASCENDING));

		if(!AdvancedSettings.disableColors()) {
			// Wrapping each default renderer keeps its formatting of the value while
			// CustomCellRenderer sets the colours; Tabelle.getColumnClass decides which of the
			// three applies to a column.
			table.setDefaultRenderer(Object.class, new CustomCellRenderer(table.getDefaultRenderer(Object.class)));
			table.setDefaultRenderer(Float.class, new CustomCellRenderer(table.getDefaultRenderer(Float.class)));
			table.setDefaultRenderer(Integer.class, new CustomCellRenderer(table.getDefaultRenderer(Integer.class)));
		}
		sorter.setSortKeys(list);
		sorter.sort();

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBar(null);
		scrollPane.setBackground(Color.BLACK);	

		if(index==-1) tabField.add(title, scrollPane);
		else tabField.add(scrollPane, title, index);
	}

	/**
	 * Writes the table in the selected tab to f: a header line of column names, then one line per
	 * row in the current sort order, with fields separated by semicolons and the two hidden cells
	 * left out. The success dialog appears only after the writer is closed; any exception shows an
	 * error dialog instead.
	 */
	public void writeCSV(File f){ 
		try
		{
			JScrollPane jsp;
			JTable jt;
			Tabelle t;
			Object o;
			try (FileWriter writer = new FileWriter(f)){
				jsp = (JScrollPane) tabField.getSelectedComponent();
				jt = (JTable) jsp.getViewport().getView();
				t   = (Tabelle) jt.getModel();
				for (int i = 0; i < t.spaltenNamen.length; i++) { //tabellenkopf
					if (i > 0) writer.write(";");
					writer.write(t.spaltenNamen[i].toString());
				}
				for (int r = 0; r < t.daten.length; r++) {
					writer.write("\n");
					for (int c = 0; c < t.daten[r].length-2; c++) { 
						if (c > 0) writer.write(";"); 
						// r is a view index, so rows are written in the order the user sees them.
						o = t.getValueAt(jt.getRowSorter().convertRowIndexToModel(r), c);
						// "%,f" uses the default locale's grouping and six decimals, so 1234.5
						// becomes 1,234.500000 in an English locale.
						if(o instanceof Float) writer.write(String.format("%,f", o));
						else writer.write(o.toString());
					}
				}
			}
			JOptionPane.showMessageDialog(parent, "Export complete!", "Finished", JOptionPane.INFORMATION_MESSAGE);
		}
		catch(Exception ex) { JOptionPane.showMessageDialog(parent, "An error occured:\n"+ex.getMessage(), "Error",  JOptionPane.ERROR_MESSAGE); ex.printStackTrace();}
	}

	/////////////////////////// 
	// Subclasses
	/////////////////////////// 
	private class MyComparator implements Comparator<Object> {

		/**
		 * The comparator the sorter held for this column before wrapping.
		 */
		private Comparator delegate;

		MyComparator(Comparator delegat) {
			delegate = delegat;
		}

		/**
		 * When both values are strings holding positive integers, they are ordered numerically
		 * ascending, so "3" comes before "12". In all other cases, including parse failures and
		 * non-strings, the delegate's result is negated, so an ascending sort key lists larger
		 * values first.
		 */
		public int compare(Object o1, Object o2) {
			if( o1 instanceof String) {
				try{
					int left = Integer.parseInt((String)o1);
					int right = Integer.parseInt((String)o2);
					if(left>0 && right>0) return left - right;
				} catch( Exception e) {  }
			}
			return -1* delegate.compare(o1, o2);
		}
	}

	private class CustomCellRenderer extends DefaultTableCellRenderer {
		/**
		 * The renderer the table held for this class before wrapping, which draws the value
		 * itself.
		 */
		private TableCellRenderer renderer;

		public CustomCellRenderer(TableCellRenderer r) {
			renderer = r;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			Component cell;
			// The wrapped renderer builds the component. This method then sets the background to
			// black and the foreground from the row's mark code, and a colour tied to the column
			// header can override that foreground.
			cell = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			cell.setBackground(Color.BLACK);
			// The mark code sits at index getColumnCount()+1 of the model row, found through the
			// sorter because row is a view index.
			switch((Integer)( (Tabelle) table.getModel()).daten[table.getRowSorter().convertRowIndexToModel(row)][table.getColumnCount()+1]){

			case 0: cell.setForeground(Color.WHITE); break; //pet
			case 1: cell.setForeground(Color.GREEN); break; //player
			case 2: cell.setForeground(Color.RED); break; //npc
			case 3: cell.setForeground(Color.CYAN); break;
			case 4: cell.setForeground(Color.GRAY); break; //physical
			case 5: cell.setForeground(new Color( 0, 132, 255)); break; //Tetryon
			case 6: cell.setForeground(new Color( 160, 0, 75)); break; //Polaron
			case 7: cell.setForeground(new Color( 255, 100, 0)); break; //Phaser
			case 8: cell.setForeground(new Color( 255, 0, 0)); break; //AntiProton
			case 9: cell.setForeground(new Color( 0, 255, 0)); break; //Disruptor
			case 10: cell.setForeground(new Color( 000, 250, 160)); break; //Plasma
			case 11: cell.setForeground(new Color( 155, 55, 000)); break; //Fire  
			case 12: cell.setForeground(new Color( 0, 255, 255)); break; //Cold
			case 13: cell.setForeground(new Color( 125, 165, 43 )); break; //Radiation
			case 14: cell.setForeground(new Color( 255, 0, 255)); break; //Psionic
			case 15: cell.setForeground(new Color(255, 255, 0)); break; //Electrical
			case 16: cell.setForeground(new Color(133,255,128)); break; // lightgreen => player pet 
			case 17: cell.setForeground(new Color(255,92,92)); break; // lightred => npc pet
			case 18: cell.setForeground(new Color(185,180,0)); break; // HitPoints
			case 19: cell.setForeground(new Color(70,100,210)); break; // Shield

			// Highlighted rows also get a dark grey background, the only case that changes it.
			case 20: cell.setForeground(Color.ORANGE); cell.setBackground(new Color( 40, 40, 40)); break; //highlight

			default: cell.setForeground(Color.WHITE); break; 
			}
			// Rate and share columns take the colour of their base column: from "EncDps" the loop
			// steps left to "Damage".
			String header=table.getColumnName(column);
			while(header.contains("ps") || header.contains("% of Table")) header=table.getColumnName(--column);
			// Columns that match no header rule, such as the name column, keep the mark-code
			// colour.
			if(header.equals("Heal")) cell.setForeground(AdvancedSettings.getColorOf(HEAL_HEAL));
			else if (header.equals("Damage") || header.equals("Attacks") )	cell.setForeground(AdvancedSettings.getColorOf(DAMAGE_DAMAGE));
			else if(header.equals("BaseDamage"))cell.setForeground(AdvancedSettings.getColorOf(DAMAGE_BASE));
			else if(header.equals("Attacks "))cell.setForeground(AdvancedSettings.getColorOf(OVERVIEW_HITS));
			else if(header.contains("HullDamage")) cell.setForeground(AdvancedSettings.getColorOf(DAMAGE_HULL));		
			else if(header.contains("ShieldDamage") ) cell.setForeground(AdvancedSettings.getColorOf(DAMAGE_SHIELD));
			else if(header.contains("HullHeal")) cell.setForeground(AdvancedSettings.getColorOf(HEAL_HULL));
			else if(header.contains("ShieldHeal") ) cell.setForeground(AdvancedSettings.getColorOf(HEAL_SHIELD));
			else if(header.contains("Avg") || header.contains("One-Hit") ) cell.setForeground(AdvancedSettings.getColorOf(OVERVIEW_HITS));
			else if(header.contains("Damage IN")) cell.setForeground(AdvancedSettings.getColorOf(OVERVIEW_TAKEN_DAMAGE));
			else if(header.contains("Time")) cell.setForeground(Color.ORANGE );
			else if(header.contains("Critical Hits"))cell.setForeground(Color.ORANGE );
			else if(header.contains("Killed")) {
				// In Killed, player rows (1 and highlighted 20) are red, NPC rows (2) are green,
				// and all others are dark grey.
				switch((Integer)((Tabelle) table.getModel()).daten[table.getRowSorter().convertRowIndexToModel(row)][table.getColumnCount()+1]) 
				{
				case 1: case 20: cell.setForeground(Color.RED); break;
				case 2: cell.setForeground(Color.GREEN); break;

				default: cell.setForeground(Color.DARK_GRAY); break;
				}
			}
			else if(header.contains("Misses"))cell.setForeground(Color.RED );
			else if(header.equals("Flanking") || header.equals("Flank (%)"))cell.setForeground(Color.CYAN );
			else if(header.contains("Acc")  || header.contains("Dodge") || header.contains("CritChance") || header.contains("CrtH") || header.contains("Portion")) cell.setForeground(Color.GREEN);
			else if(  header.contains("Killer") ||  header.contains("Victim") ) 
			{ 
				// In the Kills table the killer's code is read at getColumnCount() and the
				// victim's at getColumnCount()+2 of the model row.
				switch( (Integer)((Tabelle) table.getModel()).daten[table.getRowSorter().convertRowIndexToModel(row)][table.getColumnCount() + (header.contains("Killer") ? 0 : 2)] ) 
				{
				case 1: cell.setForeground(Color.GREEN); break; //player
				case 2: cell.setForeground(Color.RED); break; //npc
				case 16: cell.setForeground(new Color(133,255,128)); break; // lightgreen => player pet 
				case 17: cell.setForeground(new Color(255,92,92)); break; // lightred => npc pet

				default: cell.setForeground(Color.WHITE); break; 
				}
			}

			return cell;
		}
	}

	/**
	 * Damage, Max One-Hit and Time are always present, and the rest depends on the DAMAGE_* table
	 * settings. Each rate column follows its base column, which fillData's f relies on.
	 */
	private void fillDamageList(List<String> head) {
		head.add("Damage");
		if(AdvancedSettings.isSelected(DAMAGE_DAMAGE, DPS)) head.add("Dps");if(AdvancedSettings.isSelected(DAMAGE_DAMAGE, ENCDPS)) head.add("EncDps"); if(AdvancedSettings.isSelected(DAMAGE_DAMAGE, OF_TABLE)) head.add("% of Table");
		if(AdvancedSettings.isSelected(DAMAGE_BASE, IS_SHOWN)) {head.add("BaseDamage");
		if(AdvancedSettings.isSelected(DAMAGE_BASE, DPS)) head.add("BaseDps"); if(AdvancedSettings.isSelected(DAMAGE_BASE, ENCDPS)) head.add("EncBaseDps"); if(AdvancedSettings.isSelected(DAMAGE_BASE, OF_TABLE)) head.add("% of Table");}
		head.add("Max One-Hit");
		if(AdvancedSettings.isSelected(DAMAGE_HULL, IS_SHOWN)) { head.add("HullDamage");
		if(AdvancedSettings.isSelected(DAMAGE_HULL, DPS)) head.add("Dps"); if(AdvancedSettings.isSelected(DAMAGE_HULL, ENCDPS)) head.add("EncDps"); if(AdvancedSettings.isSelected(DAMAGE_HULL, OF_TABLE)) head.add("% of Table");}
		if(AdvancedSettings.isSelected(DAMAGE_SHIELD, IS_SHOWN)) {head.add("ShieldDamage"); 
		if(AdvancedSettings.isSelected(DAMAGE_SHIELD, DPS)) head.add("Dps"); if(AdvancedSettings.isSelected(DAMAGE_SHIELD, ENCDPS)) head.add("EncDps"); if(AdvancedSettings.isSelected(DAMAGE_SHIELD, OF_TABLE)) head.add("% of Table");}
		head.add("Time");

	}

	/**
	 * The order is fixed: in fillData, Accuracy, CritChance (%) and Portion of Flanking (%) read
	 * Misses at one, three and five columns back, so adding a column between them would shift
	 * those reads. The optional Avg. Base-Dmg comes before Misses, so it does not disturb the
	 * offsets.
	 */
	private void fillHitList(List<String> head) {
		head.add("Attacks");
		// This "% of Table" is the share of Attacks, since the share pass skips Aps as a rate.
		head.add("Aps");   head.add("% of Table");
		head.add("Avg. Dmg"); if(AdvancedSettings.isSelected(DAMAGE_BASE, IS_SHOWN)) head.add("Avg. Base-Dmg"); 
		head.add("Misses"); head.add("Accuracy"); 
		head.add("Critical Hits"); head.add("CritChance (%)"); 
		head.add("Flanking"); head.add("Portion of Flanking (%)"); 
	}

	/**
	 * The columns depend on the HEAL_* table settings, and each rate follows its heal column.
	 */
	private void fillHealList(List<String> head) {
		head.add("Heal");
		if(AdvancedSettings.isSelected(HEAL_HEAL, DPS)) head.add("Hps"); if(AdvancedSettings.isSelected(HEAL_HEAL, ENCDPS)) head.add("EncHps"); if(AdvancedSettings.isSelected(HEAL_HEAL, OF_TABLE)) head.add("% of Table");
		// HullHeal and ShieldHeal rates reuse the Hps and EncHps headers; fillData divides
		// whichever base column precedes them.
		if(AdvancedSettings.isSelected(HEAL_HULL, IS_SHOWN)) { head.add("HullHeal");
		if(AdvancedSettings.isSelected(HEAL_HULL, DPS)) head.add("Hps"); if(AdvancedSettings.isSelected(HEAL_HULL, ENCDPS)) head.add("EncHps"); if(AdvancedSettings.isSelected(HEAL_HULL, OF_TABLE)) head.add("% of Table");}
		if(AdvancedSettings.isSelected(HEAL_SHIELD, IS_SHOWN)) { head.add("ShieldHeal");
		if(AdvancedSettings.isSelected(HEAL_SHIELD, DPS)) head.add("Hps"); if(AdvancedSettings.isSelected(HEAL_SHIELD, ENCDPS)) head.add("EncHps"); if(AdvancedSettings.isSelected(HEAL_SHIELD, OF_TABLE)) head.add("% of Table");}
	}

	/**
	 * A table model over the array fillData returns. getColumnCount counts only the named columns,
	 * which hides the two trailing cells from the JTable while leaving them in daten.
	 */
	private class Tabelle extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;
		private Object daten[][];
		private Object spaltenNamen[];



		public Tabelle(Object[][] zeilenDaten, Object[]spaltenDaten)
		{
			// The arrays are stored by reference, so daten is the very array fillData built.
			daten = zeilenDaten;
			spaltenNamen = spaltenDaten;
		}
		public Object getValueAt(int zeile, int spalte)
		{
			return daten[zeile][spalte];
		}

		public int getColumnCount()
		{
			return spaltenNamen.length;
		}
		public String getColumnName(int spaltenNummer)
		{
			return spaltenNamen[spaltenNummer].toString();
		}
		public int getRowCount()
		{
			return daten.length;
		}

		public boolean isCellEditabel(int zeile, int spalte)
		{ 
			return (zeile>0 && spalte>0) ? true : false; 
		}

		public void setValueAt(Object wert, int zeile, int spalte)
		{
			// A written value is stored in its string form, so a numeric cell changed this way is
			// no longer a Float.
			daten[zeile][spalte] = wert.toString();

			fireTableDataChanged();
		}

		public Class getColumnClass(int c)
		{
			// The column class comes from the first row's value, such as Float for Damage, so the
			// Float renderer and numeric sorting apply; an empty table or a null cell makes it
			// String.
			try{
				return getValueAt(0, c).getClass();} catch(Exception e){ return String.class; }
		}

	}
}
