/*
 * Swing panel that holds the combat log path, a file-size label, a progress bar and buttons, and
 * drives reading and trimming of the log. The last path read successfully is stored in
 * combatlogpath.txt and loaded again when the panel is built. The start button's label works as
 * the panel's state: "Search" starts Searcher, and the other labels read the log on a worker
 * thread through CombatLog.readCombatLog. A polling thread started in the constructor keeps the
 * size, label and bar current, auto-reads small logs and runs auto refresh. The static methods go
 * through instance, which is only set at the end of the constructor, so they need a constructed
 * panel.
 */
package combatlog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * interface elements for reading the combat log
 * 
 * @see Frame
 */
public class CombatFilePanel extends JPanel{
	
	private static final long serialVersionUID = 1L;
	/**the path to the combat log*/
	private JTextField pathField;
	/**click this to start reading the log*/
	private JButton startButton;
	/**clean up the combat log*/
	private JButton clearButton;
	/**search in directorys for combat log*/
	private final JButton manuelSearch;
	/**enables automatic rereading of the log every {@link AdvancedSettings#getRefreshTime()} seconds*/
	private JCheckBox autoReading;
	/**shows current file size*/
	private JLabel fileSize;
	/**reflects current reading status of the combat log*/
	private JProgressBar progress;
	/**parent frame*/
	private Frame parent;
	/**reference to this object*/
	private static CombatFilePanel instance;
	
