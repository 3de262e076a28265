/*
 * Stores the program's advanced settings in static fields and provides the modal dialog that edits
 * them. Other code reads these fields through the static getters. loadSettings fills them from
 * Settings.ini or Settings.mrj, and saveSettings and saveFormatString turn them back into text,
 * with fields in the same order loadSettings expects. The single dialog instance from getInstance
 * is opened with showDialog and shows the stored values in its controls. Only OK writes the
 * controls back to the static fields; Cancel and closing the window copy the stored values back
 * into the controls. The visibility and colour of each table are edited live through CheckList
 * panels, and the copy format strings through FormatStringDialog.
 */
package combatlog;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The constructor is private, so getInstance is the only way to get the dialog. The static
 * settings and the load and save methods work before any instance exists.
 */
public class AdvancedSettings extends JDialog {


    /**
     * DPS-Value depending of the overall combat time (first to last hit).
     */
    public static final int DPS_BY_OVERALL_COMBAT_TIME = 4;

    /**
     * DPS-Value depending of the entity's combat time (first to last hit).
     */
    public static final int DPS_BY_ENTITIYS_OVERALL_TIME = 3;
    /**
     * DPS-Value depending of the source's time in combat.
     */
    public static final int DPS_BY_TIME_IN_COMBAT = 2;
    /**
     * DPS-Value depending of the source's time in active combat.
     */
    public static final int DPS_BY_ACTIVE_TIME = 1;
    /**
     * DPS-Value depending of the source's active combat time by outgoing damage only.
     */
    public static final int DPS_BY_FIRE_TIME = 0;

    /**
     * Display player names with name only.
     */
    public static final int PLAYER_NAMES = 0;
    /**
     * Display player names with @handle only.
     */
    public static final int PLAYER_HANDLES = 1;
    /**
     * Display player names with 'name@handle'.
     */
    public static final int PLAYER_NAMES_AND_HANDLE = 2;
    /**
     * Holds one of the DPS_BY_* values. The dps combo lists the modes in the order of these
     * values, 0 to 4, so OK stores getSelectedIndex directly and the constructor selects the item
     * by this number. The starting value is the mode the DPS-Channel preset selects.
     */
    private static int dpsCalculation = DPS_BY_ENTITIYS_OVERALL_TIME;
    private static boolean abilitiesByOwner = true;
    private static boolean petsToOwner = true;
    private static boolean projectilesToAbilities = true;
    private static boolean petAbilities = false;
    private static boolean ignoreWarpCoreBreach = true;
    private static boolean healToCombat = false;
    private static boolean deleteOnClearUp = false;
    private static boolean cutPeaks = true;
    /**
     * Holds one of the PLAYER_* values, which follow the order of the items in the player combo
     * box. The guards that select the combo item also accept -1, which leaves the combo with no
     * selection.
     */
    private static int playerNames = PLAYER_NAMES;
    /**
     * Font scale in tenths, so 10 means 1.0. The font slider runs from 5 to 25, which is x0.5 to
     * x2.5 in scaleFont.
     */
    private static int fontSize = 10;
    /**
     * Rows are indexed by the table constants OVERVIEW_TOTAL_DAMAGE to OVERVIEW_CRIT (0 to 12).
     * Columns are indexed by IS_SHOWN, DPS, ENCDPS and OF_TABLE. The OVERVIEW_CRIT row has seven
     * columns: IS_SHOWN plus MORE_CRITICAL_HITS to MORE_MAX_ONE_HIT, so by default it shows only
     * Max One-Hit. The same literal is repeated in the "Set tables to default" handler, so both
     * copies must change together.
     */
    private static boolean selected[][] = new boolean[][]{{true, true, false, true},
            {false, false, false, false},
            {true, false, false, false},
            {false, false, false, false},
            {true, false, false, false},
            {true, true, false, true},
            {false, false, false, false},
            {true, true, false, false},
            {true, true, false, false},
            {true, false, false, true},
            {true, false, false, true},
            {true, false, false, true},
            {true, false, false, false, false, false, true}
    };
    /**
     * One colour per table index. The first three are null because CheckList hides the colour
     * button for tables 0 to 2, and saveSettings and loadSettings write and read colours only for
     * rows above 2.
     */
    private static Color tableColors[] = new Color[]{null,
            null,
            null,
            new Color(200, 165, 55),
            new Color(250, 255, 128),
            new Color(235, 30, 0),
            new Color(204, 102, 0),
            new Color(130, 255, 110),
            new Color(88, 156, 239),
            new Color(0, 100, 170),
            new Color(130, 255, 110),
            new Color(88, 156, 239),
            new Color(200, 165, 55),
    };
    /**
     * One slot per table index, filled by each CheckList constructor. The dialog constructor
     * builds a CheckList for all 13 indices, and the "Set tables to default" handler relies on
     * that when it calls update on every slot.
     */
    private static CheckList checkLists[] = new CheckList[tableColors.length];
    /**
     * Name and format pairs for the team copy string. The position in this list is the index that
     * getFormatString, resetFormatString and the combo filled by fillFormatComboBox all share.
     */
    private static List<FormatStringPair> formatStrings = new ArrayList<>();
    private static boolean petsByOwner = true;
    private static boolean highlightme = true;
    private static boolean disableColors = false;
    /**
     * Refresh-Time in units of 500ms.
     */
    private static int refreshTime = 6;
    /**
     * Table indices, used as the row of selected, the index of tableColors and checkLists, and the
     * number of a CheckList.
     */
    public static final int OVERVIEW_TOTAL_DAMAGE = 0;
    public static final int OVERVIEW_BASE_DAMAGE = 1;
    public static final int OVERVIEW_HEAL = 2;
    public static final int OVERVIEW_HITS = 3;
    public static final int OVERVIEW_TAKEN_DAMAGE = 4;
    public static final int DAMAGE_DAMAGE = 5;
    public static final int DAMAGE_BASE = 6;
    public static final int DAMAGE_HULL = 7;
    public static final int DAMAGE_SHIELD = 8;
    public static final int HEAL_HEAL = 9;
    public static final int HEAL_HULL = 10;
    public static final int HEAL_SHIELD = 11;
    public static final int OVERVIEW_CRIT = 12;
    /**
     * Column indices within a row of selected, in the order the CheckList boxes appear: Show, then
     * DPS, EncDPS and % of Table, which is why ENCDPS is 2 and OF_TABLE is 3.
     */
    public static final int IS_SHOWN = 0;
    public static final int DPS = 1;
    public static final int OF_TABLE = 3;
    public static final int ENCDPS = 2;
    /**
     * Columns of the OVERVIEW_CRIT row, numbered in the order of the checkboxes on the "Crt" tab.
     */
    public static final int MORE_CRITICAL_HITS = 1;
    public static final int MORE_MISSES = 2;
    public static final int MORE_AVG_DMG = 3;
    public static final int MORE_CRTH = 4;
    public static final int MORE_ACC = 5;
    public static final int MORE_MAX_ONE_HIT = 6;
    private static AdvancedSettings instance;
    /**
     * Red text that ClickListener fills when a setting that needs the log read again changes. The
     * OK handler treats any non-empty text as the signal to call CombatLog.reset.
     */
    private JTextField rereadHint;
    private JComboBox<String> dps;
    private JCheckBox abilities;
    private JCheckBox pets;
    private JCheckBox projectiles;
    private JCheckBox petsByAbilities;
    private JCheckBox warpCore;
    private JCheckBox healToTime;
    private JCheckBox colors;
    private JSlider refresh;
    private JSlider font;
    private JLabel refreshLabel;
    private JLabel fontLabel;
    private JCheckBox deleteClear;
    private JCheckBox peaks;
    private JCheckBox petsdps;
    private JCheckBox highlight;
    private JComboBox<String> player;
    private JRadioButton dpsChannelButton;
    private JRadioButton defaultButton;
    /**
     * True only while a preset radio button is copying its values into the controls. ClickListener
     * checks it so that events fired during that copy do not rerun checkGivenSettings.
     */
    private boolean applyingPreset;
    private JButton cancelButton;
    private final JPanel panel;
    private JTextField handleField;
    /**
     * Set by showDialog. The listeners that call methods on it run only while the dialog is
     * showing, and by then it has been set.
     */
    private Frame parent;

