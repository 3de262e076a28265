/*
 * Builds the main window: it restores its bounds from saved settings, lays out the file, tree,
 * settings, text, table and button panels by absolute position, and routes a selection to the text
 * and table panels and to the graph and calculation windows through showData. A background
 * WindowGuard thread polls the frame, runs sizeChanged on the event thread whenever the size
 * differs so each panel is re-placed and told its new size, and re-arms the flag that lets
 * windowActivated raise the companion windows. Closing goes through exit, which writes window
 * positions and settings to Settings.ini, the file the constructor reads back.
 */
package combatlog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import logo.Logo;
import logo.LogoException;
import logo.LogoUser;

import updater.Updateable;
import updater.Updater;

/**
 * This class is the "main window" of the application. It defines the default layout and the behaviour
 * of the program in common situations
 * @see CombatFilePanel
 * @see TreePanel
 * @see TextPanel
 * @see TablePanel
 * @see GraphicPanel
 * @see Logo
 * @see Updater
 * @see SettingPanel
 * @see PieChartWindow
 * @see AdvancedCalculation
 * @see LineGraphWindow (class)
 * @see LineGraphWindow#getDPSInstance()
 * @see LineGraphWindow#getDMGInstance()
 */
public class Frame extends JFrame implements Updateable, LogoUser{
	private static final long serialVersionUID = 1L;
	/**
	 * Reported through getCurrentVersion.
	 */
	protected static final int VERSION = 1315;
	/**
	 * Static so GraphicPanel can pass the window icon on to the sharedcombats window; set in the
	 * constructor once the logo images load.
	 */
	protected static Image iconImage;

	private CombatFilePanel combatFile;
	private TreePanel treePanel;
	private TextPanel textPanel;
	private TablePanel tablePanel;
	private Logo logo;
	private final Updater updater;
	private SettingPanel settingPanel;
	private GraphicPanel graphics;

	/**
	 * Shared with WindowGuard: focused lets the next activation raise the companion windows, and
	 * focusLost marks that a raise happened so the guard can re-arm focused once the frame loses
	 * focus.
	 */
	private boolean focused = true, focusLost = false;


