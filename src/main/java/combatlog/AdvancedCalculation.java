/*
 * Shows a single dialog that splits a selected entry's damage into uncritical and critical parts
 * and, for entities, lists shield and hull resistance. update fills two text areas and two labels,
 * and stores the averages in the fields uncrit and crit, which the bar panel then paints. Two
 * checkboxes flip the baseDamage and maxDamage flags and re-run update on the last entry shown.
 * loadSettings restores the dialog's visibility and position from the string that savePosition
 * produces.
 */
package combatlog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Shows specific more advanced calculations about an entity, like uncrit. average damage.
 *
 */
public class AdvancedCalculation extends JDialog {

    /**
     * Shared dialog instance, created on first use by getInstance.
     */
    private static AdvancedCalculation	instance;
    /**
     * Last entry passed to update, kept so the checkboxes can recompute without a new selection.
     * It stays null until update is first called with an entry.
     */
    private DisplayEntry				currentEntry;
    private JTextArea					hits, resis;
    private JLabel						chance, severity;
    private JPanel						panel;
    /**
     * Averages, or maximum hits when maxDamage is set, that are shared between update and the
     * bar's paint method.
     */
    private float						uncrit, crit;

    public static AdvancedCalculation getInstance() {
	if (instance == null)
	    instance = new AdvancedCalculation();
	return instance;
    }

    /**
     * Passed to every damage getter as its base argument.
     */
    private boolean baseDamage = true;
    /**
     * When set, the bar and the severity use the maximum critical and uncritical hits instead of
     * the averages. The hit text always shows the averages.
     */
    private boolean maxDamage = false;