    /**
     * Returns the instance of the {@linkplain AdvancedSettings} dialog.
     * @return The instance of the advanced settings dialog.
     */
    public static AdvancedSettings getInstance() {
        // Created on the first call. Every later call returns the same dialog, so its controls
        // keep their state between openings.
        if (instance == null) {
            instance = new AdvancedSettings();
        }
        return instance;
    }

    /**
     * Returns the selected DPS calculation mode.
     *
     * @return The selected DPS calculation mode.
     */
    public static int getDPSCalculation() {
        return dpsCalculation;
    }

    /**
     * I guess you can see here if you want to count abilities to the owner.
     *
     * @return I guess you can see here if you want to count abilities to the owner.
     */
    public static boolean abilitiesByOwner() {
        return abilitiesByOwner;
    }

    /**
     * I guess you can see here if everything should be black and white.
     *
     * @return I guess you can see here if everything should be black and white.
     */
    public static boolean disableColors() {
        return disableColors;
    }

    /**
     * I guess you can see here if you want to count the damage of pets to their owner.
     *
     * @return I guess you can see here if you want to count the damage of pets to their owner.
     */
    public static boolean petsToOwner() {
        return petsToOwner;
    }

    /**
     * I guess you can see here if projectiles and similar pet-like abilities should be parsed as abilities instead of pets.
     *
     * @return I guess you can see here if projectiles and similar pet-like abilities should be parsed as abilities instead of pets.
     */
    public static boolean projectilesToAbilities() {
        return projectilesToAbilities;
    }

    /**
     * Returns the refresh-time
     *
     * @return the refresh-time in seconds
     */
    public static float getRefreshTime() {
        // Halves the stored half-second count, for example 6 gives 3.0 seconds. The refresh
        // slider's range of 1 to 20 covers 0.5 to 10 seconds.
        return refreshTime / 2f;
    }

    /**
     * Returns scaled font with respect to actual settings.
     *
     * @param fontSize The actual font size.
     * @return The final font size (if setting is 1.0, output = input).
     */
    public static int scaleFont(int fontSize) {
        // Multiplies by the stored scale in tenths and rounds. For example, a setting of 15 turns
        // an input of 12 into 18, and a setting of 10 returns the input unchanged.
        return Math.round(fontSize * (AdvancedSettings.fontSize / 10f));
    }

    /**
     * Returns whether the pets shall be parsed as their actual abilities or as special pet-abilities.
     *
     * @return whether the pets shall be parsed as their actual abilities or as special pet-abilities.
     */
    public static boolean showPetsByAbilites() {
        return petAbilities;
    }

    /**
     * Returns whether WarpCores DMG will never count in combattime.
     *
     * @return whether WarpCores DMG will never count in combattime.
     */
    public static boolean ignoreWarpCoreBreach() {
        return ignoreWarpCoreBreach;
    }

    /**
     * Returns whether heal of players and pets shall increase the combat-time.
     *
     * @return whether heal of players and pets shall increase the combat-time.
     */
    public static boolean countHealToCombatTime() {
        return healToCombat;
    }

    /**
     * Returns if the whole log shall be deleted during a Clear Up or only the previous combats (default).
     *
     * @return if the whole log shall be deleted during a Clear Up or only the previous combats (default).
     */
    public static boolean deleteOnClearUp() {
        return deleteOnClearUp;
    }

    /**
     * Returns whether the Damage-Monitor shall cut the peaks or cut more lower values.
     *
     * @return whether the Damage-Monitor shall cut the peaks or cut more lower values.
     */
    public static boolean cutPeaks() {
        return cutPeaks;
    }

    /**
     * Returns the actual setting how player names are displayed in the program.
     *
     * @return the actual setting how player names are displayed in the program.
     */
    public static int getPlayerNames() {
        return playerNames;
    }

    /**
     * I guess you can see here, if this is checked.
     *
     * @param entry The table that you are asking for.
     * @param column The setting, that you are asking for (e.g. IS_SHOWN).
     * @return I guess you can see here, if this is checked.
     */
    public static boolean isSelected(int entry, int column) {
        // entry is a table constant from 0 to 12. column runs from 0 to 3, or from 0 to 6 for
        // OVERVIEW_CRIT. Other values throw from the array access.
        return selected[entry][column];
    }

    /**
     * I guess you can see here what the colour of the entry is.
     *
     * @param entry The table whose colour you are looking for.
     * @return I guess you can see here what the colour of the entry is.
     */
    public static Color getColorOf(int entry) {
        // Returns null for tables 0 to 2, which have no colour.
        return tableColors[entry];
    }

    /**
     * Resets the format string with the given index.
     * @param index The various format strings are split in a list. This index is the list index of the chosen string.
     */
    public static void resetFormatString(int index) {
        // Only the format text is replaced; the name stays. An index outside the list throws from
        // ArrayList.get.
        formatStrings.get(index).format = "{10} damage\"Dmg\"(dps\"DPS\") ";
    }

    /**
     * Returns the format string for team copy.
     *
     * @param format The requested format (may only exist in custom settings).
     * @return the format string for team copy.
     */
    public static String getFormatString(int format) {
        // Returns the stored format when the index lies within the list, and the built-in default
        // otherwise. For example, an empty list, or index 2 with two entries, gives the default
        // string.
        if (formatStrings.size() > format && !formatStrings.isEmpty()) {
            return formatStrings.get(format).format;
        }
        return "{10} damage\"Dmg\"(dps\"DPS\") ";
    }

    /**
     * This method refills a combo box with the available format strings.
     *
     * @param combo The combo box to be filled with the strings.
     */
    public static void fillFormatComboBox(JComboBox<String> combo) {
        // Clears the combo first so that repeated calls do not add duplicates. Item positions then
        // equal list indices, so the selected index can be passed to getFormatString.
        combo.removeAllItems();
        for (FormatStringPair pair : formatStrings) {
            combo.addItem(pair.name);
        }
    }

    /**
     * Returns whether pets use the combat time of their owner.
     * @return whether pets use the combat time of their owner.
     */
    public static boolean isPetsByOwner() {
        return petsByOwner;
    }

    /**
     * Returns whether the own entry shall be highlighted in the tables.
     * @return whether the own entry shall be highlighted in the tables.
     */
    public static boolean isHighlight() {
        return highlightme;
    }

