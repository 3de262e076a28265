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

import jgraphics.PieChart;

/**
 * Displays some statistical data in the style of a pie chart.
 */
public class PieChartWindow extends JDialog {

    /** The singleton instance. */
    private static PieChartWindow instance;

    /**
     * Version number for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Base panel.
     */
    private final JPanel panel;
    /**
     * Button to set "Always on Top".
     */
    private JButton pinButton;

    /**
     * Names of the values to display.
     */
    private String[] names;

    /**
     * Values to be displayed.
     */
    private float[] data;

    /**
     * Colors to use to draw the pie chart
     */
    private Color[] colors;

    /** Constructor. */
    private PieChartWindow() {
        // The icon image is shared with the main frame.
        setIconImage(Frame.iconImage);
        getContentPane().setBackground(Color.BLACK);
        setBounds(0, 0, 500, 400); // size
        // add panel
        getContentPane().add(panel = new JPanel());
        panel.setBackground(Color.BLACK);
        panel.setLayout(null);
        // add pinButton
        pinButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("pin.jpg")));
        panel.add(pinButton).setBounds(5, 5, 30, 34);
        pinButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean pinned = isAlwaysOnTop();
                // The window must stop being displayable before setUndecorated may be called, so
                // it is disposed first and shown again afterwards.
                dispose();
                // Pinning and removing decorations go together: a pinned window has no title bar,
                // and an unpinned one gets it back.
                setAlwaysOnTop(!pinned);
                setUndecorated(!pinned);
                setVisible(true);
            }
        });
        // load Settings (size, position, visible)
        loadSettings();
    }

    /**
     * Get the singleton instance of this PieChartWindow.
     *
     * @return the instance
     */
    public static PieChartWindow getInstance() {
        // Created on first call; the constructor also applies the saved bounds, pin state and
        // visibility.
        if (instance == null) {
            instance = new PieChartWindow();
        }
        return instance;
    }

    /**
     * Set the data to be drawn and update the view if it is visible.
     *
     * @param names
     *            The names for the data values
     * @param data
     *            The data values to visualize
     * @param colors
     *            The colors to use
     */
    public void setData(final String[] names, final float[] data, final Color[] colors) {
        this.names = names;
        this.data = data;
        this.colors = colors;
        // A hidden window is not repainted; the new data is drawn when it is next painted.
        if (isVisible()) {
            repaint();
        }
    }

    /**
     * The paint method paints the window with the given pie chart.
     */
    @Override
    public void paint(Graphics gr) {
        // Drawing goes to the panel's graphics, not to gr. When the panel is not displayable there
        // is nothing to draw on.
        Graphics g = panel.getGraphics();
        if (g == null) return;
        g.clearRect(0, 0, getWidth(), getHeight());
        if (data == null) {
            g.setColor(Color.BLACK);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(Color.WHITE);
            g.drawString("Select a table or tree node to update this view!", 100, getHeight() / 2);
        } else {
            // The chart image is sized to the panel and drawn on a black background.
            g.drawImage(PieChart.createPieChart(names, data, colors, 0, panel.getWidth(), panel.getHeight()),
                    0, 0, Color.BLACK, rootPane);
        }
        g.dispose();
        // The pin button is repainted after the chart so the chart image does not cover it.
        pinButton.repaint();
    }

    /**
     * Returns the bounds and visibility setting as a comma-separated string
     *
     * @return the configuration as string
     */
    public String savePosition() {
        // Format is visible,x,y,width,height,alwaysOnTop, for example "true,10,20,500,400,false".
        // loadSettings reads the fields in this order.
        return isVisible() + "," + getBounds().x + "," + getBounds().y + "," + getBounds().width + "," + getBounds().height + "," + isAlwaysOnTop();
    }

    /**
     * Loads the size, positioning and visibility for this component from the configuration.
     * Executes the setBounds and setVisible method of this component.
     */
    public final void loadSettings() {
        try {
            String s;
            // Settings.ini (key PIEC) is used first. Settings.mrj is only read when the ini file
            // does not exist, and then its third line is used.
            File f = new File(CombatLog.classPath + "Settings.ini");
            if (f.exists()) {
                try (FileReader reader = new FileReader(f)) {
                    Properties p = new Properties();
                    p.load(reader);
                    s = p.getProperty("PIEC");
                } catch (Exception e) {
                    // An unreadable ini file keeps the bounds set by the constructor.
                    return;
                }
            } else {
                try (BufferedReader r = new BufferedReader(new FileReader("Settings.mrj"))) {
                    r.readLine(); // ignore
                    r.readLine(); // ignore
                    s = r.readLine();
                }
            }
            if (s != null) {
                String[] parts = s.split(",");
                // An entry without the sixth field still applies the bounds, but the pin and
                // visibility steps are skipped.
                setBounds(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
                // Bounds larger than the screen, or outside it, fall back to defaults. For
                // example, a height of 2000 on a 1080-high screen becomes y 0 with height 400.
                if (getHeight() > CombatLog.screensize.height) setBounds(getX(), 0, getWidth(), 400);
                if (getWidth() > CombatLog.screensize.width) setBounds(0, getY(), 500, getHeight());
                if (getX() > CombatLog.screensize.width) setBounds(0, getY(), getWidth(), getHeight());
                if (getY() > CombatLog.screensize.height) setBounds(getX(), 0, getWidth(), getHeight());
                if (isVisible()) repaint();
                // doClick toggles the pin state, and the window starts unpinned, so a saved "true"
                // pins it. The click also shows the window, and the next line then sets the saved
                // visibility.
                if (Boolean.parseBoolean(parts[5])) pinButton.doClick();
                setVisible(Boolean.parseBoolean(parts[0]));
            }
        } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // ignore invalid properties
        }
    }
}
