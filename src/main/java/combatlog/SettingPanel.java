package combatlog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The SettingPanel with general settings that apply to multiple aspects of the program.
 *
 */
public class SettingPanel extends JPanel {

    /**
     * Version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Holds a reference to the main frame to enable actions such as calling updateCombatTree() via a Button click.
     */
    private Frame parent;

    /**
     * Checkbox that toggles the display of pet entities in the CombatTree.
     */
    private JCheckBox pets;
    /**
     * Checkbox that toggles the display of NPC entities in the CombatTree.
     */
    private JCheckBox npcs;
    /**
     * Checkbox that toggles pets being merged into the "pets" node in the table.
     */
    private JCheckBox petsTogether;
    /**
     * Checkbox that toggles the display of pet entities in the playerTable.
     */
    private JCheckBox petsTable;
    /**
     * Textfield that displays the selected time between two combats.
     */
    private JTextField timeField;
    /**
     * Slider to select the time between two combats.
     */
    private JSlider timeSlider;
    /** Label "Tree - Settings". */
    private final JLabel labelTree;
    /** Label "Table - Settings". */
    private final JLabel labelTable;
    /** Label "Minutes between Combats". */
    private final JLabel labelCombat;

    /**
     * The Constructor of the SettingPanel class.
     *
     * @param f
     *            The main frame instance
     */
    public SettingPanel(Frame f) {
        setBackground(Color.BLACK);
        // Three columns: combat tree settings, table settings and the combat split time.
        setLayout(new GridLayout(1, 3, 1, 0));
        parent = f;

        // Einstellungen für Kampfbäume
        JPanel left = new JPanel();
        left.setBackground(Color.BLACK);
        left.setLayout(new GridLayout(2, 1));
        labelTree = new JLabel("Tree - Settings");
        labelTree.setForeground(Color.LIGHT_GRAY);
        labelTree.setHorizontalAlignment(SwingConstants.CENTER);
        left.add(labelTree).setBounds(60, 5, 200, 20);
        JPanel leftDown = new JPanel();
        leftDown.setBackground(Color.BLACK);
        leftDown.setLayout(new GridLayout(1, 2));
        leftDown.add(npcs = new JCheckBox("Show NPCs"));
        npcs.setBackground(Color.BLACK);
        npcs.setForeground(Color.WHITE);
        // Checkbox states come from the static settings. loadSettings must run before this panel
        // is built for saved values to show here.
        npcs.setSelected(showNPCs);
        npcs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Pets are only shown in the tree together with NPCs, so unchecking NPCs also
                // clears and disables Pets. Checking NPCs again enables Pets but leaves it
                // unchecked.
                if (!npcs.isSelected()) {
                    pets.setSelected(false);
                    showPets = false;
                }
                pets.setEnabled(showNPCs = npcs.isSelected());
                // The NPC setting affects both the tree and the table, so both are rebuilt.
                parent.updateCombatTree();
                parent.updateTable();
            }
        });
        leftDown.add(pets = new JCheckBox("Show Pets"));
        pets.setBackground(Color.BLACK);
        pets.setForeground(Color.WHITE);
        pets.setSelected(showPets);
        pets.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showPets = pets.isSelected();
                // Only the tree depends on this setting.
                parent.updateCombatTree();
            }
        });
        left.add(leftDown);
        add(left);
        // Einstellungen für playerTable
        JPanel middle = new JPanel();
        middle.setBackground(Color.BLACK);
        middle.setLayout(new GridLayout(2, 1));
        labelTable = new JLabel("Table - Settings");
        labelTable.setForeground(Color.LIGHT_GRAY);
        labelTable.setHorizontalAlignment(SwingConstants.CENTER);
        middle.add(labelTable).setBounds(250, 5, 200, 20);
        JPanel middleDown = new JPanel();
        middleDown.setBackground(Color.BLACK);
        middleDown.setLayout(new GridLayout(1, 2));
        middleDown.add(petsTogether = new JCheckBox("Sum Pets"));
        petsTogether.setBackground(Color.BLACK);
        petsTogether.setForeground(Color.WHITE);
        petsTogether.setSelected(sumPets);
        petsTogether.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Any change to Sum Pets clears the table's Show Pets. That box can only be used
                // while pets are not summed.
                sumPets = petsTogether.isSelected();
                petsTable.setSelected(false);
                showPetsTable = false;
                petsTable.setEnabled(!petsTogether.isSelected());
                parent.updateTable();
            }
        });
        middleDown.add(petsTable = new JCheckBox("Show Pets"));
        petsTable.setBackground(Color.BLACK);
        petsTable.setForeground(Color.WHITE);
        petsTable.setSelected(showPetsTable);
        petsTable.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showPetsTable = petsTable.isSelected();
                parent.updateTable();
            }
        });
        // Initial enabled state matches the rule kept by the Sum Pets listener.
        petsTable.setEnabled(!sumPets);
        middle.add(middleDown);
        add(middle);
        // Einstellungen für Kampf-Split
        JPanel right = new JPanel();
        right.setBackground(Color.BLACK);
        right.setLayout(new GridLayout(2, 1));
        labelCombat = new JLabel("Minutes between Combats");
        labelCombat.setForeground(Color.LIGHT_GRAY);
        labelCombat.setHorizontalAlignment(SwingConstants.CENTER);
        right.add(labelCombat).setBounds(430, 5, 200, 20);
        JPanel rightDown = new JPanel();
        rightDown.setBackground(Color.BLACK);
        rightDown.setLayout(new BorderLayout());
        // Shown in minutes, which is half the stored value. For example, 5 is shown as 2.5.
        rightDown.add(timeField = new JTextField(String.valueOf((timeBetweenCombats / 2.0f))), BorderLayout.WEST);
        timeField.setBackground(Color.BLACK);
        timeField.setForeground(Color.WHITE);
        timeField.setBorder(null);
        timeField.setEditable(false);
        // The range is 1 to 10 half-minutes, that is 0.5 to 5.0 minutes. A loaded value outside
        // this range makes the JSlider constructor throw IllegalArgumentException.
        rightDown.add(timeSlider = new JSlider(1, 10, timeBetweenCombats), BorderLayout.CENTER);
        timeSlider.setMajorTickSpacing(1);
        timeSlider.setPaintTicks(true);
        timeSlider.setPaintLabels(false);
        timeSlider.setBackground(Color.BLACK);
        timeSlider.setForeground(Color.WHITE);
        timeSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Runs for every intermediate value while dragging, and each run resets the combat
                // log.
                timeField.setText(String.valueOf((timeSlider.getValue() / 2.0f)));
                timeBetweenCombats = timeSlider.getValue();
                CombatLog.reset();
            }
        });
        timeSlider.setToolTipText("<html>The value of this slider is used to determine whether an entry in the log is part of the last combat or of a new combat.<br/>" + "Example: If your last encounter ended at 9:00:20 and the next entry appears with a timestamp of 9:02:00,<br/>"
                + "they will be merged together if the selected \"Minutes between combats\" is 1.5 or less.<br/>" + "For most cases you can choose a value from 1.0 to 2.0, but sometimes it may be useful to reduce or increase this value.<br/>" + "(For example in Cure Ground to bind the boss fight to the main combat.)</html>");
        right.add(rightDown);
        add(right);
    }

    /** Called when user resized the main window. */
    public void resized(int x, int y) {
        Font f = npcs.getFont();
        // Every control gets the same scaled font, based on size 13.
        f = new Font(f.getFamily(), f.getStyle(), AdvancedSettings.scaleFont(13));
        npcs.setFont(f);
        pets.setFont(f);
        petsTogether.setFont(f);
        petsTable.setFont(f);
        timeField.setFont(f);
        labelCombat.setFont(f);
        labelTree.setFont(f);
        labelTable.setFont(f);
    }

    /**
     * Boolean that indicates whether NPC entities will be shown in the CombatTree.
     */
    private static boolean showNPCs = true;

    /**
     * @return whether NPC entities will be shown in the CombatTree.
     */
    public static boolean isShowNpcs() {
        return showNPCs;
    }

    /**
     * Boolean that indicates whether pet entities will be shown in the CombatTree. Is only valid if showNPCs is true.
     */
    private static boolean showPets = false;

    /**
     * @return whether pet entities will be shown in the CombatTree.
     */
    public static boolean isShowPets() {
        return showPets;
    }

    /**
     * Boolean that indicates whether pets will be merged into the "pets" node in the table.
     */
    private static boolean sumPets = true;

    /**
     * @return whether pets will be merged into the "pets" node in the table.
     */
    public static boolean isSumPets() {
        return sumPets;
    }

    /**
     * Boolean that indicates whether pet entities will be shown in the table. Is only valid if sumPets is false.
     */
    private static boolean showPetsTable = false;

    /**
     * @return whether pet entities will be shown in the table.
     */
    public static boolean isShowPetsTable() {
        return showPetsTable;
    }

    /**
     * The time between two combats in half minutes.
     */
    private static int timeBetweenCombats = 5;

    /**
     * @return the time in minutes between two combats.
     */
    public static float getTimeBetweenCombats() {
        // For example, the default 5 returns 2.5 minutes.
        return (timeBetweenCombats / 2.0f);
    }

    /**
     * Loads the configuration of this class from saved values in the INI file.
     *
     * @param settings
     *            The settings loaded from the INI file.
     */
    protected static void loadSettings(String[] settings) {
        // Expected order: showNPCs, showPets, sumPets, time in half minutes, showPetsTable. Fewer than
        // five entries throw ArrayIndexOutOfBoundsException, and a non-integer time throws
        // NumberFormatException. Changes made after the panel is built do not update its controls.
        showNPCs = Boolean.parseBoolean(settings[0]);
        showPets = Boolean.parseBoolean(settings[1]);
        sumPets = Boolean.parseBoolean(settings[2]);
        timeBetweenCombats = Integer.parseInt(settings[3]);
        showPetsTable = Boolean.parseBoolean(settings[4]);
    }
}
