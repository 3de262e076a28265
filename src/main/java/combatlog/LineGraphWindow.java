/*
 * Shows one of three chart dialogs (DPS, damage and resistance monitors), each created on first
 * request, and draws whatever arrays were last passed to setData. The damage dialog draws a column
 * chart and the other two draw a line graph. savePosition writes the comma string (visible, x, y,
 * width, height, pinned) that loadSettings later parses, from Settings.ini or from the older
 * Settings.mrj file. The pin button switches always-on-top and frameless mode together by
 * disposing the dialog and showing it again. loadSettings runs at the end of the constructor,
 * after the pin button exists, because restoring a pinned state clicks it.
 */
package combatlog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import jgraphics.ColumnChart;
import jgraphics.LineGraph;

public class LineGraphWindow extends JDialog {

    /**
     * Each instance stays null until its getter first runs. paint compares this instance by
     * identity to pick the column chart.
     */
    private static LineGraphWindow dpsInstance;
    private static LineGraphWindow dmgInstance;
    private static LineGraphWindow resiInstance;
    private static final long serialVersionUID = 1L;
    private JPanel panel;
    private String[] names;
    /**
     * Stays null until setData is first called, and paint then shows a hint text instead of a
     * chart.
     */
    private float[][] values;
    private Color[] colors;
    /**
     * Both bounds go to the chart builders, but only the line graph uses min.
     */
    private float max;
    private float min;
    private JButton pinButton;

    private LineGraphWindow(String title) {
        setTitle(title);
        setIconImage(Frame.iconImage);
        getContentPane().setBackground(Color.BLACK);
        // 800x420 is also the fallback size loadSettings uses when a saved size is larger than the
        // screen.
        setBounds(0, 0, 800, 420);
        getContentPane().add(panel = new JPanel());
        panel.setBackground(Color.BLACK);
        // The panel has no layout manager, so paint places the pin button by absolute bounds.
        panel.setLayout(null);
        pinButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("pin.jpg")));
        panel.add(pinButton);
        pinButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final boolean pinned = isAlwaysOnTop();
                // setUndecorated is only allowed on a dialog that is not displayable, so it is
                // disposed first and shown again afterwards. Frame and pin state always flip
                // together: pinned means frameless and on top.
                dispose();
                setAlwaysOnTop(!pinned);
                setUndecorated(!pinned);
                setVisible(true);
            }
        });
        loadSettings();
    }

    public static LineGraphWindow getDPSInstance() {
        if (dpsInstance == null) {
            dpsInstance = new LineGraphWindow("DPS Monitor");
        }
        return dpsInstance;
    }

    public static LineGraphWindow getDMGInstance() {
        if (dmgInstance == null) {
            dmgInstance = new LineGraphWindow("Damage Monitor");
        }
        return dmgInstance;
    }

    public static LineGraphWindow getResiInstance() {
        if (resiInstance == null) {
            resiInstance = new LineGraphWindow("Resistance Monitor");
        }
        return resiInstance;
    }

    /**
     * The arrays are kept by reference, not copied. A hidden window only repaints when shown, and
     * it then draws the latest data.
     */
    public void setData(final String[] names,
            final float[][] data,
            final Color[] colors,
            final float max,
            final float min) {
        this.names = names;
        this.values = data;
        this.colors = colors;
        this.max = max;
        this.min = min;
        if (isVisible()) {
            repaint();
        }
    }

    public String savePosition() {
        // For example "true,10,20,800,420,false", in the field order loadSettings reads back.
        return isVisible() + "," + getBounds().x + "," + getBounds().y + "," + getBounds().width + "," + getBounds().height + "," + isAlwaysOnTop();
    }

    public final void loadSettings() {
        try {
            String s;
            final File f = new File(CombatLog.classPath + "Settings.ini");
            if (f.exists()) {
                try (FileReader reader = new FileReader(f)) {
                    final Properties p = new Properties();
                    p.load(reader);
                    // The key is the first three letters of the title in upper case plus "M": "DPS
                    // Monitor" gives DPSM, "Damage Monitor" gives DAMM and "Resistance Monitor"
                    // gives RESM.
                    s = p.getProperty(getTitle().substring(0, 3).toUpperCase() + "M");
                } catch (final Exception e) {
                    return;
                }
            } else {
                // Legacy settings file: one line per window, skip to this window's line
                try (final BufferedReader r = new BufferedReader(new FileReader("Settings.mrj"))) {
                    // In the legacy file the first three lines are skipped, then the DPS window
                    // reads line four, Damage line five and Resistance line six.
                    r.readLine();
                    r.readLine();
                    r.readLine();
                    if (getTitle().contains("Damage")) {
                        r.readLine();
                    } else if (getTitle().contains("Resi")) {
                        r.readLine();
                        r.readLine();
                    }
                    s = r.readLine();
                }
            }
            // A missing legacy file, a short line or a non-number field is caught below and
            // ignored, so the window keeps its defaults or whatever was applied before the
            // failure.
            if (s != null) {
                final String[] parts = s.split(",");
                setVisible(Boolean.parseBoolean(parts[0]));
                setBounds(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
                // These checks pull oversized or off-screen windows back on screen. For example, a
                // width of 2000 on a 1920-wide screen resets x to 0 and the width to 800.
                if (getHeight() > CombatLog.screensize.height) {
                    setBounds(getX(), 0, getWidth(), 420);
                }
                if (getWidth() > CombatLog.screensize.width) {
                    setBounds(0, getY(), 800, getHeight());
                }
                if (getX() > CombatLog.screensize.width) {
                    setBounds(0, getY(), getWidth(), getHeight());
                }
                if (getY() > CombatLog.screensize.height) {
                    setBounds(getX(), 0, getWidth(), getHeight());
                }
                if (isVisible()) {
                    repaint();
                }
                // The click toggles the current pin state and always ends with setVisible(true),
                // so a pinned window is shown even when parts[0] saved it as hidden.
                if (Boolean.parseBoolean(parts[5])) {
                    pinButton.doClick();
                }
            }
        } catch (final IOException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
        }
    }

    @Override
    public void paint(final Graphics gr) {
        // Drawing goes to the inner panel's own Graphics, not to gr. That context is created by
        // getGraphics, so it is disposed at the end.
        final Graphics g = panel.getGraphics();
        if (g == null) {
            return;
        }
        g.clearRect(0, 0, getWidth(), getHeight());
        if (values == null) {
            g.setColor(Color.BLACK);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(Color.WHITE);
            // The Resistance monitor's hint differs because it only updates when an entity is
            // selected.
            if (getTitle().contains("Resistance")) {
                g.drawString("Select an entity in the tree to update this view!", 250, getHeight() / 2);
            } else {
                g.drawString("Select a combat or tree node to update this view!", 250, getHeight() / 2);
            }
        } else if (this == dmgInstance) {
            g.drawImage(ColumnChart.createColumnChart(names, colors, values, max, panel.getWidth(), panel.getHeight(), Color.WHITE), 0, 0, Color.BLACK, this);
        } else {
            g.drawImage(LineGraph.createLineGraph(names, colors, values, max, min, panel.getWidth(), panel.getHeight(), Color.WHITE), 0, 0, Color.BLACK, this);
        }
        g.dispose();
        // The pin button is placed again on every paint so it stays 40 px from the right edge
        // after a resize. For example, a panel width of 784 puts it at x 744.
        pinButton.setBounds(panel.getWidth() - 40, 10, 30, 34);
        pinButton.repaint();
    }
}