	/**create panel containing the file options for combat log
	 * @param frame
	 */
	public CombatFilePanel(Frame frame) {
		this.setBackground(Color.BLACK);
		// With no layout manager, every component is placed by an explicit setBounds call, and the
		// start button is later resized to make room for the checkbox.
		this.setLayout(null);
		parent=frame;
		JLabel l;
		this.add(l = new JLabel("Path to CombatLog.log..."));
		l.setForeground(Color.LIGHT_GRAY);
		l.setBounds(10, 0, 150, 20);
		this.add(fileSize=new JLabel("0 KB"));
		fileSize.setBounds(180,0,110,20);
		fileSize.setForeground(Color.LIGHT_GRAY);
		fileSize.setHorizontalAlignment(JLabel.RIGHT);
		fileSize.setToolTipText("<html>This number shows the current size of your combat log file.<br/>The larger it becomes the more time it will cost to read it.</html>");
		this.add(pathField = new JTextField());
		pathField.setBounds(10, 20, 280, 20);
		// Only the first line of combatlogpath.txt is used, and any failure leaves the path field
		// empty, which makes the start button offer a search.
		try{
			File file = new File(CombatLog.classPath + "combatlogpath.txt");
			if(file.exists()){
				try(BufferedReader r = new BufferedReader(new FileReader(file))){
					pathField.setText(r.readLine());	
				}
			}
		}catch(Exception e){}
		// Later code branches on this label text ("Search", "Read", "Reload", "Refresh"), so
		// changing its wording changes behaviour.
		this.add(startButton = new JButton(pathField.getText().isEmpty()?"Search Logfile!":"Read CombatLog!"));
		startButton.setBounds(155, 50, 135, 40);
		this.add(manuelSearch = new JButton("Browse directory"));
		manuelSearch.setBounds(10, 50, 135, 20);
		this.add(clearButton = new JButton("Clear up Logfile!"));
		clearButton.setBounds(10, 70, 135, 20);
		clearButton.setToolTipText("<html>Click here to reduce the size of your current combat log.<br/>This will remove everything but the last combat from the log. So you can clear it before reading it.</html");
		autoReading = new JCheckBox("Auto Refresh!");
		autoReading.setToolTipText("<html>As long as this checkbox is selected, the program will automatically read new entries from the log file.<br/>You can modify its frequency in the Advanced Settings.</html>");
		autoReading.setBackground(Color.BLACK);
		autoReading.setForeground(Color.WHITE);
		autoReading.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				// While auto refresh is on, clearing and editing the path are blocked, so the
				// polling thread keeps reading the same unchanged file.
				clearButton.setEnabled(!autoReading.isSelected());
				pathField.setEditable(!autoReading.isSelected());				
			}});
		this.add(progress = new JProgressBar());
		progress.setBounds(5,95,290,10);
		progress.setMinimum(0);
		progress.setForeground(Color.GREEN);
		startButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				// A "Search" label means no path is known; the result comes back through setText.
				if(startButton.getText().contains("Search")){
					startButton.setEnabled(false);
					pathField.setText("Searching ... please wait");
					Searcher.startSearch();
				}else{
					new Thread(){
						public void run(){
							// True when the checkbox is ticked or on a first read ("Read
							// CombatLog!"), so the first successful read switches auto refresh on;
							// "Reload Log!" and "Refresh Log!" do not contain "Read".
							boolean autoreading = autoReading.isSelected() || startButton.getText().contains("Read");
							// Disabling the start button also pauses the polling thread, which
							// skips its work while that button is disabled, so the two threads
							// never read at once.
							autoReading.setSelected(false);
							startButton.setEnabled(false);
							clearButton.setEnabled(false);
							autoReading.setEnabled(false);
							
							// Only a reload discards the parsed state; "Read" and "Refresh" go
							// straight to readCombatLog without a reset.
							if(startButton.getText().equals("Reload Log!"))	CombatLog.reset();
							
							String filePath = pathField.getText();
							if(CombatLog.readCombatLog(filePath ,progress)){
								// The path is saved only after a successful read, so a mistyped
								// path is never stored.
								try(FileWriter w = new FileWriter(new File(CombatLog.classPath + "combatlogpath.txt"))){
									w.write(filePath);
								}catch(Exception e){e.printStackTrace(System.out);}
								
								pathField.setText(filePath);
								startButton.setText("Reload Log!");
								// After the first success the start button shrinks to half height
								// and the auto refresh checkbox is placed below it.
								startButton.setBounds(155, 50, 135, 20);
								add(autoReading).setBounds(155,70,135,20);
								autoReading.setEnabled(true);
								if(autoreading){
									autoReading.setSelected(true);
									clearButton.setEnabled(!autoreading);
									pathField.setEditable(!autoreading);
								}
								parent.updateCombatTree();
							}else{
								// On a failed read auto refresh stays off, because the checkbox
								// was cleared above.
								clearButton.setEnabled(true);
							}
							startButton.setEnabled(true);
						}
					}.start();
					
				}
			}
		});
		manuelSearch.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				JFileChooser fileauswahl = new JFileChooser();
				fileauswahl.setFileFilter(new TextFilter());
				// The chooser opens in the folder of the current path when one is set.
				if(pathField.getText().length()>0){
					try{
						File file = new File(pathField.getText());
						file = file.getParentFile();
						fileauswahl.setCurrentDirectory(file);
					}catch(Exception e){}
				}
				if(fileauswahl.showOpenDialog(parent)== JFileChooser.APPROVE_OPTION) pathField.setText(fileauswahl.getSelectedFile().getAbsolutePath());
			}
		});
		clearButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				String warning = "Warning: DO NOT USE THIS WHILE IN COMBAT!\n\n"
						+ "This will delete all Combats but the last one from CombatLog.\n"
						+ "It will help you to save memory and make the Combatlog reading faster.\n\n"
						+ "This can not be undone!\nIt may take a few minutes!\n\n"
						+ "Do you want to continue?";
				// The deleteOnClearUp setting switches between deleting the file outright and
				// trimming it to the last combat.
				if(AdvancedSettings.deleteOnClearUp()){
					warning = "This will delete your combat log file and create an empty one.\nThis can not be undone!\n\n"
							+ "Do you want to continue?";
				}
				if(JOptionPane.showConfirmDialog(parent,warning,"Warning",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE)!=JOptionPane.YES_OPTION)return;
				new Thread(){
					public void run(){
						if(AdvancedSettings.deleteOnClearUp()){
							try{
								File datei = new File(pathField.getText());
								// The log is recreated empty only when the delete succeeded, and
								// the return skips the trimming below.
								if(datei.delete()){
									JOptionPane.showMessageDialog(parent, "Combatlog deleted!", "Success", JOptionPane.INFORMATION_MESSAGE);
									datei.createNewFile();
								}else JOptionPane.showMessageDialog(parent, "Unable to delete Combatlog!", "ERROR", JOptionPane.ERROR_MESSAGE);
								return;
							}catch(Exception e){}
						}
						
						startButton.setEnabled(false);
						clearButton.setEnabled(false);
						try{
							String combatText = "";
							try(BufferedReader r = new BufferedReader(new FileReader(pathField.getText()))){
								long vorher = Files.size(Paths.get(pathField.getText()));
								long vorherTime = System.currentTimeMillis();
								StringBuilder combatTextNeu = new StringBuilder();
								String line;
								// The bar counts down from the file size in bytes, 200 per line
								// read; while a combat is current it moves every 25 lines.
								progress.setMaximum((int)vorher);
								progress.setValue((int)vorher);
								progress.setForeground(Color.GREEN);
								int progressValue = (int)vorher;
								
								// While a combat is current, everything from the first line
								// starting with the last combat's start code to the end of file is
								// kept; if no line matches, nothing is kept and the file is
								// emptied.
								if(Combat.currentCombat!=null){
									Combat lastcombat = CombatLog.getCombatList().get(CombatLog.getCombatList().size()-1);
									String startCode = lastcombat.getStartCodeLikeLog();
									line = r.readLine();
									while(line!=null && !line.startsWith(startCode)){
										line = r.readLine();
										progressValue-=200;
										if((vorher-progressValue)%5000==0)progress.setValue(progressValue);
									}
									
									while(line!=null){
										combatTextNeu.append(line+"\n");									
										line = r.readLine();
										progressValue-=200;
										if((vorher-progressValue)%5000==0)progress.setValue(progressValue);
									}
									
								}else{
									// Without a current combat, the builder is restarted at each
									// time gap that counts as a new combat, so only the lines of
									// the last combat survive.
									line = r.readLine();
									long lastDate = 0;
									long nextDate = 0;
									while(line!=null){
										try{
											// The stamp before the first '.' loses its colons, so
											// "12:34:56.789" becomes 123456; lastDate is taken
											// from the first line that parses.
											if(lastDate==0)lastDate = Long.parseLong(line.substring(0, line.indexOf('.')).replaceAll(":", ""));
											nextDate = Long.parseLong(line.substring(0, line.indexOf('.')).replaceAll(":", ""));
											// With getTimeBetweenCombats() equal to 5 the
											// threshold is 500: going from 123000 to 123600
											// (difference 600) restarts, and so does a difference
											// of 4600, but a difference of 4200 does not.
											if(nextDate - lastDate > SettingPanel.getTimeBetweenCombats()*100f
												&& (nextDate - lastDate < 4000 || nextDate - lastDate > 4000f + SettingPanel.getTimeBetweenCombats()*100f)
												)combatTextNeu = new StringBuilder();
											combatTextNeu.append(line+"\n");
											lastDate = nextDate;
											line = r.readLine();
											progressValue-=200;
											progress.setValue(progressValue);
										}catch(NumberFormatException | StringIndexOutOfBoundsException | IOException e){
											// A line whose stamp fails to parse, or that has no '.',
											// is skipped and not written back.
											line = r.readLine();
										}
									}
								}
								// The kept text replaces the whole file only after reading has
								// finished and the reader is closed.
								progress.setValue(0);
								r.close();
								combatText = combatTextNeu.toString();
								try(FileWriter writer = new FileWriter(pathField.getText())){
									writer.write(combatText);
								}
								long nachher = Files.size(Paths.get(pathField.getText()));
								long nachTime = System.currentTimeMillis();
								// Sizes are reported in whole KB by integer division, and the
								// duration in seconds with two decimals.
								final String info = "Cleaning complete!\n\n"
										+ "Reduced log file from "+(vorher/1024)+" KB to "+(nachher/1024)+" KB"
										+ " within "+String.format("%,.2f", (nachTime-vorherTime)/1000f)+" seconds!";
								JOptionPane.showMessageDialog(parent,info,"Success",JOptionPane.INFORMATION_MESSAGE);
							}
						}catch(Exception e1){
							final String info = "Error while reading combatlog.\n"
									+ "Please make sure, that the file exists and write access is allowed on its directory!"
									+ "\n\nError: "+e1;
							JOptionPane.showMessageDialog(parent,info,"Error",JOptionPane.ERROR_MESSAGE);
							e1.printStackTrace(System.err);
						}
						// CombatLog is reset after every trim attempt, whether it succeeded or
						// not, since the file contents have changed.
						CombatLog.reset();
						clearButton.setEnabled(true);
						startButton.setEnabled(true);
					}
				}.start();
			}
		});
		
		// The polling thread never ends: while the start button is disabled it re-checks every 500
		// ms, otherwise it runs once and then waits getRefreshTime() seconds.
		new Thread(){
			public void run(){
				while(true){
					if(!startButton.isEnabled()){
						try{
							Thread.sleep(500);
						}catch(Exception e){}
						continue;
					}
					if(pathField.getText().trim().isEmpty()){
						fileSize.setText(" -- KB");
						startButton.setText("Search Logfile!");
					}else{
						try{
							long size = Files.size(Paths.get(pathField.getText()));
							fileSize.setText((size/1024)+" KB");
							progress.setMaximum((int)Files.size(Paths.get(pathField.getText())));
							// When the file is longer than the file pointer position, the bar
							// turns red and the label becomes "Refresh" if something was read
							// before, otherwise "Read".
							if(CombatLog.getFilePointerPosition()<progress.getMaximum()){
								progress.setForeground(Color.RED);
								if(CombatLog.getFilePointerPosition()>0)startButton.setText("Refresh Log!");
								else startButton.setText("Read CombatLog!");
							}
							
							// read small logs automatically
							if(	startButton.getText().startsWith("Read")
								&& (size < 1024*10*1000 
								|| (pathField.getText().endsWith("Combatlog.Log") && size < 1024*100*1000)))
							{
								startButton.doClick();
							}
						}catch(Exception e){
							// An unreadable path shows " -- KB", resets the parsed state and sets
							// the bar maximum to 0.
							fileSize.setText(" -- KB");
							CombatLog.reset();
							progress.setMaximum(0);
						}
						
						// Auto refresh reads on this polling thread itself and waits while
						// Upload.isuploading is set; a failed read switches auto refresh off.
						if(autoReading.isSelected() && (CombatLog.getFilePointerPosition()<progress.getMaximum()) && !Upload.isuploading){
							startButton.setEnabled(false);
							if(CombatLog.readCombatLog(pathField.getText(), progress)){
								startButton.setText("Reload Log!");
								parent.updateCombatTree();								
							}else{
								autoReading.setSelected(false);
								clearButton.setEnabled(true);
							}
							startButton.setEnabled(true);
						}
					}
					System.gc();
					try{
						Thread.sleep((int)(1000*AdvancedSettings.getRefreshTime()));
					}catch(Exception e){}
				}
			}
		}.start();
		instance = this;
	}
	
	/**
	 * sets the text of {@link #pathField} while a search is running
	 * @param text
	 */
	protected static void setText(String text){
		// Results only apply while the field still shows the search placeholder, and only a path
		// ending in ".Log" (case-sensitive) starts reading on its own.
		if(instance.pathField.getText().contains("Searching ...")){
			instance.startButton.setEnabled(true);
			instance.startButton.setText("Read CombatLog!");
			instance.pathField.setText(text);
			if(text.endsWith(".Log"))instance.startButton.doClick();
		}
	}
	
	/**
	 * return the path to the current combat log
	 * @return the text of {@link #pathField}
	 */
	protected static String getPath(){
		return instance.pathField.getText();
	}
	
	/**
	 * start reading the combat log again from scratch
	 */
	protected static void reload(){
		// This only restarts from scratch when the label reads "Reload Log!"; with other labels
		// the click searches or reads as usual.
		instance.startButton.doClick();
	}
	
	/**filter for log files*/
	class TextFilter extends FileFilter{
		TextFilter(){
			beschreibung = "Log-File (.log)";
		}
		private String beschreibung;
		private String endung = ".log";
		public String getDescription() {
			return beschreibung;
		}
		public boolean accept(File datei) {
			if (datei.isDirectory()) return true;
			return datei.getName().toLowerCase().endsWith(endung);
		}
	}
}
