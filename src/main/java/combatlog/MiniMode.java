/*
 * Runs a small dialog that is always on top while visible and lists the most recent combat's
 * player damage as text, with controls drawn over the text area to copy, reload, end a combat and
 * switch to frameless mode. refresh rebuilds the text from the last combat in CombatLog, and
 * update repositions and resizes the controls from AdvancedSettings.scaleFont. The dialog can be
 * translucent only when it is frameless and the screen supports per-pixel translucency: setColors
 * then uses the slider value as the background alpha, and the MiniButtons paint themselves flat.
 * savePosition writes ten comma fields that loadSettings reads back in the same order, from the
 * MINI key or from the legacy file's eighth line.
 */
package combatlog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class MiniMode extends JDialog {

    private static MiniMode instance;
    private final JTextArea textField;
    private final JButton noFrameButton;
    private final JButton copyButton;
    private final JButton reloadButton;
    private final JButton moreButton;
    private final JSlider transSlider;
    private final JButton colorPanel;
    private final JButton bgColorPanel;
    private final JButton newCombatButton;
    private final JComboBox copyFormatSelection;
    private final JPanel buttonPanel;
    private final JLabel colorLabel;
    private Color textColor;
    private Color backgroundColor;
    private final JLabel transparencyLabel;
    /**
     * This is set once from the default screen device. When it is false, the slider and its label
     * are never added and setColors always takes the opaque branch.
     */
    private final boolean transparancySupported;

    private MiniMode() {
        setIconImage(Frame.iconImage);
        setTitle("Mini Mode — Combatlog Reader");
        setBounds(0, 0, 300, 200);
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        transparancySupported = (gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT));
        textColor = Color.WHITE;
        backgroundColor = Color.BLACK;
        getContentPane().add(textField = new JTextArea());
        getContentPane().setBackground(backgroundColor);
        buttonPanel = new JPanel();
        // The text area has no layout manager, so every control added to it is placed by absolute
        // bounds. buttonPanel starts hidden once the constructor ends.
        textField.add(buttonPanel).setBounds(92, 20, 180, 500);
        buttonPanel.setBackground(backgroundColor);
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(null);
        textField.setBackground(backgroundColor);
        textField.setMargin(new Insets(1, 2, 0, 0));
        textField.setForeground(textColor);
        textField.setEditable(false);
        textField.setLayout(null);
        // The text area is not opaque, so the dialog's background, which may be translucent, shows
        // through behind the text.
        textField.setOpaque(false);
        copyButton = new MiniButton("Copy");
        copyButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        copyButton.setForeground(textColor);
        copyButton.setBackground(backgroundColor);
        textField.add(copyButton).setBounds(57, 0, 35, 15);
        copyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The selected combo index picks the clipboard format. The combo is filled by
                // AdvancedSettings.fillFormatComboBox.
                Combat.toClipboard(copyFormatSelection.getSelectedIndex());
            }
        });
        noFrameButton = new MiniButton("No Frame");
        noFrameButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        noFrameButton.setBackground(backgroundColor);
        noFrameButton.setForeground(textColor);
        textField.add(noFrameButton).setBounds(2, 0, 50, 15);
        noFrameButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // setUndecorated needs a non-displayable dialog, and a translucent background is
                // not allowed on a decorated one. So opaque colours are restored first, the frame
                // is toggled, and translucency is applied again only if the dialog is now
                // frameless.
                dispose();
                setColors(false);
                setUndecorated(!isUndecorated());
                setColors(isUndecorated());
                setVisible(true);
            }
        });
        reloadButton = new MiniButton("Reload");
        reloadButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        textField.add(reloadButton).setBounds(0, 0, 45, 15);
        reloadButton.setForeground(textColor);
        reloadButton.setBackground(backgroundColor);
        reloadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                CombatFilePanel.reload();
            }
        });
        moreButton = new MiniButton("More");
        moreButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        moreButton.setBackground(backgroundColor);
        moreButton.setForeground(textColor);
        moreButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                buttonPanel.setVisible(!buttonPanel.isVisible());
            }
        });
        newCombatButton = new MiniButton("End Combat");
        newCombatButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        newCombatButton.setBackground(backgroundColor);
        newCombatButton.setForeground(textColor);
        textField.add(newCombatButton).setBounds(137, 0, 60, 15);
        newCombatButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                CombatLog.startNewCombat();
            }
        });
        transparencyLabel = new JLabel("Transparency:");
        transparencyLabel.setForeground(textColor);
        transparencyLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        copyFormatSelection = new JComboBox();
        copyFormatSelection.setForeground(textColor);
        copyFormatSelection.setBackground(backgroundColor);
        textField.add(copyFormatSelection).setBounds(50, 0, 70, 17);
        AdvancedSettings.fillFormatComboBox(copyFormatSelection);
        // The slider value is the background alpha. The range 1 to 254 never reaches fully clear
        // or fully opaque.
        transSlider = new JSlider(JSlider.HORIZONTAL, 1, 254, 128);
        transSlider.setOpaque(false);
        transSlider.setPaintTicks(true);
        transSlider.setSnapToTicks(true);
        if (transparancySupported) {
            textField.add(transparencyLabel).setBounds(0, 20, 100, 10);
            textField.add(transSlider).setBounds(0, 35, 75, 20);
            transSlider.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    // The alpha only changes while frameless. A decorated dialog keeps its opaque
                    // background.
                    if (isUndecorated()) {
                        setBackground(new Color(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue(), transSlider.getValue()));
                    }
                }
            });
        }
        colorLabel = new JLabel("Colours:");
        colorLabel.setForeground(textColor);
        colorLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        textField.add(colorLabel).setBounds(0, 52, 50, 10);
        colorPanel = new JButton();
        colorPanel.setBackground(textColor);
        textField.add(colorPanel).setBounds(40, 50, 15, 15);
        colorPanel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Color c = JColorChooser.showDialog(rootPane, "Choose text color", textColor);
                // A null result means the chooser was cancelled, so the current colour stays.
                // MiniButtons pick up the new textColor by themselves when they next paint.
                if (c != null) {
                    colorPanel.setBackground(c);
                    textColor = c;
                    textField.setForeground(c);
                    copyFormatSelection.setForeground(c);
                }
            }
        });
        bgColorPanel = new JButton();
        bgColorPanel.setBackground(backgroundColor);
        textField.add(bgColorPanel).setBounds(60, 50, 15, 15);
        bgColorPanel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Color c = JColorChooser.showDialog(rootPane, "Choose text color", backgroundColor);
                if (c != null) {
                    bgColorPanel.setBackground(c);
                    backgroundColor = c;
                    // setColors(true) only makes the new colour translucent when the dialog is
                    // frameless and translucency is supported. Otherwise it is applied opaque.
                    setColors(true);
                }
            }
        });
        loadSettings();
        buttonPanel.setVisible(false);
    }

    private void setColors(boolean translucent) {
        if (isUndecorated() && translucent && transparancySupported) {
            // The buttons get a fully transparent copy of the background, so in frameless mode
            // their flat fill lets the translucent dialog show through.
            final Color bg = new Color(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue(), 0);
            setBackground(new Color(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue(), transSlider.getValue()));
            noFrameButton.setBackground(bg);
            copyButton.setBackground(bg);
            reloadButton.setBackground(bg);
            moreButton.setBackground(bg);
            copyFormatSelection.setBackground(bg);
            newCombatButton.setBackground(bg);
        } else {
            setBackground(backgroundColor);
            getContentPane().setBackground(backgroundColor);
            textField.setBackground(backgroundColor);
            noFrameButton.setBackground(backgroundColor);
            copyButton.setBackground(backgroundColor);
            reloadButton.setBackground(backgroundColor);
            moreButton.setBackground(backgroundColor);
            copyFormatSelection.setBackground(backgroundColor);
            newCombatButton.setBackground(backgroundColor);
        }
    }

    public static MiniMode getInstance() {
        if (instance == null) {
            return instance = new MiniMode();
        }
        return instance;
    }

    public void refresh() {
        // This is always the last combat in the list. An empty list makes get(-1) throw, so
        // refresh must only be called once at least one combat exists.
        Combat c = CombatLog.getCombatList().get(CombatLog.getCombatList().size() - 1);
        StringBuilder s = new StringBuilder("\n");
        s.append("[").append(c.getTimeString()).append("] ");
        s.append(c).append("\n");
        // A combat whose text starts with PVP is listed as two teams. Any other combat lists only
        // its player entities.
        if (c.toString().startsWith("PVP")) {
            for (int i = 1; i <= 2; i++) {
                List<PlayerDamage> list = new LinkedList<>();
                for (Entity e : (i == 1) ? c.getTeamCalculation().getTeam1() : c.getTeamCalculation().getTeam2()) {
                    // Each player is ranked by damage plus shield damage, and the same total is
                    // printed.
                    list.add(new PlayerDamage(e, e.getDamage() + e.getShieldDamage()));
                }
                Collections.sort(list);
                s.append("Team ").append(i).append(":\n");
                for (PlayerDamage p : list) {
                    Entity e = p.player;
                    try {
                        // Names are cut to 10 characters. A shorter name makes substring throw,
                        // and the whole name is used instead, e.g. "Bob@x".
                        s.append(e.getNameID().substring(0, 10));
                    } catch (Exception ex) {
                        s.append(e.getNameID());
                    }
                    // %,d adds grouping separators, and the figure in brackets is that total
                    // divided by the entity's time.
                    s.append("\t| ").append(String.format("%,d", Math.round(e.getDamage() + e.getShieldDamage())));
                    s.append("\t (").append(String.format("%,.2f", (e.getDamage() + e.getShieldDamage()) / e.getTime())).append(")");
                    s.append("\n");
                }
                s.append("\n");
            }
        } else {
            List<PlayerDamage> list = new LinkedList<>();
            for (Entity e : c.getEntitiesInCombat()) {
                if (e.isPlayer()) {
                    list.add(new PlayerDamage(e, e.getDamage() + e.getShieldDamage()));
                }
            }
            Collections.sort(list);
            for (PlayerDamage p : list) {
                Entity e = p.player;
                try {
                    // If an '@' falls within the first 10 characters, 9 are kept, otherwise 10.
                    // For example "Alexander@handle" has "Alexander@" as its first ten, so
                    // "Alexander" is shown.
                    s.append(e.getNameID().substring(0, e.getNameID().substring(0, 10).contains("@") ? 9 : 10));
                } catch (Exception ex) {
                    s.append(e.getNameID());
                }
                s.append("\t| ").append(String.format("%,d", Math.round(e.getDamage() + e.getShieldDamage())));
                s.append("\t (").append(String.format("%,.2f", (e.getDamage() + e.getShieldDamage()) / e.getTime())).append(")");
                s.append("\n");
            }
        }
        textField.setText(s.toString());
    }

    /**
     * Pairs an entity with the damage total taken when the list was built, so the sort key does
     * not change while sorting.
     */
    static class PlayerDamage implements Comparable<PlayerDamage> {

        private Entity player;
        private float damage;

        public PlayerDamage(Entity p, float d) {
            player = p;
            damage = d;
        }

        public Entity getPlayer() {
            return player;
        }

        // Sorts by damage, highest first
        @Override
        public int compareTo(PlayerDamage o) {
            // Descending by damage.
            return Float.compare(o.damage, damage);
        }
    }

    public String savePosition() {
        // Fields in order are visible, x, y, width, height, slider value, text RGB, background
        // RGB, frameless and format index. loadSettings reads these by the same positions.
        return isVisible() + "," + getBounds().x + "," + getBounds().y + "," + getBounds().width + "," + getBounds().height + "," + transSlider.getValue() + "," + textColor.getRGB() + "," + backgroundColor.getRGB() + "," + isUndecorated() + "," + copyFormatSelection.getSelectedIndex();
    }

    public final void loadSettings() {
        try {
            String s;
            final File f = new File(CombatLog.classPath + "Settings.ini");
            if (f.exists()) {
                try (FileReader reader = new FileReader(f)) {
                    final Properties p = new Properties();
                    p.load(reader);
                    s = p.getProperty("MINI");
                } catch (final Exception e) {
                    return;
                }
            } else {
                // Legacy settings file: mini mode settings are on the eighth line
                try (final BufferedReader r = new BufferedReader(new FileReader("Settings.mrj"))) {
                    r.readLine();
                    r.readLine();
                    r.readLine();
                    r.readLine();
                    r.readLine();
                    r.readLine();
                    r.readLine();
                    // The first seven lines of the legacy file belong to other windows.
                    s = r.readLine();
                }
            }
            // NumberFormatException is a subclass of IllegalArgumentException, so a malformed
            // number is also caught below. Settings applied before the failing field stay in
            // effect.
            if (s != null) {
                final String[] parts = s.split(",");
                setVisible(Boolean.parseBoolean(parts[0]));
                setBounds(Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]),
                        Integer.parseInt(parts[3]),
                        Integer.parseInt(parts[4]));
                // Oversized or off-screen bounds fall back to the 300x200 default size or to the 0
                // coordinate.
                if (getHeight() > CombatLog.screensize.height) {
                    setBounds(getX(), 0, getWidth(), 200);
                }
                if (getWidth() > CombatLog.screensize.width) {
                    setBounds(0, getY(), 300, getHeight());
                }
                if (getX() > CombatLog.screensize.width) {
                    setBounds(0, getY(), getWidth(), getHeight());
                }
                if (getY() > CombatLog.screensize.height) {
                    setBounds(getX(), 0, getWidth(), getHeight());
                }
                transSlider.setValue(Integer.parseInt(parts[5]));
                // new Color(int) ignores the alpha byte that getRGB saved, so restored colours are
                // always opaque.
                colorPanel.setBackground(textColor = new Color(Integer.parseInt(parts[6])));
                textField.setForeground(textColor);
                copyFormatSelection.setForeground(textColor);
                bgColorPanel.setBackground(backgroundColor = new Color(Integer.parseInt(parts[7])));
                // Colours are set opaque first because the dialog is still decorated here. The
                // click then removes the frame, applies translucency and shows the dialog, which is
                // then given its saved visibility again.
                setColors(false);
                if (Boolean.parseBoolean(parts[8])) {
                    noFrameButton.doClick();
                    setVisible(Boolean.parseBoolean(parts[0]));
                }
                // The list is refilled before the saved index is selected, so the index refers to
                // the current list of formats.
                AdvancedSettings.fillFormatComboBox(copyFormatSelection);
                copyFormatSelection.setSelectedIndex(Integer.parseInt(parts[9]));
            }
        } catch (final IOException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            // A saved format index beyond the refilled list leaves the first format selected.
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Always-on-top follows visibility, so the dialog is on top whenever it is shown,
        // including when loadSettings or the frame toggle shows it.
        super.setVisible(visible);
        setAlwaysOnTop(visible);
    }

    private class MiniButton extends JButton {

        /**
         * The label is kept here rather than passed to JButton, so super.paint draws no text and
         * only this paint method draws the label.
         */
        private final String text;

        protected MiniButton(String text) {
            this.text = text;
        }

        @Override
        public void paint(Graphics g) {
            // The foreground is synced with textColor on every paint, which is how a newly chosen
            // text colour reaches the buttons.
            if (!getForeground().equals(textColor)) {
                setForeground(textColor);
            }
            // A decorated dialog gets the normal button look. A frameless one gets a flat fill in
            // the background colour, transparent in translucent mode, with a gray border. In both
            // cases the label is drawn on top, 2 px from the left with its baseline 3 px above the
            // bottom.
            if (!isUndecorated()) {
                super.paint(g);
            } else {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(Color.GRAY);
                g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            }
            g.setColor(getForeground());
            g.setFont(getFont());
            g.drawString(text, 2, getHeight() - 3);
        }
    }

    /**
     * Call this after the available copy formats change so the combo lists them again.
     */
    public void updateFormatSelections() {
        AdvancedSettings.fillFormatComboBox(copyFormatSelection);
    }

    public void update() {
        // Every size and offset grows with AdvancedSettings.scaleFont. Each x offset is chosen to
        // clear the control before it: if scaleFont(30) returned 30, No Frame would be 50 px wide
        // and Copy would start at x 55.
        buttonPanel.setBounds(140 + AdvancedSettings.scaleFont(100), 0, 180, 500);
        Font f = new Font("Dialog", Font.PLAIN, 4 + AdvancedSettings.scaleFont(6));
        noFrameButton.setFont(f);
        noFrameButton.setBounds(2, 0, 20 + AdvancedSettings.scaleFont(30), 10 + AdvancedSettings.scaleFont(5));
        copyButton.setFont(f);
        copyButton.setBounds(20 + AdvancedSettings.scaleFont(30) + 5, 0, 15 + AdvancedSettings.scaleFont(15), 10 + AdvancedSettings.scaleFont(5));
        newCombatButton.setFont(f);
        newCombatButton.setBounds(41 + AdvancedSettings.scaleFont(45), 0, 30 + AdvancedSettings.scaleFont(35), 10 + AdvancedSettings.scaleFont(5));
        reloadButton.setFont(f);
        reloadButton.setBounds(73 + AdvancedSettings.scaleFont(80), 0, 20 + AdvancedSettings.scaleFont(25), 10 + AdvancedSettings.scaleFont(5));
        copyFormatSelection.setFont(f);
        copyFormatSelection.setBounds(95 + AdvancedSettings.scaleFont(105), 0, 35 + AdvancedSettings.scaleFont(30), 10 + AdvancedSettings.scaleFont(5));
        transSlider.setBounds(130 + AdvancedSettings.scaleFont(95), 30 + AdvancedSettings.scaleFont(10), 60 + AdvancedSettings.scaleFont(15), 20);
        transparencyLabel.setFont(new Font("Dialog", Font.PLAIN, 6 + AdvancedSettings.scaleFont(4)));
        transparencyLabel.setBounds(140 + AdvancedSettings.scaleFont(90), 15 + AdvancedSettings.scaleFont(5), 150, 10 + AdvancedSettings.scaleFont(5));
        colorLabel.setFont(new Font("Dialog", Font.PLAIN, 6 + AdvancedSettings.scaleFont(4)));
        colorLabel.setBounds(140 + AdvancedSettings.scaleFont(90), 40 + AdvancedSettings.scaleFont(10), 150, 10 + AdvancedSettings.scaleFont(5));
        colorPanel.setBounds(140 + AdvancedSettings.scaleFont(95), 50 + AdvancedSettings.scaleFont(15), 10 + AdvancedSettings.scaleFont(5), 10 + AdvancedSettings.scaleFont(5));
        bgColorPanel.setBounds(160 + AdvancedSettings.scaleFont(100), 50 + AdvancedSettings.scaleFont(15), 10 + AdvancedSettings.scaleFont(5), 10 + AdvancedSettings.scaleFont(5));
        textField.setFont(new Font("Dialog", Font.PLAIN, 6 + AdvancedSettings.scaleFont(5)));
    }
}