    /**
     * Loads the settings from the settings-file.
     */
    public static void loadSettings() {
        // With neither file present, the only format string is the built-in Default and all fields
        // keep their initial values.
        if (!(Files.exists(Paths.get("Settings.mrj")) || Files.exists(Paths.get(CombatLog.classPath + "Settings.ini")))) {
            formatStrings.add(new FormatStringPair("Default", "{10} damage\"Dmg\"(dps\"DPS\") "));
            return;
        }
        // Start empty so that a failed read leaves fields with length 0, and the length check
        // below then stops before any parsing.
        String[] fields = new String[0];
        String[] formatLines = new String[0];
        File ini = new File(CombatLog.classPath + "Settings.ini");
        // Settings.ini next to CombatLog.classPath takes precedence. Settings.mrj in the working
        // directory is read only when the ini is absent.
        if (ini.exists()) {
            Properties p = new Properties();
            try (FileReader reader = new FileReader(ini)) {
                p.load(reader);
                // ADVS holds the comma list built by saveSettings. FORMAT holds the text of
                // saveFormatString, split into its lines.
                fields = p.getProperty("ADVS").split(",");
                formatLines = p.getProperty("FORMAT").split("\n");
            } catch (IOException ex) {
            }
        } else {
            try (BufferedReader reader = new BufferedReader(new FileReader("Settings.mrj"))) {
                // The first line holds the comma list. The seven lines after it are read and
                // discarded, and every remaining line is a format line.
                fields = reader.readLine().split(",");
                reader.readLine();
                reader.readLine();
                reader.readLine();
                reader.readLine();
                reader.readLine();
                reader.readLine();
                reader.readLine();
                List<String> lines = new ArrayList<>();
                String l = reader.readLine();
                while (l != null) {
                    lines.add(l);
                    l = reader.readLine();
                }
                formatLines = new String[lines.size()];
                for (int i = 0; i < formatLines.length; i++) {
                    formatLines[i] = lines.get(i);
                }
            } catch (Exception ex) {
                ex.printStackTrace(System.out);
            }
        }
        // With fewer than two fields nothing is parsed, and the method returns before the format
        // lines are added, so formatStrings stays as it was.
        if (fields.length <= 1) {
            return;
        }
        // If a field fails to parse, the catch stops parsing at that field. Fields before it keep
        // their new values, later ones keep their previous values, and the format lines below are
        // still read.
        try {
            // Fields 0 to 4 are the five SettingPanel values that saveSettings writes first. The
            // index of each field read below matches its append position in saveSettings.
            SettingPanel.loadSettings(fields);
            dpsCalculation = Integer.parseInt(fields[5]);
            abilitiesByOwner = Boolean.parseBoolean(fields[6]);
            petsToOwner = Boolean.parseBoolean(fields[7]);
            projectilesToAbilities = Boolean.parseBoolean(fields[8]);
            refreshTime = Integer.parseInt(fields[9]);
            petAbilities = Boolean.parseBoolean(fields[10]);
            ignoreWarpCoreBreach = Boolean.parseBoolean(fields[11]);
            healToCombat = Boolean.parseBoolean(fields[12]);
            deleteOnClearUp = Boolean.parseBoolean(fields[13]);
            cutPeaks = Boolean.parseBoolean(fields[14]);
            disableColors = Boolean.parseBoolean(fields[15]);
            playerNames = Integer.parseInt(fields[16]);
            TeamCalculation.setAnchorName(fields[17]);
            // Field 18 holds one segment per table, separated by "#", with values separated by
            // ";". For example, row 0 is "true;true;false;true;" and row 3 ends with the colour as
            // an RGB int after its four booleans.
            String[] tables = fields[18].split("#");
            for (int i = 0; i < selected.length; i++) {
                String[] parts = tables[i].split(";");
                for (int n = 0; n < selected[i].length; n++) {
                    selected[i][n] = Boolean.parseBoolean(parts[n]);
                }
                // The colour is the last ";" part; new Color(int) ignores any alpha bits. Rows 0
                // to 2 carry no colour and keep null.
                if (i > 2) {
                    tableColors[i] = new Color(Integer.parseInt(parts[parts.length - 1]));
                }
            }
            petsByOwner = Boolean.parseBoolean(fields[19]);
            highlightme = Boolean.parseBoolean(fields[20]);
            fontSize = Integer.parseInt(fields[21]);
        } catch (Exception ex) {
        }
        // Lines come in pairs, format first and then name, as saveFormatString writes them. For
        // example, "{10} dps" followed by "Short" gives a pair named "Short". With an odd number
        // of lines, the last format gets an empty name.
        for (int i = 0; i < formatLines.length; i += 2) {
            formatStrings.add(new FormatStringPair(i + 1 < formatLines.length ? formatLines[i + 1] : "", formatLines[i]));
        }
    }

    /**
     * Saves the settings.
     *
     * @return the saving-string.
     */
    public static String saveSettings() {
        StringBuilder s = new StringBuilder();
        // The order of appends is the file format: loadSettings reads each value back by its
        // position, so any insertion or reordering here must be mirrored there.
        s.append(SettingPanel.isShowNpcs()).append(",");
        s.append(SettingPanel.isShowPets()).append(",");
        s.append(SettingPanel.isSumPets()).append(",");
        // Stored in half-second units as an int, for example 2.5 seconds becomes 5.
        s.append((int) (SettingPanel.getTimeBetweenCombats() * 2f)).append(",");
        s.append(SettingPanel.isShowPetsTable()).append(",");
        s.append(dpsCalculation).append(",");
        s.append(abilitiesByOwner).append(",");
        s.append(petsToOwner).append(",");
        s.append(projectilesToAbilities).append(",");
        s.append(refreshTime).append(",");
        s.append(petAbilities).append(",");
        s.append(ignoreWarpCoreBreach).append(",");
        s.append(healToCombat).append(",");
        s.append(deleteOnClearUp).append(",");
        s.append(cutPeaks).append(",");
        s.append(disableColors).append(",");
        s.append(playerNames).append(",");
        s.append(TeamCalculation.getAnchorName()).append(",");
        // Each row becomes its booleans, each followed by ";", then for rows above 2 the colour as
        // getRGB, then "#". Because String.split drops trailing empty strings, the final "#" adds
        // no empty segment when loaded.
        for (int i = 0; i < selected.length; i++) {
            for (int n = 0; n < selected[i].length; n++) {
                s.append(selected[i][n]).append(";");
            }

            if (i > 2) {
                s.append(tableColors[i].getRGB());
            }
            s.append("#");
        }
        // The leading comma ends field 18, so petsByOwner, highlightme and fontSize land at
        // indices 19, 20 and 21.
        s.append(",").append(petsByOwner).append(",");
        s.append(highlightme).append(",");
        s.append(fontSize);
        return s.toString();
    }

    /**
     * Saves the format string.
     *
     * @return the saving-string.
     */
    public static String saveFormatString() {
        StringBuilder s = new StringBuilder();
        for (FormatStringPair pair : formatStrings) {
            // Each pair becomes two newline-terminated lines, format before name, which is the
            // order loadSettings reads them in.
            s.append(pair.format).append("\n").append(pair.name).append("\n");
        }
        return s.toString();
    }