	public Frame(){
		setTitle("STO-CombatLogReader by Jane@example powerd by the DPS-League");
		// Loaded first; later steps such as the font scaling in sizeChanged read these settings.
		AdvancedSettings.loadSettings();

		// Default size, centred on the screen: 1000x550 on screens under 800 pixels high,
		// otherwise 1000x765; saved bounds read below replace it.
		if (CombatLog.screensize.height < 800)
			setBounds((Toolkit.getDefaultToolkit().getScreenSize().width-1000)/2, (Toolkit.getDefaultToolkit().getScreenSize().height-550)/2, 1000, 550);
		else
			setBounds((Toolkit.getDefaultToolkit().getScreenSize().width-1000)/2, (Toolkit.getDefaultToolkit().getScreenSize().height-760)/2, 1000, 765);
		// No layout manager: every child is placed with setBounds here and re-placed by
		// sizeChanged.
		setLayout(null);
		// A missing file or a non-numeric bounds field is swallowed before setBounds runs, so the
		// default bounds stay.
		try{
			File settingsFile = new File(CombatLog.classPath+"Settings.ini");
			// Settings.ini, written by exit, takes precedence; when it exists, Settings.mrj is
			// marked for deletion when the JVM exits.
			if (settingsFile.exists()){
				new File("Settings.mrj").deleteOnExit();
				Properties prop = new Properties();
				try (FileReader reader = new FileReader(settingsFile)) {
					prop.load(reader);
				}

				String bounds = prop.getProperty("FRAME");
				if (bounds != null){
					// FRAME holds x,y,width,height as exit writes them, e.g. 100,50,1000,765.
					String[] rect = bounds.split(",");
					setBounds(Integer.parseInt(rect[0]), Integer.parseInt(rect[1]), Integer.parseInt(rect[2]), Integer.parseInt(rect[3]));
					// Clamp to the screen: an oversized height becomes screen height minus 75 at y
					// 0, an oversized width becomes screen width minus 50 at x 0, and a corner
					// past the right or bottom edge moves to 0 on that axis.
					if (getHeight() > CombatLog.screensize.height)
						setBounds(getX(), 0, getWidth(), CombatLog.screensize.height-75);
					if (getWidth() > CombatLog.screensize.width)
						setBounds(0, getY(), CombatLog.screensize.width-50, getHeight());
					if (getX() > CombatLog.screensize.width)
						setBounds(0, getY(), getWidth(), getHeight());
					if (getY() > CombatLog.screensize.height)
						setBounds(getX(), 0, getWidth(), getHeight());	
				}
			}
			else{
				// Fallback format: a header line, then the bounds on the second line in the same
				// comma form, clamped the same way.
				try(BufferedReader reader = new BufferedReader(new FileReader("Settings.mrj"))) {
					//header
					reader.readLine();
					String bounds = reader.readLine();
					if (bounds != null){
						String[] rect = bounds.split(",");
						setBounds(Integer.parseInt(rect[0]), Integer.parseInt(rect[1]), Integer.parseInt(rect[2]), Integer.parseInt(rect[3]));
						if (getHeight() > CombatLog.screensize.height)
							setBounds(getX(), 0, getWidth(), CombatLog.screensize.height-75);
						if (getWidth() > CombatLog.screensize.width)
							setBounds(0, getY(), CombatLog.screensize.width-50, getHeight());
						if (getX() > CombatLog.screensize.width)
							setBounds(0, getY(), getWidth(), getHeight());
						if (getY() > CombatLog.screensize.height)
							setBounds(getX(), 0, getWidth(), getHeight());	
					}
				}
			}
		} catch (IOException | NumberFormatException ex){};

		getContentPane().setBackground(Color.BLACK);
		// Panel sizes come from getWidth and getHeight, so the panels are added only after the
		// bounds are final; sizeChanged recomputes them later from the content pane.
		getContentPane().add(combatFile = new CombatFilePanel(this)).setBounds(0, 0, 300, 100);
		getContentPane().add(treePanel = new TreePanel(this)).setBounds(0, 100, 300, getHeight()-110);
		getContentPane().add(settingPanel = new SettingPanel(this)).setBounds(300, 0, getWidth()-(300+80), 65);
		getContentPane().add(textPanel = new TextPanel(this)).setBounds(300, 65, getWidth()-(300+20), 300);
		getContentPane().add(tablePanel = new TablePanel(this)).setBounds(300, 300+65, getWidth()-(300+20), 325);
		getContentPane().add(graphics = new GraphicPanel(this)).setBounds(300, getHeight()-70, 680, 30);

		try{			
			// The first image added is index 0 and the second index 1, as LeaDialog reads them
			// through getLogo.
			getContentPane().add(logo = new Logo(this, 3)).setBounds(getWidth()-60, 5, 40, 40);
			logo.addLogo((new ImageIcon(ClassLoader.getSystemResource("sfg.png")).getImage()));
			logo.addLogo((new ImageIcon((ClassLoader.getSystemResource("clr_logo.png"))).getImage()));

			setIconImage(iconImage = (new ImageIcon((ClassLoader.getSystemResource("clr_logo.png"))).getImage()));
			// Opens a web page by running a shell command, cmd start on Windows and htmlview
			// elsewhere; a failure to start the process is ignored.
			logo.addMenuItem(new JMenuItem("Visit SFG!")).addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					ProcessBuilder pb = new ProcessBuilder();
					String[] cmdWindows = { "cmd", "/C", "start", "https://league.example" }; 
					String[] cmdLinux = { "htmlview", "https://league.example" }; 
					if (!System.getProperty("os.name").toLowerCase().contains("windows"))
						pb.command(cmdLinux);
					else
						pb.command(cmdWindows);
					try {
						pb.start();
					} catch (Exception e1) {}
				}
			});
		} catch (LogoException e1){
			// A logo failure is fatal: the message is shown and the program exits.
			JOptionPane.showMessageDialog(rootPane, e1.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		// Placed just below the logo, at the same right-hand offset.
		getContentPane().add(updater = new Updater(this, "http://updates.example/jprojects/CombatLogReader")).setBounds(getWidth()-60, 45, 40, 10);
		// Closing is left to the windowClosing handler below, so settings are saved through exit.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setVisible(true);	

		//init static dialogs
		AdvancedCalculation.getInstance();
		// Fetch each singleton once here so it exists before the activation handler and exit use
		// it.
		LineGraphWindow.getDPSInstance();
		LineGraphWindow.getDMGInstance();
		LineGraphWindow.getResiInstance();
		PieChartWindow.getInstance();
		MiniMode.getInstance();
		addWindowListener(new WindowAdapter(){
			public void windowActivated(WindowEvent e){
				// Clearing focused first means later activations, including any the toFront calls
				// cause, do nothing until WindowGuard re-arms it; the dialogs are raised before
				// the frame so the frame ends on top.
				if (focused){
					focused = false;

					PieChartWindow.getInstance().toFront(); LineGraphWindow.getDPSInstance().toFront();
					LineGraphWindow.getDMGInstance().toFront(); LineGraphWindow.getResiInstance().toFront();
					AdvancedCalculation.getInstance().toFront(); 
					toFront();

					focusLost = true;
				}
			}

			public void windowClosing(WindowEvent e){
				try{
					// If saving fails, the program still exits, without the settings written.
					exit();
				} catch (Exception ex){
					System.exit(0);
				}
			}

		});

		// Runs for the program's life, polling size and focus.
		new WindowGuard().start();
	}


	protected void updateCombatTree(){
		treePanel.updateCombatList();
	}


	/**
	 * Function for writing the table to a formated file
	 * @param f	destination file
	 */
	protected void writeCSV(File f){
		// A null file is ignored.
		if (f != null)
			tablePanel.writeCSV(f);
	}


	/**
	 * Refresh the GUI and other stuff with passed data
	 * @param selected Data from the table (Object)
	 */
	public void showData(DisplayEntry selected){
		// Text, table and advanced calculation are updated for every selection; graph data is
		// built only for the four types below, and any other type returns early, leaving the graph
		// windows unchanged.
		textPanel.showData(selected);
		tablePanel.showData(selected);
		AdvancedCalculation.getInstance().update(selected);


		List<Entry> list = new LinkedList<>();
		// One series per entry: an entity's attack abilities, a collection node's members, a
		// combat's players only, or a single ability.
		if (selected instanceof Entity){
			list.addAll(((Entity)selected).getAttackAbilities());
		}
		else if (selected instanceof CollectionNodeEntry){
			list.addAll(((CollectionNodeEntry)selected).getCollection());
		}
		else if (selected instanceof Combat){
			for (Entity e : ((Combat)selected).getEntitiesInCombat())
				if (e.isPlayer()) list.add(e);
		}
		else if (selected instanceof Ability)
			list.add((Entry)selected);
		else return;
		// Names, colours and values all share index i, so this order holds in both graph windows.
		Collections.sort(list);

		String[] names = new String[list.size()];
		String[] dmgnames = new String[list.size()];
		Color[] colors = new Color[list.size()];
		Color[] dmgcolors = new Color[list.size()];
		// One sample per time step from the combat start through getOverallTime inclusive;
		// Combat.currentCombat must be set here.
		float[][] dpsValues = new float[list.size()][Combat.currentCombat.getOverallTime()+1];
		float[][] dmgValues = new float[list.size()][Combat.currentCombat.getOverallTime()+1];
		// Per-step damage summed over all series, used only to scale the damage graph.
		float[] total = new float[Combat.currentCombat.getOverallTime()+1];
		float maxDPS = 0f, maxDMG = 0f;

		for (int i = 0; i < list.size(); i++){
			Entry e = list.get(i);

			names[i] = e.getName();
			dmgnames[i] = e.getName();
			colors[i] = e.getColor();
			dmgcolors[i] = e.getColor();

			// Each series restarts from the combat's start code, stepped like a clock below.
			long timeCode = Long.parseLong(Combat.currentCombat.getStartCode());
			for (int j = 0; j < dpsValues[i].length; j++){

				dpsValues[i][j] = e.getDPSAtTime(timeCode);
				// NaN and positive infinity count as zero.
				if (Float.isNaN(dpsValues[i][j]) || dpsValues[i][j] == Float.POSITIVE_INFINITY)
					dpsValues[i][j] = 0;
				// A zero after the first step becomes the previous value times (j-1)/j, e.g. 300
				// at step 2 becomes 300*2/3 = 200 at step 3.
				if ((dpsValues[i][j] == 0) && (j > 0))
					dpsValues[i][j]	= ((dpsValues[i][j-1])*(j-1))/j; //better look (more smoothly ;-)	
				// With cutPeaks on, only the last sample of each series counts toward maxDPS; a
				// negative-infinity sample instead scans back to index 1 and takes the first
				// finite sample larger than maxDPS.
				if (j == dpsValues[i].length-1 || !AdvancedSettings.cutPeaks()){
					if (dpsValues[i][j] > maxDPS)
						maxDPS = dpsValues[i][j];
					else if (dpsValues[i][j] == Float.NEGATIVE_INFINITY)
						for (int h = j; h > 0; h--)
							if (dpsValues[i][h] != Float.NEGATIVE_INFINITY && dpsValues[i][h] > maxDPS){
								maxDPS = dpsValues[i][h];
								break;
							}
				}
				// Negative infinity becomes zero for non-players while more than 15 steps remain;
				// for players and near the end it stays.
				if (dpsValues[i][j] == Float.NEGATIVE_INFINITY && dpsValues[i].length-j > 15 && !e.isPlayer())
					dpsValues[i][j] = 0;

				// maxDMG tracks the largest running sum at any step, e.g. series dealing 100 and
				// 50 at one step give 150 there.
				total[j] += e.getDMGAtTime(timeCode);
				if (total[j] > maxDMG)
					maxDMG = total[j];
				dmgValues[i][j] = e.getDMGAtTime(timeCode);
				timeCode++;
				// Carry like a clock: the last two digits roll over at 60, the next two at 60 and
				// the next two at 24, e.g. 125959 steps to 125960, then 126000, then 130000, and
				// 235959 ends at 1000000.
				if (timeCode%100 == 60)
					timeCode += 40;
				if (timeCode%10000 == 6000)
					timeCode += 4000;
				if (timeCode%1000000 == 240000)
					timeCode += 760000;
			}

		}

		// Headroom for the DPS axis: add a fifth, then the remainder by 200, e.g. 900 becomes 1080
		// and then 1160, while 1000 becomes 1200 and stays.
		maxDPS = maxDPS+(maxDPS/5f);
		maxDPS = (maxDPS+(maxDPS%200f));

		LineGraphWindow.getDPSInstance().setData(names, dpsValues, colors, maxDPS, 0f);
		LineGraphWindow.getDMGInstance().setData(dmgnames, dmgValues, dmgcolors, maxDMG, 0f);
		// Only an entity fills the resistance graph; any other selection clears it.
		if (selected instanceof Entity)
			((Entity)selected).fillResiWindow();
		else 
			LineGraphWindow.getResiInstance().setData(null, null, null, 0f, 0f);
	}


	public void updateTable(){
		tablePanel.update();
	}


	public void updateFormatSelections(){
		// Refills the copy format choices in both the text panel and the mini mode window.
		AdvancedSettings.fillFormatComboBox(textPanel.copyFormatSelection);
		MiniMode.getInstance().updateFormatSelections();
	}


	public int getCurrentVersion(){
		return VERSION;
	}


	public String getProjectName(){
		return "CombatLogReader";
	}


	/**
	 * Save the current settings and kill the program
	 */
	public void exit() throws Exception{
		// Each window and the advanced settings supply their own string; FRAME is written as
		// x,y,width,height for the constructor to parse.
		Properties props = new Properties();
		props.setProperty("ADVS", AdvancedSettings.saveSettings());
		props.setProperty("FRAME", getBounds().x +","+ getBounds().y +","+ getBounds().width +","+getBounds().height);
		props.setProperty("PIEC", PieChartWindow.getInstance().savePosition());
		props.setProperty("DPSM", LineGraphWindow.getDPSInstance().savePosition());
		props.setProperty("DAMM", LineGraphWindow.getDMGInstance().savePosition());
		props.setProperty("RESM", LineGraphWindow.getResiInstance().savePosition());
		props.setProperty("ADVC", AdvancedCalculation.getInstance().savePosition());
		props.setProperty("MINI", MiniMode.getInstance().savePosition());
		props.setProperty("FORMAT", AdvancedSettings.saveFormatString());
		// A write failure throws out of exit before System.exit, and the windowClosing handler
		// then ends the program itself.
		props.store(new FileWriter(CombatLog.classPath+"Settings.ini"), "");

		System.exit(0);
	}


	/**
	 * Show some info (stored in LeaDialog)
	 */
	public void leftClick(int x, int y){
		// The click position is unused; the dialog is modal, so this call returns only after OK
		// hides it.
		new LeaDialog();
	}


	/**
	 * About dialog with both logo images, a title and a fixed text; it shows itself from its
	 * constructor.
	 */
	private class LeaDialog extends JDialog{
		private static final long serialVersionUID = 1L;

		LeaDialog(){
			setTitle("CombatLog Reader");
			setIconImage(logo.getLogo(0));
			setResizable(false);

			setLayout(null);
			// Centred on the screen at 500x400.
			setBounds((CombatLog.screensize.width-500)/2, (CombatLog.screensize.height-400)/2, 500, 400);



			getContentPane().setBackground(Color.BLACK);
			getContentPane().add(new JPanel(){
				private static final long serialVersionUID = 1L;

				// Each panel paints one logo image scaled to fill its 50x50 bounds over black.
				public void paint(Graphics g){
					g.drawImage(logo.getLogo(0), 0, 0, getWidth(), getHeight(), Color.BLACK, rootPane);
				}
			}).setBounds(5, 5, 50, 50);
			getContentPane().add(new JPanel(){
				private static final long serialVersionUID = 1L;

				public void paint(Graphics g){
					g.drawImage(logo.getLogo(1), 0, 0, getWidth(), getHeight(), Color.BLACK, rootPane);
				}
			}).setBounds(435, 5, 50, 50);

			JTextField header = new JTextField("Jane´s CombatLog Reader!");
			getContentPane().add(header).setBounds(60, 5, 370, 50);
			header.setBackground(Color.BLACK);
			header.setForeground(Color.WHITE);
			header.setEditable(false);
			header.setFont(new Font("Dialog", Font.BOLD, 28));

			String text  = "Welcome and thank you for using CombatLog Reader. I hope you find it useful and helpful.\n\n";
			text += "This program was developed and written by Jane@example.\n"
					+ "I'm Fleetbase Commander (Fleet Rank 6), Co-Leader and Chief of Staff of the Starfleet Germany!\n\n";
			text += "If you want to contact me, please use ingame possibilities!\n\n";
			text += "This CombatLog Reader is especially developed for Star Trek Online. It may work with other Cryptic games but there is no guarantee for that.";

			JTextArea field = new JTextArea(text);
			field.setLineWrap(true);
			field.setWrapStyleWord(true);
			field.setEditable(false);
			field.setBackground(Color.BLACK);
			field.setForeground(Color.WHITE);
			field.setFont(new Font("Dialog", Font.PLAIN, 15));
			getContentPane().add(field).setBounds(30, 70, 430, 250);

			JButton okButton = new JButton("OK");
			getContentPane().add(okButton).setBounds(200, 340, 100, 20);
			okButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}				
			});
			// Modal must be set before setVisible, which then blocks until the OK button hides the
			// dialog.
			setModal(true);
			setVisible(true);
		}
	}


	/**
	 * Polls every 100 ms. When the frame size changes, it has sizeChanged() run on the event
	 * thread, where Swing lays out and paints. It also re-arms the raise-on-activate in
	 * windowActivated once the frame has lost focus.
	 */
	private class WindowGuard extends Thread{

		public void run(){
			// Starting from 0x0 makes the first poll see a change and lay out the panels.
			lastSize = new Dimension(0, 0);
			while (true){
				if (!lastSize.equals(getSize())){
					lastSize = getSize();
					SwingUtilities.invokeLater(Frame.this::sizeChanged);
				}
				// Re-arms focused only after an activation raised the windows and the frame has
				// since lost focus.
				if (!isFocused() && focusLost){
					focusLost = false;
					focused = true;
				}

				try {
					// Interruption is ignored and polling continues.
					Thread.sleep(100);
				} catch (Exception e) {}
			}
		}

		private Dimension lastSize;
	}


	protected void sizeChanged(){
		// heightval is the text panel's normal height, scaled like the fonts; widthval is the
		// fixed width of the left column.
		int heightval = AdvancedSettings.scaleFont(300), widthval = 300;
		logo.setBounds(getContentPane().getWidth()-45, 5, 40, 40);
		updater.setBounds(getContentPane().getWidth()-45, 45, 40, 10);
		settingPanel.setBounds(widthval, 0, getContentPane().getWidth()-(widthval+55), 65);
		settingPanel.resized(getContentPane().getWidth()-(widthval+55), 65);
		// Room for text and table: content height minus 65 for the setting panel and 35 for the
		// button bar.
		int height = getContentPane().getHeight()-100;
		// With NPCs shown and less than twice heightval free, text and table split evenly, e.g.
		// content height 600 and heightval 300 give height 500, so text is 250 high and the table
		// 245 at y 315; otherwise text keeps heightval and the table takes the rest, e.g. height
		// 700 leaves it 395.
		if (height < 2*heightval && SettingPanel.isShowNpcs()){
			height /= 2;
			// Each panel gets setBounds and resized with the same size so it can place its own
			// children.
			textPanel.setBounds(widthval, 65, getContentPane().getWidth()-(widthval+5), height);
			textPanel.resized(getContentPane().getWidth()-(widthval+5), height);
			tablePanel.setBounds(widthval, 65+height, getContentPane().getWidth()-(widthval+5), height-5);
			tablePanel.resized(getContentPane().getWidth()-(widthval+5), height-5);
		}
		else{
			textPanel.setBounds(widthval, 65, getContentPane().getWidth()-(widthval+5), heightval);
			textPanel.resized(getContentPane().getWidth()-(widthval+5), heightval);
			tablePanel.setBounds(widthval, heightval+65, getContentPane().getWidth()-(widthval+5), height-(heightval+5));
			tablePanel.resized(getContentPane().getWidth()-(widthval+5), height-(heightval+5));
		}
		// The tree spans from below the file panel to 40 above the bottom, clear of the button
		// bar.
		treePanel.setBounds(0, 100, widthval, getContentPane().getHeight()-140);
		treePanel.resized(widthval, getContentPane().getHeight()-140);

		graphics.setBounds(5, getContentPane().getHeight()-35, getContentPane().getWidth()-5, 30);
		graphics.resized(getContentPane().getWidth()-5, 30);

		// Also refreshes the mini mode window on every size change.
		MiniMode.getInstance().update();
	}


}