    private AdvancedCalculation() {
        setTitle("Advanced Calculation \u2014 STO CombatLog Reader");
        // Centres the fixed 600x400 dialog. For example, on a 1920x1080 screen it is placed at
        // 660,340.
        setBounds((CombatLog.screensize.width - 600) / 2, (CombatLog.screensize.height - 400) / 2, 600, 400);
        getContentPane().setBackground(Color.black);
        setLayout(null);
        setResizable(false);
        // Runs before any components are added. It may move the dialog and make it visible, but
        // the size stays 600x400.
        loadSettings();
        getContentPane().add(hits = new JTextArea()).setBounds(10, 5, 250, 225);
        hits.setBackground(Color.black);
        hits.setForeground(Color.white);
        hits.setEditable(false);
        hits.setFont(new Font("Dialog", Font.PLAIN, 14));
        final JLabel chLabel = new JLabel("Crit-Chance:");
        chLabel.setForeground(Color.WHITE);
        chLabel.setFont(new Font("Dialog", Font.BOLD, 15));
        getContentPane().add(chLabel)
                .setBounds(10, 240, 100, 20);
        getContentPane().add(chance = new JLabel()).setBounds(150, 230, 100, 40);
        chance.setForeground(Color.green);
        chance.setFont(new Font("Dialog", Font.BOLD, 18));
        final JLabel serLabel = new JLabel("Crit-Severity:");
        serLabel.setForeground(Color.WHITE);
        serLabel.setFont(new Font("Dialog", Font.BOLD, 15));
        getContentPane().add(serLabel)
                .setBounds(10, 270, 100, 20);
        getContentPane().add(severity = new JLabel()).setBounds(150, 260, 100, 40);
        severity.setForeground(Color.green);
        severity.setFont(new Font("Dialog", Font.BOLD, 18));
        getContentPane().add(resis = new JTextArea()).setBounds(310, 5, 250, 380);
        resis.setBackground(Color.black);
        resis.setForeground(Color.white);
        resis.setFont(new Font("Dialog", Font.PLAIN, 14));
        resis.setEditable(false);
        // Bar split by damage share: the whole bar is filled red, then blue covers
        // uncrit/(crit+uncrit) of the width. For example, uncrit 1000 and crit 2000 give a blue
        // part of round(250*1000/3000) = 83 px.
        getContentPane().add(panel = new JPanel() {

            @Override
            public void paint(Graphics g) {
                if (g == null)
                    return;
                g.setFont(new Font("Dialog", Font.BOLD, 12));
                g.setColor(Color.RED);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(Color.BLACK);
                g.drawString("Critical", getWidth() - 50, getHeight() * 2 / 3);
                g.setColor(Color.BLUE);
                if (crit == Double.NaN)
                    crit = uncrit;
                g.fillRect(0, 0, Math.round(getWidth() * (uncrit / (crit + uncrit))), getHeight());
                // The "Uncritical" label is drawn only when there is a positive uncritical value.
                if (uncrit > 0) {
                    g.setColor(Color.WHITE);
                    g.drawString("Uncritical", 5, getHeight() * 2 / 3);
                }
            }
        }).setBounds(10, 310, 250, 30);
        final JCheckBox baseDamageBox = new JCheckBox("Use Base Damage");
        baseDamageBox.setSelected(baseDamage);
        baseDamageBox.setBackground(Color.black);
        getContentPane().add(baseDamageBox).setBounds(5, 350, 130, 20);
        baseDamageBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                baseDamage = ((JCheckBox) e.getSource()).isSelected();
                // Before the first selection currentEntry is null, and update then returns without
                // changing anything.
                update(currentEntry);
            }
        });
        final JCheckBox maxHitBox = new JCheckBox("Use Max Hit");
        maxHitBox.setSelected(maxDamage);
        maxHitBox.setBackground(Color.black);
        getContentPane().add(maxHitBox).setBounds(135, 350, 130, 20);
        maxHitBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                maxDamage = ((JCheckBox) e.getSource()).isSelected();
                update(currentEntry);
            }
        });
    }

    /**
     * Returns visibility and bounds as a comma separated String.
     *
     * @return String
     */
    public String savePosition() {
        // Format "visible,x,y,width,height", which loadSettings splits on commas.
        return isVisible() + "," + getBounds().x + "," + getBounds().y + "," + getBounds().width + "," + getBounds().height;
    }

    /**
     * Reads visibility and position from the key ADVC of Settings.ini, or else from the seventh
     * line of the old settings-file.
     */
    public final void loadSettings() {
        File ini = new File(CombatLog.classPath + "Settings.ini");
        try (BufferedReader r = new BufferedReader(new FileReader(ini.exists() ? ini.getPath() : "Settings.mrj"))) {
            // The dialog's entry is "visible,x,y,w,h" from savePosition. Only the first three
            // fields are used.
            String s;
            if (ini.exists()) {
                Properties p = new Properties();
                p.load(r);
                s = p.getProperty("ADVC");
            } else {
                // Skips six lines so that the seventh line is read.
                for (int j = 0; j < 6; j++)
                    r.readLine();
                s = r.readLine();
            }
            if (s != null) {
                String[] parts = s.split(",");
                setVisible(Boolean.parseBoolean(parts[0]));
                // Width and height are always forced to 600x400, whatever is stored.
                setBounds(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), 600, 400);
                // Each coordinate that lies beyond the screen is reset to 0, so the dialog stays
                // reachable.
                if (getX() > CombatLog.screensize.width)
                    setBounds(0, getY(), 600, 400);
                if (getY() > CombatLog.screensize.height)
                    setBounds(getX(), 0, 600, 400);
            }
        } catch (IOException | NumberFormatException e) {
            //No Settings-file, no loading :>
        }
    }

    /**
     * Updates the AdvancedCalculation depending on the content and the selected object.
     *
     * @param e DisplayEntry
     */
    public void update(DisplayEntry e) {
        // A null entry leaves the previous display unchanged.
        if (e == null)
            return;
        currentEntry = e;
        StringBuilder msg = new StringBuilder("Calculation (Base Damage Only):\n\n");
        msg.append(String.format("Uncritic. Dmg:\t\t%,.0f", e.getUncritD(baseDamage)));
        // Uncritical hits are all hits minus misses and crits.
        msg.append("\nUncritic. Hits:\t\t").append(e.getHits() - e.getMisses() - e.getCrits());
        // The assignment also stores the average in uncrit, for the bar and the severity below.
        msg.append(String.format("\nAvg. Dmg:\t\t%,.0f", uncrit = e.getUncritD(baseDamage) / (e.getHits() - e.getMisses() - e.getCrits())));
        msg.append(String.format("\nMax Hit:\t\t%,.0f", e.getMaxUncritD(baseDamage)));
        msg.append("\n").append("----------------------------------------------------").append("\n");
        msg.append(String.format("Critical Dmg:\t\t%,.0f", e.getCritD(baseDamage)));
        msg.append("\nCritical Hits:\t\t").append(e.getCrits());
        // With no critical damage the average is 0 and no division by the crit count happens.
        msg.append(String.format("\nAvg. Dmg:\t\t%,.0f", crit = e.getCritD(baseDamage) == 0 ? 0 : e.getCritD(baseDamage) / e.getCrits()));
        msg.append(String.format("\nMax Hit:\t\t%,.0f", e.getMaxCritD(baseDamage)));
        msg.append("\n").append("----------------------------------------------------").append("\n");
        // Crit chance counts misses out and is cut to two decimals. For example, 37 crits of 200
        // non-missed hits give 0.185*10000 = 1850, then 18.5 %.
        chance.setText((int) ((float) e.getCrits() / (e.getHits() - e.getMisses()) * 10000) / 100f + " %");
        hits.setText(msg.toString());
        // Overrides the averages only after the text is built, so the text and the bar can show
        // different bases.
        if (maxDamage) {
            crit = e.getMaxCritD(baseDamage);
            uncrit = e.getMaxUncritD(baseDamage);
        }
        // If either side is zero, both are made equal, so the severity becomes 0 and shows
        // "Unsure!", and the bar is split in half.
        if (crit == 0 || uncrit == 0)
            crit = uncrit;
        // Severity is the extra damage of a crit over an uncritical hit, as a percentage with two
        // decimals. For example, crit 3000 and uncrit 2000 give 1000/2000 = 0.5, then 5000, then
        // 50.0 %.
        float ser = (int) (Math.round(crit - uncrit) / uncrit * 10000) / 100f;
        if (ser <= 0)
            severity.setText("Unsure!");
        else
            severity.setText(ser + " %");
        panel.repaint();
        // Resistance figures exist only on Entity, so other entries get a hint text instead.
        if (!(e instanceof Entity)) {
            resis.setText("Resistence Calculation:\n\nSelect an entity to see its resistance!");
            return;
        }
        Entity t = (Entity) e;
        msg = new StringBuilder("Resistence (Received Damage only):\n\n");
        msg.append("Shield:");
        String[] lines = t.getShieldResistence();
        // Null shield lines are skipped rather than ending the list.
        for (String line : lines) {
            if (line != null)
                msg.append("\n      ").append(line);
        }
        msg.append("\n\n").append("Hull Resistance:").append("\n");
        lines = t.getResistence();
        // The list ends at the first null. Entries of 0.0% are left out.
        for (String line : lines) {
            if (line == null)
                break;
            if (!line.endsWith("\t0.0%"))
                msg.append("\n  ").append(line);
        }
        msg.append("\n\n").append("Average damage buff from Resistance:").append("\n");
        // Total buff compares the real hull and shield damage with the theoretical damage. For
        // example, 1200 real against 1000 theoretical gives (1.2-1)*100 = 20.00%.
        msg.append("      Total: ").append(String.format("%,.2f%%", ((t.getDamage() + t.getShieldDamage()) / t.getTheoreticalDamage() - 1) * 100)).append("\n");
        msg.append("      Hull only: ").append(String.format("%,.2f%%", t.getAvgBuff())).append("\n");
        msg.append("      Hull weighted: ").append(String.format("%,.2f%%", t.getAvgWBuff()));
        resis.setText(msg.toString());
    }
}