    /**
     * Builds the Advanced Settings Dialog.
     */
    private AdvancedSettings() {
        setTitle("Advanced Settings — CombatLog Reader");
        // Centres the 910 by 410 window on the screen; showDialog later moves it relative to the
        // main frame.
        setBounds((CombatLog.screensize.width - 900) / 2, (CombatLog.screensize.height - 400) / 2, 910, 410);
        getContentPane().setBackground(Color.BLACK);
        // With a null layout, every component is placed by the explicit setBounds calls that
        // follow.
        setLayout(null);
        setResizable(false);
        // The close button does nothing by itself; the window listener added at the end of the
        // constructor turns it into a Cancel click.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        panel = new JPanel();
        panel.setBounds(5, 10, 900, 400);
        panel.setBackground(Color.BLACK);
        panel.setLayout(null);
        getContentPane().add(panel);
        panel.add(rereadHint = new JTextField()).setBounds(12, 340, 280, 30);
        rereadHint.setBackground(Color.BLACK);
        rereadHint.setForeground(Color.RED);
        rereadHint.setBorder(null);
        rereadHint.setFont(new Font("Dialog", Font.BOLD, 9));
        JLabel dpsLabel = new JLabel("DPS-Calculation by ...");
        dpsLabel.setForeground(Color.WHITE);
        panel.add(dpsLabel).setBounds(5, 10, 200, 15);
        panel.add(dps = new JComboBox<>()).setBounds(5, 35, 275, 20);
        dps.addItem("Active combat time (Dmg-Out only)");
        dps.addItem("Active combat time (+Heal-Out)");
        dps.addItem("Active + passive combat time (+Dmg/Heal-In)");
        dps.addItem("Entity's combat time (From first to last hit)");
        dps.addItem("Overall combat time (From first to last hit)");
        // The item is selected before the listener is attached, so building the dialog does not
        // set the reread hint.
        dps.setSelectedIndex(dpsCalculation);
        // ClickListener is attached only to controls that affect the parse or the presets. The
        // colour, clear-up, peak, player-name and slider controls have no ClickListener, so they
        // neither set the hint nor change the preset buttons.
        dps.addActionListener(new ClickListener());
        dps.setToolTipText("<html>Here you can select how the combat time of an entity, ability or pet shall be determined.<br>" +
                "The time is used to calculate the DPS. (Damage / Time)</html>");
        panel.add(abilities = new JCheckBox("Abilities use combat time of owner")).setBounds(5, 60, 275, 20);
        abilities.setBackground(Color.BLACK);
        abilities.setForeground(Color.WHITE);
        abilities.setSelected(abilitiesByOwner);
        abilities.addActionListener(new ClickListener());
        abilities.setToolTipText("<html>Select whether abilities (including attack abilities, heal abilities and weapons) will use their own combat time for DPS calculation or the one of their owner.</html>");
        panel.add(petsdps = new JCheckBox("Pets use combat time of owner")).setBounds(5, 85, 275, 20);
        petsdps.setBackground(Color.BLACK);
        petsdps.setForeground(Color.WHITE);
        petsdps.setSelected(petsByOwner);
        petsdps.addActionListener(new ClickListener());
        petsdps.setToolTipText("<html>Select whether pets will use their own combat time for DPS calculation or the one of their owner.<br/>Example: If you were 200 seconds in combat but your pet only 50 (because it died), its DPS will be 4 times so high if you do not select this setting.</html");
        JLabel hitLabel = new JLabel("Combat-Time-Calculation");
        hitLabel.setForeground(Color.WHITE);
        hitLabel.setFont(new Font("Dialog", Font.BOLD, 14));
        panel.add(hitLabel).setBounds(305, 10, 200, 15);
        panel.add(healToTime = new JCheckBox("Count heal to combat time")).setBounds(305, 35, 275, 20);
        healToTime.setBackground(Color.BLACK);
        healToTime.setForeground(Color.WHITE);
        healToTime.setSelected(healToCombat);
        healToTime.addActionListener(new ClickListener());
        healToTime.setToolTipText("<html>Select whether heal abilities shall be able to extend the combat time or not.<br/>Example: Lets assume you killed the last enemy after 200 seconds but 10 seconds later one team member (or a pet) uses a heal ability. " +
                "If you do not select this setting the overall combat time will then be 210 seconds (or more if it was a HoT).<br/>This setting is very important for speed runs.</html>");
        panel.add(warpCore = new JCheckBox("Ignore 'Warp Core Breach'")).setBounds(305, 60, 275, 20);
        warpCore.setBackground(Color.BLACK);
        warpCore.setForeground(Color.WHITE);
        warpCore.setSelected(ignoreWarpCoreBreach);
        warpCore.addActionListener(new ClickListener());
        warpCore.setToolTipText("<html>Select whether warp core breach abilities may extend the combat time or not.<br/>Furthermore the damage of core breaches will not be added to the dying entity but collected in an extra entity if this setting is selected." +
                "<br/>This makes sure, nobody is rewarded for dying.</html>");
        JLabel petLabel = new JLabel("Pet-Handling");
        petLabel.setForeground(Color.WHITE);
        petLabel.setFont(new Font("Dialog", Font.BOLD, 14));
        panel.add(petLabel).setBounds(5, 120, 200, 15);
        panel.add(pets = new JCheckBox("Count pets to owners damage and time")).setBounds(5, 140, 275, 20);
        pets.setBackground(Color.BLACK);
        pets.setForeground(Color.WHITE);
        pets.setSelected(petsToOwner);
        pets.addActionListener(new ClickListener());
        pets.setToolTipText("<html>Select whether the damage (and heal) of pets shall be added to the damage of their owner.<br/<On certain DPS-settings this will also influence the combat time of the owner.</html>");
        panel.add(projectiles = new JCheckBox("HY-Torpedos, mines ect. are abilities")).setBounds(5, 165, 275, 20);
        projectiles.setBackground(Color.BLACK);
        projectiles.setForeground(Color.WHITE);
        projectiles.setSelected(projectilesToAbilities);
        projectiles.addActionListener(new ClickListener());
        projectiles.setToolTipText("<html>In the combat log, destroyable projectiles, Gravity Wells and other abilities are listed like pets." +
                "<br/>If you select this setting they will be parsed as abilities (and all of the same type together) else they will be listed as pets.</html>");
        panel.add(petsByAbilities = new JCheckBox("Sum pets by abilities")).setBounds(5, 190, 275, 20);
        petsByAbilities.setBackground(Color.BLACK);
        petsByAbilities.setForeground(Color.WHITE);
        petsByAbilities.setSelected(petAbilities);
        petsByAbilities.addActionListener(new ClickListener());
        petsByAbilities.setToolTipText("<html>On default the CLR will list every pet as a single entity with attack and heal abilities.<br/>If you select this setting, you will get a list like \"Scorpion-Fighter:Plasmatorpedo, Scorpion-Fighter:PlasmaCannon (and so on)\" instead.</html>");
        JLabel readerLabel = new JLabel("Settings for reader");
        readerLabel.setForeground(Color.WHITE);
        readerLabel.setFont(new Font("Dialog", Font.BOLD, 14));
        panel.add(readerLabel).setBounds(305, 95, 200, 15);
        // The slider's value counts half seconds, so the label divides it by two.
        panel.add(refreshLabel = new JLabel("Time for Auto-Refresh: " + (refreshTime / 2f) + " Seconds")).setBounds(315, 120, 275, 20);
        refreshLabel.setForeground(Color.WHITE);
        panel.add(refresh = new JSlider(1, 20, refreshTime)).setBounds(305, 140, 275, 40);
        refresh.setBackground(Color.BLACK);
        refresh.setForeground(Color.WHITE);
        refresh.setMinorTickSpacing(1);
        refresh.setPaintLabels(true);
        refresh.setPaintTicks(true);
        refresh.setPaintTrack(true);
        refresh.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Only the label follows the slider live; refreshTime changes when OK is pressed.
                refreshLabel.setText("Time for Auto-Refresh: " + (refresh.getValue() / 2f) + " Seconds");
            }
        });
        refresh.setToolTipText("<html>Here you can change the update frequency of the auto refresh function. If your system is not so powerfull, increase the time.</html>");
        JLabel fontTextLabel = new JLabel("Font-Size:");
        fontTextLabel.setForeground(Color.WHITE);
        panel.add(fontTextLabel).setBounds(305, 178, 75, 20);
        // Shows the scale in tenths with one decimal, for example 15 gives "x 1.5".
        panel.add(fontLabel = new JLabel(String.format("x %,.1f", fontSize / 10f))).setBounds(325, 195, 55, 20);
        fontLabel.setForeground(Color.WHITE);
        panel.add(font = new JSlider(5, 25, fontSize)).setBounds(385, 180, 195, 40);
        font.setBackground(Color.BLACK);
        font.setForeground(Color.WHITE);
        font.setMinorTickSpacing(1);
        font.setPaintLabels(true);
        font.setPaintTicks(true);
        font.setPaintTrack(true);
        font.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                fontLabel.setText(String.format("x %,.1f", font.getValue() / 10f));
            }
        });
        panel.add(colors = new JCheckBox("Disable Colours!")).setBounds(305, 270, 130, 20);
        colors.setBackground(Color.BLACK);
        colors.setForeground(Color.WHITE);
        colors.setSelected(disableColors);
        colors.setToolTipText("<html>Selecting this setting will disable all colours in the table and set it back to black and white.</html>");
        panel.add(deleteClear = new JCheckBox("'Clear Up' deletes log file")).setBounds(305, 220, 275, 20);
        deleteClear.setBackground(Color.BLACK);
        deleteClear.setForeground(Color.WHITE);
        deleteClear.setSelected(deleteOnClearUp);
        deleteClear.setToolTipText("<html>On default the clear up function will delete everything but the last combat from the log file. This may take a few seconds and will not work for too large files." +
                "<br/>If you select this setting it will completely delete the file and create an empty one. This is much faster and will always work but you loose all the data.</html>");
        panel.add(peaks = new JCheckBox("Cut Peaks in DPS-Monitor")).setBounds(305, 245, 275, 20);
        peaks.setBackground(Color.BLACK);
        peaks.setForeground(Color.WHITE);
        peaks.setSelected(cutPeaks);
        peaks.setToolTipText("<html>If this setting is selected, the visible clipping of the DPS Monitor will scale with the end values instead of the very high peaks at the beginning." +
                "<br/>Try yourself which option better fits your needs</html>");
        JLabel playerLabel = new JLabel("Show players with: ");
        playerLabel.setForeground(Color.WHITE);
        panel.add(playerLabel).setBounds(305, 300, 120, 20);
        panel.add(player = new JComboBox<>()).setBounds(420, 300, 160, 20);
        player.addItem("Charactername");
        player.addItem("@handle");
        player.addItem("Name@handle");
        // Selects the stored mode only when it is a valid index or -1; any other stored number
        // leaves the combo's first item selected.
        if (playerNames >= -1 && playerNames < player.getItemCount()) {
            player.setSelectedIndex(playerNames);
        }
        player.setToolTipText("<html>Select how players shall be listed in the program.<br>For example: In my case you could choose between 'Nova', '@starwisp' or 'Nova@starwisp'</html>");
        // The two preset buttons are not in a ButtonGroup, so each listener clears the other
        // button itself. Clicking an already selected button deselects it, and its listener then
        // does nothing.
        dpsChannelButton = new JRadioButton("Use DPS-Channel Settings");
        dpsChannelButton.setBackground(Color.BLACK);
        dpsChannelButton.setForeground(Color.WHITE);
        panel.add(dpsChannelButton).setBounds(5, 240, 250, 30);
        dpsChannelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (dpsChannelButton.isSelected()) {
                    // applyingPreset keeps checkGivenSettings from running while the preset is applied.
                    // dps.setSelectedIndex fires an ActionEvent into ClickListener, which would
                    // otherwise judge the half-applied controls and clear this button. This preset
                    // leaves "Sum pets by abilities" untouched, which is why checkGivenSettings
                    // ignores that box for it.
                    applyingPreset = true;
                    defaultButton.setSelected(false);
                    dps.setSelectedIndex(AdvancedSettings.DPS_BY_ENTITIYS_OVERALL_TIME);
                    abilities.setSelected(true);
                    petsdps.setSelected(true);
                    healToTime.setSelected(false);
                    warpCore.setSelected(true);
                    pets.setSelected(true);
                    projectiles.setSelected(true);
                    // Only dps.setSelectedIndex fires an ActionEvent here, because setSelected on
                    // a checkbox fires none. That event still sets the reread hint, since
                    // ClickListener writes the hint before it checks the flag.
                    applyingPreset = false;
                }
            }
        });
        dpsChannelButton.setToolTipText("<html>Set the most important settings to the recommendations of the DPS-Channel admins" +
                "<br/>These settings will grant you highest comparability and will allow you to use the DPS-League.</html>");
        defaultButton = new JRadioButton("Use Defaul Settings");
        defaultButton.setBackground(Color.BLACK);
        defaultButton.setForeground(Color.WHITE);
        panel.add(defaultButton).setBounds(5, 215, 250, 30);
        defaultButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (defaultButton.isSelected()) {
                    // This preset also clears "Sum pets by abilities", matching the second branch
                    // of checkGivenSettings, which checks every box this preset sets.
                    applyingPreset = true;
                    dpsChannelButton.setSelected(false);
                    dps.setSelectedIndex(AdvancedSettings.DPS_BY_FIRE_TIME);
                    abilities.setSelected(true);
                    petsByAbilities.setSelected(false);
                    healToTime.setSelected(true);
                    warpCore.setSelected(false);
                    pets.setSelected(true);
                    petsdps.setSelected(false);
                    projectiles.setSelected(true);
                    applyingPreset = false;
                }
            }
        });
        defaultButton.setToolTipText("<html>Set the most important settings to the former default settings. These settings will result in higher DPS values, which are more independent of the mission but also less compareable.</html>");
        JLabel handleLabel = new JLabel("Set my team always Team 1 (PVP):");
        handleLabel.setForeground(Color.WHITE);
        handleLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        panel.add(handleLabel).setBounds(5, 270, 250, 20);
        // Starts with the stored anchor name; Cancel puts "@handle" here when no anchor name is
        // set.
        handleField = new JTextField(TeamCalculation.getAnchorName());
        handleField.setBackground(Color.WHITE);
        panel.add(handleField).setBounds(5, 290, 250, 20);
        handleField.setToolTipText("<html>Enter your @handle (ingame account name) here.<br/>This results in 2 advantages: First, in PVP your team will always be listed as 'Team 1'. Else it is randomly selected." +
                "<br/>Second, your entry in the tables and in the DPS-League will be highlighted and easier to find.</html>");
        panel.add(highlight = new JCheckBox("Highlight me")).setBounds(5, 315, 275, 20);
        highlight.setBackground(Color.BLACK);
        highlight.setForeground(Color.WHITE);
        highlight.setSelected(highlightme);
        highlight.addActionListener(new ClickListener());
        highlight.setToolTipText("<html>Select this if you want your entry in the tables be highlighted (dyed in a different colour) and easier to find.<br/>Note: This setting has no effect if you selected 'Disable colours!'</html>");
        JButton copy = new JButton("Format Copy-String");
        panel.add(copy).setBounds(435, 270, 145, 20);
        copy.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog is modal and shows itself from its constructor, so this call returns
                // only after it is closed.
                new FormatStringDialog();
            }
        });
        copy.setToolTipText("<html>Here you can change how the string, which will be created by the 'copy' function, shall look like.<br/>You can customize the included values as well as delimiter symbols or addition informaiton.</html>");
        JLabel ov = new JLabel("Overview:");
        ov.setForeground(Color.WHITE);
        ov.setFont(new Font("Dialog", Font.BOLD, 14));
        panel.add(ov).setBounds(600, 10, 200, 15);
        JTabbedPane overview = new JTabbedPane();
        panel.add(overview).setBounds(600, 30, 290, 80);
        // Each CheckList takes a table constant and registers itself in checkLists. Its labels
        // become boxes 1 to n, in the column order of the selected row.
        overview.add("Dmg", new CheckList(new String[]{"DPS", "EncDPS", "% of Table"}, OVERVIEW_TOTAL_DAMAGE));
        overview.add("Base", new CheckList(new String[]{"DPS", "EncDPS", "% of Table"}, OVERVIEW_BASE_DAMAGE));
        overview.add("Hits", new CheckList(new String[]{"DPS", "EncDPS", "% of Table"}, OVERVIEW_HITS));
        overview.add("Crt", new CheckList(new String[]{"Critical Hits", "Misses", "Avg. Dmg", "CrtH (%)", "Acc (%)", "Max One-Hit"}, OVERVIEW_CRIT));
        overview.add("Heal", new CheckList(new String[]{"HPS", "EncHPS", "% of Table"}, OVERVIEW_HEAL));
        overview.add("Taken", new CheckList(new String[]{"DPS", "EncDPS", "% of Table"}, OVERVIEW_TAKEN_DAMAGE));
        JLabel dmg = new JLabel("Damage:");
        dmg.setForeground(Color.WHITE);
        dmg.setFont(new Font("Dialog", Font.BOLD, 14));
        panel.add(dmg).setBounds(600, 120, 200, 17);
        JTabbedPane damage = new JTabbedPane();
        panel.add(damage).setBounds(600, 140, 290, 80);
        damage.add("Dmg", new CheckList(new String[]{"DPS", "EncDPS", "% of Table"}, DAMAGE_DAMAGE));
        damage.add("BaseDmg", new CheckList(new String[]{"DPS", "EncDPS", "% of Table"}, DAMAGE_BASE));
        damage.add("Hull", new CheckList(new String[]{"DPS", "EncDPS", "% of Table"}, DAMAGE_HULL));
        damage.add("Shield", new CheckList(new String[]{"DPS", "EncDPS", "% of Table"}, DAMAGE_SHIELD));
        JLabel heal = new JLabel("Heal:");
        heal.setForeground(Color.WHITE);
        heal.setFont(new Font("Dialog", Font.BOLD, 14));
        panel.add(heal).setBounds(600, 230, 200, 17);
        JTabbedPane healTab = new JTabbedPane();
        panel.add(healTab).setBounds(600, 250, 290, 80);
        healTab.add("Heal", new CheckList(new String[]{"HPS", "EncHPS", "% of Table"}, HEAL_HEAL));
        healTab.add("Hull", new CheckList(new String[]{"HPS", "EncHPS", "% of Table"}, HEAL_HULL));
        healTab.add("Shield", new CheckList(new String[]{"HPS", "EncHPS", "% of Table"}, HEAL_SHIELD));
        JButton tableDefaultButton = new JButton("Set tables to default");
        panel.add(tableDefaultButton).setBounds(650, 340, 200, 20);
        tableDefaultButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Replaces the arrays with fresh copies of the defaults. CheckList always reads
                // the static fields by name, so update sees the new arrays. These changes take
                // effect at once; Cancel does not undo them.
                selected = new boolean[][]{{true, true, false, true},
                        {false, false, false, false},
                        {true, false, false, false},
                        {false, false, false, false},
                        {true, false, false, false},
                        {true, true, false, true},
                        {false, false, false, false},
                        {true, true, false, false},
                        {true, true, false, false},
                        {true, false, false, true},
                        {true, false, false, true},
                        {true, false, false, true},
                        {true, false, false, false, false, false, true}
                };
                tableColors = new Color[]{null,
                        null,
                        null,
                        new Color(200, 165, 55),
                        new Color(250, 255, 128),
                        new Color(235, 30, 0),
                        new Color(204, 102, 0),
                        new Color(130, 255, 110),
                        new Color(88, 156, 239),
                        new Color(0, 100, 170),
                        new Color(130, 255, 110),
                        new Color(88, 156, 239),
                        new Color(200, 165, 55),
                };
                for (int i = 0; i < checkLists.length; i++) {
                    checkLists[i].update();
                }
                parent.updateTable();
            }
        });
        JButton okButton = new JButton("OK");
        panel.add(okButton).setBounds(310, 330, 125, 30);
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Copies every control into its static field. This is the only place where edits
                // to these controls become the stored settings.
                dpsCalculation = dps.getSelectedIndex();
                abilitiesByOwner = abilities.isSelected();
                petsToOwner = pets.isSelected();
                projectilesToAbilities = projectiles.isSelected();
                disableColors = colors.isSelected();
                refreshTime = refresh.getValue();
                petAbilities = petsByAbilities.isSelected();
                ignoreWarpCoreBreach = warpCore.isSelected();
                healToCombat = healToTime.isSelected();
                deleteOnClearUp = deleteClear.isSelected();
                cutPeaks = peaks.isSelected();
                playerNames = player.getSelectedIndex();
                petsByOwner = petsdps.isSelected();
                highlightme = highlight.isSelected();
                fontSize = font.getValue();
                // "@handle" is the placeholder Cancel shows when no anchor name is set, so it is
                // not stored. Any other text is trimmed and stored, and the teams of the current
                // combat are recalculated.
                if (!handleField.getText().equals("@handle")) {
                    TeamCalculation.setAnchorName(handleField.getText().trim());
                    if (Combat.currentCombat != null) {
                        Combat.currentCombat.startTeamCalculation();
                    }
                }
                setVisible(false);
                // A non-empty hint means a setting that changes the parse was edited, so the log
                // is read again, and the hint is cleared for the next opening.
                if (!rereadHint.getText().equals("")) {
                    CombatLog.reset();
                    rereadHint.setText("");
                }
                parent.sizeChanged();
                parent.updateCombatTree();
                Upload.correct = false;
            }
        });
        cancelButton = new JButton("Cancel");
        panel.add(cancelButton).setBounds(460, 330, 125, 30);
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Each control is set back from its static field. dps.setSelectedIndex fires
                // ClickListener, which writes the hint and runs checkGivenSettings before the
                // other controls are restored.
                dps.setSelectedIndex(dpsCalculation);
                abilities.setSelected(abilitiesByOwner);
                pets.setSelected(petsToOwner);
                projectiles.setSelected(projectilesToAbilities);
                colors.setSelected(disableColors);
                refresh.setValue(refreshTime);
                petsByAbilities.setSelected(petAbilities);
                warpCore.setSelected(ignoreWarpCoreBreach);
                healToTime.setSelected(healToCombat);
                deleteClear.setSelected(deleteOnClearUp);
                peaks.setSelected(cutPeaks);
                if (playerNames >= -1 && playerNames < player.getItemCount()) {
                    player.setSelectedIndex(playerNames);
                }
                highlight.setSelected(highlightme);
                petsdps.setSelected(petsByOwner);
                font.setValue(fontSize);
                if (TeamCalculation.getAnchorName() != null) {
                    handleField.setText(TeamCalculation.getAnchorName());
                } else {
                    handleField.setText("@handle");
                }
                // The restored controls may match a preset again.
                checkGivenSettings();
                // Cleared after the restore because the combo event above has just filled the
                // hint.
                rereadHint.setText("");
                setVisible(false);
            }
        });
        // Sets the preset buttons from the initial control values.
        checkGivenSettings();
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Clicking Cancel makes closing the window behave exactly like pressing Cancel.
                cancelButton.doClick();
            }
        });
    }

    /**
     * Activates the dialog.
     */
    public void showDialog(Frame f) {
        // parent must be set before the dialog becomes visible. Because the dialog is modal,
        // setVisible blocks here until OK or Cancel hides it.
        parent = f;
        setBounds(f.getX() + 50, f.getY() + 150, 910, 410);
        setModal(true);
        setVisible(true);
    }

    /**
     * Handles action events.
     */
    private class ClickListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Any change on these controls marks that the log must be read again.
            rereadHint.setText("Press OK and read log again to make your changes visible!");
            // While a preset is being applied, applyingPreset is true and the radio buttons are left alone.
            if (!applyingPreset) {
                checkGivenSettings();
            }
        }
    }

    /**
     * Compares the current controls, not the stored fields, against the two presets. It selects
     * the matching radio button or clears both. The DPS-Channel branch ignores "Sum pets by
     * abilities" and the default branch checks it, matching what each preset sets.
     */
    private void checkGivenSettings() {
        if ((dps.getSelectedIndex() == DPS_BY_ENTITIYS_OVERALL_TIME)
                && abilities.isSelected() && petsdps.isSelected()
                && !healToTime.isSelected()
                && warpCore.isSelected()
                && pets.isSelected()
                && projectiles.isSelected()) {
            defaultButton.setSelected(false);
            dpsChannelButton.setSelected(true);
        } else if ((dps.getSelectedIndex() == DPS_BY_FIRE_TIME)
                && abilities.isSelected()
                && !petsByAbilities.isSelected()
                && healToTime.isSelected()
                && !warpCore.isSelected()
                && pets.isSelected()
                && !petsdps.isSelected()
                && projectiles.isSelected()) {
            dpsChannelButton.setSelected(false);
            defaultButton.setSelected(true);
        } else {
            dpsChannelButton.setSelected(false);
            defaultButton.setSelected(false);
        }
    }

    /**
     * Applies the DPS-Channel conditions to the stored fields, so the result reflects the last OK
     * or load rather than unsaved dialog edits.
     */
    protected static boolean isDPSSetting() {
        return dpsCalculation == DPS_BY_ENTITIYS_OVERALL_TIME
                && abilitiesByOwner && petsByOwner && !healToCombat
                && ignoreWarpCoreBreach && petsToOwner && projectilesToAbilities;
    }

    private class CheckList extends JPanel {

        /**
         * boxes[0] is the "Show" box, and boxes 1 to n carry the labels passed in. The index of
         * each box equals its column in the selected row.
         */
        private JCheckBox boxes[];
        private JButton colourButton;
        private int number;

        public CheckList(String text[], int n) {
            number = n;
            // Registers in checkLists so that the "Set tables to default" handler can reach this
            // panel.
            checkLists[n] = this;
            boxes = new JCheckBox[text.length + 1];
            // Two rows of three: Show, the "Color:" label and the colour button, then the three
            // value boxes. On the Crt tab the six value boxes fill both rows.
            setLayout(new GridLayout(2, 3));
            setBackground(Color.BLACK);
            boxes[0] = new JCheckBox("Show");
            boxes[0].setBackground(Color.BLACK);
            boxes[0].setForeground(Color.WHITE);
            boxes[0].setSelected(selected[number][0]);
            // These three tables are always shown: their Show box is forced on and cannot be
            // changed, whatever selected holds.
            if (number == OVERVIEW_TOTAL_DAMAGE || number == DAMAGE_DAMAGE
                    || number == HEAL_HEAL) {
                boxes[0].setSelected(true);
                boxes[0].setEnabled(false);
            } else if (number == OVERVIEW_CRIT) {
                boxes[0].setSelected(true);
                boxes[0].setVisible(false);
            }
            boxes[0].addActionListener(new BoxListener());
            colourButton = new JButton();
            if (number != OVERVIEW_CRIT) {
                add(boxes[0]);
                JLabel label = new JLabel("Color:");
                label.setForeground(Color.WHITE);
                add(label);
                add(colourButton);
                colourButton.setBackground(tableColors[number]);
                colourButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The chooser returns null on cancel, and the old colour stays.
                        // BoxListener then stores the button colour in tableColors and refreshes
                        // the tables in either case.
                        Color c = JColorChooser.showDialog(parent, "Select Color", colourButton.getBackground());
                        if (c != null) {
                            colourButton.setBackground(c);
                        }
                        new BoxListener().actionPerformed(null);
                    }
                });
                // Tables 0 to 2 have no colour, so the label and button are hidden.
                if (number <= 2) {
                    colourButton.setVisible(false);
                    label.setVisible(false);
                }
            }
            for (int i = 1; i < boxes.length; i++) {
                add(boxes[i] = new JCheckBox(text[i - 1]));
                boxes[i].setBackground(Color.BLACK);
                boxes[i].setForeground(Color.WHITE);
                boxes[i].setSelected(selected[number][i]);
                // A value box can be used only while its table's Show box is selected.
                boxes[i].setEnabled(boxes[0].isSelected());
                boxes[i].addActionListener(new BoxListener());
            }
        }

        /**
         * Copies the current selected row and colour into the boxes and button, without writing
         * anything back.
         */
        protected void update() {
            colourButton.setBackground(tableColors[number]);
            for (int i = 0; i < boxes.length; i++) {
                boxes[i].setSelected(selected[number][i]);
                if (i > 0) {
                    boxes[i].setEnabled(boxes[0].isSelected());
                }
            }
        }

        private class BoxListener implements ActionListener {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Writes every box back to its row in selected. When Show is off, the value boxes
                // are cleared and disabled, so their columns are stored as false.
                for (int i = 0; i < boxes.length; i++) {
                    if (i > 0) {
                        boxes[i].setEnabled(boxes[0].isSelected());
                        if (!boxes[0].isSelected()) {
                            boxes[i].setSelected(false);
                        }
                    }
                    selected[number][i] = boxes[i].isSelected();

                }
                // Stores the button's background as the table colour, which is how a colour chosen
                // above reaches tableColors.
                tableColors[number] = colourButton.getBackground();
                parent.updateTable();
            }
        }
    }

    private class FormatStringDialog extends JDialog {

        /**
         * Holds the FormatStringPair objects themselves; toString supplies the names shown.
         */
        private final JList list;
        private final JTextField input;
        private final JTextField name;

        public FormatStringDialog() {
            setTitle("Change copy format");
            setBounds((Toolkit.getDefaultToolkit().getScreenSize().width - 400) / 2,
                    (Toolkit.getDefaultToolkit().getScreenSize().height - 250) / 2, 400, 250);
            setResizable(false);
            setLayout(null);
            getContentPane().setBackground(Color.BLACK);
            JTextArea text = new JTextArea("Please insert the format string for one player! Rules:\n"
                    + "- keywords in lower case (see list below) are replaced by corresponding values.\n"
                    + "- Use k, kk or m to cut large values (i.e. dpsk)\n"
                    + "- Words in \" are used as description (optional).\n"
                    + "- The string must start with the number of characters that are shown of entity names in {X}.\n"
                    + "- Except of the above you are completely free in the customization of the format string.\n\n"
                    + "Use this dialog to create different format strings. Use \"New\" or \"Del.\" to add a new format string resp. to delete the selected one. "
                    + "Deleting all will automatically recreate the default string.\nUse \"Save\" to save your changes before you select another item in the list.\n\n"
                    + "Here is a list of all possible keywords:\n"
                    + "-damage\n"
                    + "-dps\n"
                    + "-encdps\n"
                    + "-basedamage\n"
                    + "-basedps\n"
                    + "-baseencdps\n"
                    + "-indamage-\n"
                    + "-indps\n"
                    + "-inencdps\n"
                    + "-heal\n"
                    + "-inattacks\n"
                    + "-inaps\n"
                    + "-hps\n"
                    + "-enchps\n"
                    + "-attacks\n"
                    + "-aps\n"
                    + "-encaps\n"
                    + "-max -> Max. One-Hit\n"
                    + "-avg -> Avg. Damage\n"
                    + "-baseavg\n"
                    + "-cirtical\n"
                    + "-crth\n"
                    + "-misses\n"
                    + "-acc\n"
                    + "-killed\n"
                    + "-time");
            text.setBackground(Color.BLACK);
            text.setForeground(Color.WHITE);
            text.setBorder(null);
            text.setEditable(false);
            text.setFont(new Font("Dialog", Font.PLAIN, 10));
            text.setLineWrap(true);
            text.setWrapStyleWord(true);
            JScrollPane scroll = new JScrollPane(text);
            scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            getContentPane().add(scroll).setBounds(60, 5, 330, 115);
            JLabel nameLabel = new JLabel("Name:");
            nameLabel.setForeground(Color.WHITE);
            getContentPane().add(nameLabel).setBounds(230, 125, 50, 20);
            getContentPane().add(name = new JTextField(50)).setBounds(280, 125, 100, 20);
            getContentPane().add(input = new JTextField()).setBounds(60, 150, 320, 30);
            // The list is a snapshot of formatStrings; after every button action it is rebuilt
            // with setListData.
            getContentPane().add(list = new JList(formatStrings.toArray())).setBounds(5, 5, 50, 210);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent lse) {
                    // Loads the selected pair into the name and format fields, and empties both
                    // fields when nothing is selected.
                    if (list.getSelectedIndex() >= 0) {
                        FormatStringPair format = formatStrings.get(list.getSelectedIndex());
                        name.setText(format.name);
                        input.setText(format.format);
                    } else {
                        name.setText("");
                        input.setText("");
                    }
                }
            });
            // Fills the fields from the first entry; with an empty list nothing is selected and
            // the fields stay empty.
            list.setSelectedIndex(0);
            // Create a little listener for the buttons.
            ActionListener al = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {
                    // The current selection, adjusted by Del. and New, is reselected after the
                    // list is rebuilt.
                    int selection = list.getSelectedIndex();
                    switch (ae.getActionCommand()) {
                        case "Del.":
                            // Remove the selected format, if one is selected.
                            if (selection >= 0) {
                                formatStrings.remove(selection);
                            }
                            // Re-select an index.
                            selection = Math.min(selection, formatStrings.size() - 1);
                            // For example, with three entries, deleting index 2 leaves two and the
                            // selection becomes 1. With nothing selected, the selection stays -1.
                            if (!formatStrings.isEmpty()) {
                                break;
                            }
                            // Deleting the last entry falls through and recreates the default string.

                        case "New":
                            // Create a new Format strings with a default text.
                            FormatStringPair defaultFormat = new FormatStringPair("Default", "{10} damage\"Damage\"(dps\"DPS\") ");
                            // Add it to the list and set it as selected.
                            formatStrings.add(defaultFormat);
                            // Selects the new last entry.
                            selection = formatStrings.size() - 1;
                            break;
                        case "Save":
                            // Check if the format is correct.
                            String copyformat = input.getText();
                            try {
                                // Parses the text between the first character and the first "}",
                                // for example "10" from "{10} damage". A missing "}" makes
                                // substring throw, which leads to the error message.
                                Integer.parseInt(copyformat.substring(1, copyformat.indexOf("}")));
                            } catch (Exception ex) {
                                JOptionPane.showMessageDialog(parent, "Invalid format string:\nThe string must begin with {X} where X is an integer number!", "Invalid string", JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                            // An even number of pieces means an odd number of quotes. For example,
                            // 'a"b"c' and 'a"b"' split into three pieces and 'a"b' into two.
                            if (copyformat.split("\"", -1).length % 2 == 0) {
                                JOptionPane.showMessageDialog(parent, "Invalid format string: There is an opening \" without a closing \"!", "Invalid string", JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                            // Override the selected string. With none selected there is nothing to
                            // override.
                            if (selection < 0) {
                                // Returning here also skips the list refresh below.
                                return;
                            }
                            // Edits the stored pair in place, so getFormatString sees the new text
                            // at once.
                            FormatStringPair format = formatStrings.get(selection);
                            format.name = name.getText();
                            format.format = input.getText();
                            break;
                    }
                    // Update the list data.
                    list.setListData(formatStrings.toArray());
                    // Reselecting fires the selection listener, which reloads both text fields
                    // from the stored pair, so unsaved edits in them are replaced.
                    list.setSelectedIndex(selection);
                }
            };
            // Add all buttons to the GUI.
            JButton plusButton = new JButton("New");
            getContentPane().add(plusButton).setBounds(60, 125, 60, 20);
            plusButton.addActionListener(al);
            JButton minusButton = new JButton("Del.");
            getContentPane().add(minusButton).setBounds(130, 125, 60, 20);
            minusButton.addActionListener(al);
            JButton saveButton = new JButton("Save");
            getContentPane().add(saveButton).setBounds(60, 185, 80, 30);
            saveButton.addActionListener(al);
            JButton okButton = new JButton("Close");
            getContentPane().add(okButton).setBounds(300, 185, 80, 30);
            // The OK button just closes the dialog.
            okButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Lets the main frame reload its format choices, which may have been added,
                    // renamed or deleted.
                    parent.updateFormatSelections();
                    setVisible(false);
                }
            });
            // Because the dialog is modal, setVisible blocks the constructor until Close hides the
            // dialog.
            setModal(true);
            setVisible(true);
        }
    }

    /**
     * A mutable pair: the outer class reads and writes name and format directly, and the format
     * dialog edits pairs in place.
     */
    private static class FormatStringPair {

        private String name;
        private String format;

        public FormatStringPair(String n, String f) {
            name = n;
            format = f;
        }

        @Override
        public String toString() {
            // Returns the name, which is what the format dialog's JList displays.
            return name;
        }
    }
}
