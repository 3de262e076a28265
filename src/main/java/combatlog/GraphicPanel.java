/*
 * Builds the main window's bottom button bar: text and image buttons that mostly toggle the
 * visibility of singleton windows (mini mode, advanced calculation, the resistance, damage and DPS
 * graphs and the pie chart), plus one that opens the advanced settings dialog with the frame as
 * parent and one that opens the sharedcombats window. The constructor sets starting positions;
 * Frame.sizeChanged then calls resized with the panel width, which spreads the text buttons over
 * the middle, pins the image buttons to the right edge and rescales the text fonts.
 */
package combatlog;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class GraphicPanel extends JPanel{
	/**
	 * Owner passed to the advanced settings dialog.
	 */
	private Frame parent;
	private JButton miniMode, shared, advSettings, advCalculation;
	private JButton resiMonitor, dmgMonitor, dpsMonitor;
	private JButton pieChart;

	public GraphicPanel(Frame frame){
		setBackground(Color.BLACK);
		setLayout(null);
		parent = frame;
		miniMode = new JButton("Mini");
		// Starting positions only; resized replaces them on the first layout.
		add(miniMode).setBounds(0, 0, 70, 30);
		miniMode.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Each toggle button flips its window's current visibility, so one button both
				// opens and closes it.
				MiniMode.getInstance().setVisible(!MiniMode.getInstance().isVisible());				
			}			
		});
		miniMode.setToolTipText("<html>Click to open a small window, which stays always in foreground and shows the most important numbers of the current combat.<br>"
				+"You can lay this window over your game window to see the numbers while playing (only works with <b>Window mode</b>, not with fullscreen)</html>");

		shared = new JButton("DPS-League table");
		add(shared).setBounds(75, 0, 100, 30);
		shared.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Passes the anchor name from TeamCalculation and the shared window icon from
				// Frame.
				sharedcombats.Frame.showInstance(TeamCalculation.getAnchorName(), Frame.iconImage);
			}			
		});
		shared.setToolTipText("<html>Click here to open the DPS-League and be impressed by the DPS and speed records of other players.<br>"
				+"To become part of the league use the <b>upload</b>button.</html>");

		advSettings = new JButton("Advanced Settings");
		add(advSettings).setBounds(100, 0, 200, 30);
		advSettings.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				AdvancedSettings.getInstance().showDialog(parent);
			}			
		});
		advSettings.setToolTipText("<html>Here you will find the most important settings of the program. Define DPS calculation, pet handling and much more!<br>"
				+"You can also nearly fully customize the information and colours of all tables!</html>");

		advCalculation = new JButton("Adv. Calculation");
		add(advCalculation).setBounds(205, 0, 200, 30);
		advCalculation.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				AdvancedCalculation.getInstance().setVisible(!AdvancedCalculation.getInstance().isVisible());
			}
		});
		advCalculation.setToolTipText("<html>Find some additional information about Critical Hits, Crit Severity and resistance of the currently selected entity</html>");

		// Image buttons load their icons from the class path.
		resiMonitor = new JButton(new ImageIcon(ClassLoader.getSystemResource("resiMonitor.jpg")));
		add(resiMonitor).setBounds(410, 0, 70, 30);
		resiMonitor.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				LineGraphWindow.getResiInstance().setVisible(!LineGraphWindow.getResiInstance().isVisible());
			}			
		});

		dmgMonitor = new JButton(new ImageIcon(ClassLoader.getSystemResource("dmgMonitor.jpg")));
		add(dmgMonitor).setBounds(485, 0, 70, 30);
		dmgMonitor.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				LineGraphWindow.getDMGInstance().setVisible(!LineGraphWindow.getDMGInstance().isVisible());
			}			
		});
		dmgMonitor.setToolTipText("<html>Show the dealed damage of all players during the combat as a <b>bar chart</b>.<br>Note: Every columns stands for one second of the combat!</html>");

		dpsMonitor = new JButton(new ImageIcon(ClassLoader.getSystemResource("dpsMonitor.jpg")));
		add(dpsMonitor).setBounds(560, 0, 70, 30);
		dpsMonitor.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				LineGraphWindow.getDPSInstance().setVisible(!LineGraphWindow.getDPSInstance().isVisible());
			}			
		});
		dpsMonitor.setToolTipText("<html>Show the course of the DPS of all players during the fight as a <b>line chart</b>.</html>");


		pieChart = new JButton(new ImageIcon(ClassLoader.getSystemResource("pieChart.gif")));
		add(pieChart).setBounds(635, 0, 30, 30);
		pieChart.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				PieChartWindow.getInstance().setVisible(!PieChartWindow.getInstance().isVisible());				
			}			
		});
		pieChart.setToolTipText("<html>Show the main value of the currently selected table (i.e. 'Damage' or 'Heal') and its distribution as a <b>pie chart</b></html>");
	}

	public void resized(int x, int y){
		miniMode.setBounds(0, 0, 95, 30);
		// The three middle text buttons share x-375 equally with 5-pixel gaps, e.g. x 975 gives
		// each 200 at 100, 305 and 510, ending at 710 just before the resistance button at 715.
		shared.setBounds(100, 0, (x-375)/3, 30);
		advSettings.setBounds(105+(x-375)/3, 0, (x-375)/3, 30);
		advCalculation.setBounds(110+((x-375)/3)*2, 0, (x-375)/3, 30);
		// Image buttons are pinned to the right edge with 5-pixel gaps; the pie chart button ends
		// 5 before x.
		resiMonitor.setBounds(x-260, 0, 70, 30);
		dmgMonitor.setBounds(x-185, 0, 70, 30);
		dpsMonitor.setBounds(x-110, 0, 70, 30);
		pieChart.setBounds(x-35, 0, 30, 30);

		// Keeps the family and style of the current font but uses a scaled size 12; only the four
		// text buttons get it.
		Font font = shared.getFont();
		font = new Font(font.getFamily(), font.getStyle(), AdvancedSettings.scaleFont(12));
		shared.setFont(font);
		miniMode.setFont(font);
		advCalculation.setFont(font);
		advSettings.setFont(font);
	}
}
