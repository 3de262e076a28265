/*
 * Shows the statistics of one selected log entry in a Swing panel: a header line above two
 * side-by-side read-only text areas, with copy, table export, upload and format controls placed
 * inside the right area. The constructor builds a tree of null-layout panels and fills both areas
 * with wrapped welcome text. showData later replaces the header and both texts with figures for a
 * TeamNode, Combat, Entity, Ability or other DisplayEntry, and may add a context button beside the
 * header. Every child uses absolute bounds, so resized must run with the panel size after each
 * size change; showData calls it itself after swapping the button. Button actions act on the
 * static Combat.currentCombat and on the owning Frame.
 */
package combatlog;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class TextPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField header;
	private final JTextArea leftTextField;
	private final JTextArea rightTextField;
	/**
	 * Context button beside the header. It is null when the shown entry needs none, and resized
	 * then gives the header nearly the full width.
	 */
	private JButton gatewayButton;
	protected JButton copyButton;
	protected JButton uploadButton;
	protected JButton csvButton;
	protected JButton switchButton;
	protected JComboBox<String> copyFormatSelection;

	/**
	 * Owner of the save dialog and the object that writes the CSV table.
	 */
	private Frame parent;

	private final JPanel textPanel;
	/**
	 * Container that resized places below the header; the constructor sets it to textPanel.
	 */
	private JComponent mainPanel;

	public TextPanel(Frame frame) {
		super();
		setBackground(Color.BLACK);
		// With a null layout, each child keeps the bounds set here or in resized, so nothing
		// follows a size change until resized runs.
		setLayout(null);

		parent = frame;

		textPanel = new JPanel();
		textPanel.setBackground(Color.BLACK);
		textPanel.setLayout(null);
		add(textPanel);
		mainPanel = textPanel;

		// These starting bounds leave 321 px free at the right of the frame width; the first
		// resized call replaces them.
		add(header = new JTextField("Welcome to the CombatLog Reader")).setBounds(1, 0,
				frame.getWidth() - 321, AdvancedSettings.scaleFont(40));
		header.setBackground(Color.BLACK);
		header.setForeground(Color.WHITE);
		header.setFont(new Font("Dialog", Font.BOLD, AdvancedSettings.scaleFont(20)));
		header.setEditable(false);

		textPanel.add(leftTextField = new JTextArea()).setBounds(5,
				AdvancedSettings.scaleFont(40) + 5, 330, 250);
		leftTextField.setBackground(Color.BLACK);
		leftTextField.setForeground(Color.WHITE);
		leftTextField.setEditable(false);

		textPanel.add(rightTextField = new JTextArea()).setBounds(345,
				AdvancedSettings.scaleFont(40) + 5, 335, 230);
		rightTextField.setBackground(Color.BLACK);
		rightTextField.setForeground(Color.WHITE);
		rightTextField.setEditable(false);

		// Word wrap for the welcome text in both areas.
		leftTextField.setLineWrap(true);
		leftTextField.setWrapStyleWord(true);
		rightTextField.setLineWrap(true);
		rightTextField.setWrapStyleWord(true);
		
		// A null layout on the right text area lets the combo box and buttons added below sit at
		// absolute spots over its text; resized moves them to its bottom right corner.
		rightTextField.setLayout(null);

		leftTextField.setText("How to create a combatlog in Star Trek Online:\n(Some hints for new users)"
				+ "\n\n1. Start the game ;)"
				+ "\n2. Type /Combatlog 1 into the chat and press Enter"
				+ "\n3. Fight! (You have to, the game will not create an empty log file)"
				+ "\n4.Stop the logging with /Combatlog 0. (You can also use keybinds to start and stop the combat log)."
				+ "\nYou do not NEED to stop the log but it is highly recommended"
				+ " to avoid incorrect data in the results.");
		rightTextField.setText("5. NEW: Click \"Search Logfile!\" and let the reader find"
				+ " the Combatlog for you! Or use \"Browse directory\" to select it manually"
				+ " (in Star Trek Online\\Star Trek Online\\Live\\logs\\GameClient)."
				+ "\n6. Click \"Read Combatlog!\""
				+ "\n\nThere are a lot of tooltips on different buttons and parts of the program."
				+ " They can help you to understand all its functions.");
		
		rightTextField.add(copyFormatSelection = new JComboBox<>()).setBounds(400, 225, 150, 20);
		copyFormatSelection.setBackground(Color.BLACK);
		copyFormatSelection.setForeground(Color.WHITE);
		// AdvancedSettings fills the choices, and only the selected index reaches the copy action.
		AdvancedSettings.fillFormatComboBox(copyFormatSelection);

		rightTextField.add(copyButton = new JButton("Copy")).setBounds(400, 250, 150, 20);
		copyButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ev) {
				// Combat.toClipboard receives the index of the chosen format, not its label.
				Combat.toClipboard(copyFormatSelection.getSelectedIndex());
			}
		});
		copyButton.setToolTipText("<html>Click here to copy the most important information" +
				" of the current combat into your <b>clipboard</b>.<br/>You can then paste it into " +
				"the games chat or somewhere else.<br/>You can customize the form and the " +
				"information of the output string in the Advanced Settings!</html>");

		rightTextField.add(csvButton = new JButton("Exp. tabl")).setBounds(100, 250, 150, 20);
		csvButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileFilter(new FileFilter() {

					@Override
					public boolean accept(File file) {
						// Directories are accepted so the user can still navigate through folders
						// in the dialog.
						if (file.isDirectory()) {
							return true;
						}
						// The extension is matched case-insensitively, so "Fight.CSV" is listed
						// too.
						return file.getName().toLowerCase().endsWith(".csv");
					}

					@Override
					public String getDescription() {
						return "CSV-file (.csv)";
					}
				});
				String combatName = Combat.currentCombat.getName();
				// The combat name is cut at " To", if it has one. Example: "a — b.c:d To x"
				// becomes "a_—_b.c:d", then "a_b.c:d", then "a_b-c-d" once dots and colons are
				// replaced.
				combatName = combatName.split(" To")[0];
				combatName = combatName.replaceAll(" ", "_").replaceAll("\u2014_", "").replaceAll("\\.", "-").replaceAll(":", "-");
				// Preselects "<name>.csv" in the chooser's starting directory, so the user only
				// has to confirm.
				chooser.setSelectedFile(new File(chooser.getCurrentDirectory().getAbsolutePath() + "/" + combatName + ".csv"));
				if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
					// The table is written only when the user approves the dialog; cancelling or
					// closing it does nothing.
					parent.writeCSV(chooser.getSelectedFile());
				}
			}
		});
		csvButton.setToolTipText("<html>Click here to export the currently visible table" +
				" as a CSV file, which you can load into Excel or similar programs!</html>");

		rightTextField.add(uploadButton = new JButton("Upload")).setBounds(250, 250, 150, 20);
		uploadButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ev) {
				// Posts the static current combat, whatever entry is shown at the moment.
				Upload.post(Combat.currentCombat);
			}
		});
		uploadButton.setToolTipText("<html>Click here to upload the current combat to the DPS-League.<br/>" +
				"It will save the DPS of every player and the overall combat time.<br>If there already"
				+ " is a better record it will not be replaced!<br><b>Note: </b>You must parse the log"
				+ " file with <b>DPS-Channel settings</b> to upload a record!</html>");
	}

	/**
	 * Lays out every child from the panel size x by y. The two text areas split the width evenly
	 * with a 10 px gap at the centre: for x = 700, width = (700 - 10) / 2 = 345, so the left area
	 * starts at 5 and the right one at 360. Fonts are rebuilt from AdvancedSettings.scaleFont on
	 * every call, so a change to the scale takes effect here.
	 */
	public void resized(int x, int y) {
		// When a context button exists, the header narrows by the button's width plus 2 px, so the
		// two never overlap.
		header.setBounds(1, 0,
				x - 2 - (gatewayButton != null ? 90 + AdvancedSettings.scaleFont(40) + 2 : 0), 10 + AdvancedSettings.scaleFont(20));
		header.setFont(new Font("Dialog", Font.BOLD, AdvancedSettings.scaleFont(20)));
		if (gatewayButton != null) {
			// The button is aligned to the current getWidth() of the panel rather than to x, and
			// its height matches the header's height of 10 + scaleFont(20).
			gatewayButton.setBounds(getWidth() - (90 + AdvancedSettings.scaleFont(40)), 0, AdvancedSettings.scaleFont(40) + 91, 10 + AdvancedSettings.scaleFont(20));
			gatewayButton.setFont(new Font("Dialog", Font.BOLD, 6 + AdvancedSettings.scaleFont(6)));
		}
		// The main panel starts 5 px below the header and takes the full width. Its height is
		// reduced by scaleFont(30) + 10.
		mainPanel.setBounds(0, 10 + AdvancedSettings.scaleFont(20) + 5, x, y - AdvancedSettings.scaleFont(30) - 10);

		int width = (x - 10) / 2;
		leftTextField.setBounds(5, 0, width, y - AdvancedSettings.scaleFont(30) - 10);
		rightTextField.setBounds(15 + width, 0, width, y - AdvancedSettings.scaleFont(30) - 10);
		// The controls form two rows at the bottom right of the right text area: the format box
		// above Copy in the right column, and the table export above Upload in a column further
		// left.
		copyFormatSelection.setBounds(rightTextField.getWidth() - (40 + AdvancedSettings.scaleFont(30) + 5), rightTextField.getHeight() - ((10 + AdvancedSettings.scaleFont(10))*2 + 1), 40 + AdvancedSettings.scaleFont(30), 10 + AdvancedSettings.scaleFont(10));
		copyButton.setBounds(rightTextField.getWidth() - (40 + AdvancedSettings.scaleFont(30) + 5), rightTextField.getHeight() - (10 + AdvancedSettings.scaleFont(10) - 1), 40 + AdvancedSettings.scaleFont(30), 10 + AdvancedSettings.scaleFont(10));
		uploadButton.setBounds(rightTextField.getWidth() - (40 + AdvancedSettings.scaleFont(35) + 5)*2, rightTextField.getHeight() - (10 + AdvancedSettings.scaleFont(10) - 1), 40 + AdvancedSettings.scaleFont(40), 10 + AdvancedSettings.scaleFont(10));
		csvButton.setBounds(rightTextField.getWidth() - (40 + AdvancedSettings.scaleFont(35) + 5)*2, rightTextField.getHeight() - ((10 + AdvancedSettings.scaleFont(10))*2 + 1), 40 + AdvancedSettings.scaleFont(40), 10 + AdvancedSettings.scaleFont(10));
		// The button font keeps the family and style of the copy button and only changes the size;
		// the combo box gets the same font one step smaller.
		Font font = copyButton.getFont();
		font = new Font(font.getFamily(),font.getStyle(),AdvancedSettings.scaleFont(11));
		copyFormatSelection.setFont(new Font(font.getFamily(), font.getStyle(), AdvancedSettings.scaleFont(10)));
		copyButton.setFont(font);
		uploadButton.setFont(font);
		csvButton.setFont(font);
		
		font = new Font("Dialog", Font.PLAIN, AdvancedSettings.scaleFont(15));
		leftTextField.setFont(font);

		rightTextField.setFont(font);
	}

	/**
	 * Percent-encodes a handle for use in a web address. It works on the UTF-8 bytes and keeps
	 * only ASCII letters, digits and '@', '.', '-' and '_', so "a b" becomes "a%20b" and "é"
	 * becomes "%C3%A9".
	 */
	private static String encodeHandle(String handle) {
		StringBuilder sb = new StringBuilder();
		for (byte b : handle.getBytes(StandardCharsets.UTF_8)) {
			// The mask b & 0xFF maps the signed byte to 0 to 255. Bytes of 128 or more then fall
			// outside the kept ranges and are always encoded.
			char c = (char) (b & 0xFF);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '@' || c == '.' || c == '-' || c == '_') {
				sb.append(c);
			} else {
				// Writes two uppercase hex digits after '%', padded with a zero, so a byte of 10
				// is written as "%0A".
				sb.append(String.format("%%%02X", b & 0xFF));
			}
		}
		return sb.toString();
	}

	/**
	 * Rebuilds the header, the context button and both text areas for one entry. A TeamNode fills
	 * both areas in its own branch and returns early. Every other entry goes through shared
	 * blocks: damage, extra lines for Entity or Combat, a rename of the labels for heal entries,
	 * then a type or entity summary and the attack figures.
	 */
	public void showData(DisplayEntry entry) {
		// Line wrap was needed only for the welcome text; the statistics keep one tab-aligned line
		// per value.
		leftTextField.setLineWrap(false);
		rightTextField.setLineWrap(false);

		header.setText("  " + entry.getName());

		// The previous context button is removed first, so at most one exists whichever entry type
		// is shown next.
		if (gatewayButton != null) {
			remove(gatewayButton);
			gatewayButton = null;
		}

		if (entry instanceof Entity) {
			if (((Entity) entry).isPlayer()) {
				// the player's handle is the part between the first space after '(' and the closing ')'
				String handle = entry.getType().substring(entry.getType().indexOf(" ", entry.getType().indexOf('(')) + 1);
				// The handle is cut at the closing ')'. For example, the type "Cmdr (Sci @abc)"
				// gives "@abc)" after the first step and "@abc" after this one.
				handle = handle.substring(0, handle.indexOf(')'));
				// The single leading space matters: the click handler takes the handle back from
				// the header with substring(1).
				header.setText(" " + handle);
				add(gatewayButton = new JButton("Visit on Gateway!"));
				gatewayButton.setToolTipText("Clicking here will open your browser with the URL of this player's Gateway profile.");
				gatewayButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						ProcessBuilder pb = new ProcessBuilder();
						// The profile address embeds the handle as the header shows it at the
						// moment of the click, passed through encodeHandle.
						String adresse = ("http://gateway.startrekonline.com/#char("
								+ encodeHandle(header.getText().substring(1)) + ")/");
						String[] cmd_windows = {"cmd", "/C", "start", adresse};
						String[] cmd_linux = {"htmlview", adresse};
						// Any os.name that does not contain "windows" gets the htmlview command;
						// Windows opens the address through "cmd /C start".
						if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
							pb.command(cmd_linux);
						} else {
							pb.command(cmd_windows);
						}
						// An IOException from starting the process is caught, and the click then
						// has no further effect.
						try {
							pb.start();
						} catch (IOException e1) {
						}
					}
				});
			}
		} else if (entry instanceof Combat) {
			add(gatewayButton = new JButton("Save Combat!"));
			gatewayButton.setToolTipText("<html>Clicking here will export the current combat into" +
					" a new log file.</html>");
			gatewayButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The export acts on Combat.currentCombat rather than on the entry captured
					// here.
					Combat.currentCombat.export(false);
				}
			});
		}

		// The layout runs again so that the newly added button gets bounds and the header narrows;
		// with a null layout, an added component keeps zero size until then.
		resized(getWidth(), getHeight());

		StringBuilder text = new StringBuilder();
		// Team view: the left area shows the damage split and the lost damage, and the right area
		// shows player count, kills, heals and resistances.
		if (entry instanceof TeamNode) {
			TeamNode team = (TeamNode) entry;
			text.append("Damage:\t").append(String.format("%,d", Math.round(entry.getDamage() + entry.getShieldDamage())));
			text.append(" (").append(String.format("%,.2f", (entry.getDamage() + entry.getShieldDamage()) / entry.getTime())).append(" /s)");
			text.append("\n    Hull:\t");
			text.append(String.format("%,d", Math.round(entry.getDamage())));
			text.append(" (").append(String.format("%,.2f", (entry.getDamage() / entry.getTime()))).append(" /s)");
			// The hull share is taken of the total damage: 750 hull and 250 shield give [75.00%]
			// here and [25.00%] for shield.
			text.append(String.format(" [%,.2f%%]", 100f * entry.getDamage() / (entry.getDamage() + entry.getShieldDamage())));
			text.append("\n    Shield:\t");
			text.append(String.format("%,d", Math.round(entry.getShieldDamage())));
			text.append(" (").append(String.format("%,.2f", (entry.getShieldDamage() / entry.getTime()))).append(" /s)");
			text.append(String.format(" [%,.2f%%]", 100f * entry.getShieldDamage() / (entry.getDamage() + entry.getShieldDamage())));
			// The getters' values are appended unformatted, followed by a percent sign.
			text.append("\n\nLost Damage:\t").append(team.getLostDamage()).append("%");
			text.append("\n    NPCs:\t").append(team.getLostDamagePets()).append("%");
			text.append("\n    Team:\t").append(team.getLostDamageOwn()).append("%");
			text.append("\n\nDamage Types:").append(team.getDamageTypes());
			leftTextField.setText(text.toString());

			text = new StringBuilder();
			// The size of the team's collection is shown as the player count.
			text.append("Player:   ").append(team.getCollection().size());
			text.append("\tKills:   ").append(team.getKills());
			text.append("\n\nHeal:\t");
			text.append(String.format("%,d", Math.round(team.getHeal() + team.getShieldHeal())));
			text.append(" (").append(String.format("%,.2f", (team.getHeal() + team.getShieldHeal()) / entry.getTime())).append(" /s)");
			text.append("\n    Hull Heal:\t");
			text.append(String.format("%,d", Math.round(team.getHeal())));
			text.append(" (").append(String.format("%,.2f", (team.getHeal() / entry.getTime()))).append(" /s)");
			text.append(String.format(" [%,.2f%%]", 100f * entry.getHeal() / (entry.getHeal() + entry.getShieldHeal())));
			text.append("\n    Shield Heal:\t");
			text.append(String.format("%,d", Math.round(team.getShieldHeal())));
			text.append(" (").append(String.format("%,.2f", (team.getShieldHeal() / entry.getTime()))).append(" /s)");
			text.append(String.format(" [%,.2f%%]", 100f * entry.getShieldHeal() / (entry.getHeal() + entry.getShieldHeal())));
			text.append("\nSelf-Heal:\t").append(team.getSelfHeal()).append("%");
			text.append("\nCross-Heal:\t").append(team.getCrossHeal()).append("%");
			text.append("\nLost Heal:\t").append(team.getLostHeal()).append("%");
			text.append("\n\nAvg. Resistance:\t").append(team.getAvgResi()).append("%");
			text.append("\nAvg. Shield Resistance:\t").append(team.getAvgShieldResi()).append("%");
			rightTextField.setText(text.toString());
			// The return skips the shared blocks below, which would otherwise overwrite both
			// areas.
			return;
		} else {
			if (entry instanceof Combat) {
				text.append("Log-Time:\t");
				// Minutes are the seconds divided by 60 and truncated, and seconds are
				// zero-padded: 125 gives "2:05 Minutes (125 Seconds)".
				text.append((int) (((Combat) entry).getOverallTime() / 60.0f));
				int seconds = ((Combat) entry).getOverallTime() % 60;
				text.append(":").append(seconds < 10 ? "0" : "").append(seconds);
				text.append(" Minutes (");
				text.append(((Combat) entry).getOverallTime());
				text.append(" Seconds)\n");
				text.append("Fight-Time:\t");
				text.append((int) (((Combat) entry).getTime() / 60.0f));
				seconds = ((Combat) entry).getTime() % 60;
				text.append(":").append(seconds < 10 ? "0" : "").append(seconds);
				text.append(" Minutes (");
				text.append(((Combat) entry).getTime());
				text.append(" Seconds)\n\n");
			}
		}
		// Shared damage block for every entry that is not a TeamNode.
		text.append("Damage:\t");
		text.append(String.format("%,d", Math.round(entry.getDamage() + entry.getShieldDamage())));
		text.append(" (").append(String.format("%,.2f", (entry.getDamage() + entry.getShieldDamage()) / entry.getTime())).append(" /s)");
		text.append("\n    Hull:\t");
		text.append(String.format("%,d", Math.round(entry.getDamage())));
		text.append(" (").append(String.format("%,.2f", (entry.getDamage() / entry.getTime()))).append(" /s)");
		text.append(String.format(" [%,.2f%%]", 100f * entry.getDamage() / (entry.getDamage() + entry.getShieldDamage())));
		text.append("\n    Shield:\t");
		text.append(String.format("%,d", Math.round(entry.getShieldDamage())));
		// Unlike the other rates, the shield rate comes from getSDPS instead of being divided by
		// getTime here.
		text.append(" (").append(String.format("%,.2f", (entry.getSDPS()))).append(" /s)");
		text.append(String.format(" [%,.2f%%]", 100f * entry.getShieldDamage() / (entry.getDamage() + entry.getShieldDamage())));
		// Entries other than Entity get a blank line before the one-hit line.
		if (!(entry instanceof Entity)) {
			text.append("\n");
		}
		text.append("\nMax. One-Hit:\t");
		text.append(String.format("%,d", Math.round(entry.getHighestDamage())));
		text.append(" (");
		text.append(entry.getHighestDamageCreator()).append(")");
		// An Entity adds its heals and the damage it received, and a Combat adds heals only; other
		// entry types end at the one-hit line.
		if (entry instanceof Entity) {
			text.append("\n\nHeal:\t");
			text.append(String.format("%,d", Math.round(((Entity) entry).getHeal() + ((Entity) entry).getShieldHeal())));
			text.append(" (").append(String.format("%,.2f", (((Entity) entry).getHeal() + ((Entity) entry).getShieldHeal()) / entry.getTime())).append(" /s)");
			text.append("\n    Hull Heal:\t");
			text.append(String.format("%,d", Math.round(((Entity) entry).getHeal())));
			text.append(" (").append(String.format("%,.2f", (((Entity) entry).getHeal() / entry.getTime()))).append(" /s)");
			text.append(String.format(" [%,.2f%%]", 100f * ((Entity) entry).getHeal() / (((Entity) entry).getHeal() + ((Entity) entry).getShieldHeal())));
			text.append("\n    Shield Heal:\t");
			text.append(String.format("%,d", Math.round(((Entity) entry).getShieldHeal())));
			text.append(" (").append(String.format("%,.2f", (((Entity) entry).getShieldHeal() / entry.getTime()))).append(" /s)");
			text.append(String.format(" [%,.2f%%]", 100f * ((Entity) entry).getShieldHeal() / (((Entity) entry).getHeal() + ((Entity) entry).getShieldHeal())));
			text.append("\n\nInc. Damage:\t").append(String.format("%,d", Math.round(((Entity) entry).getReceivedDamage() + ((Entity) entry).getReceivedShieldDamage())));
			text.append("\n    Hull:\t").append(String.format("%,d", Math.round(((Entity) entry).getReceivedDamage())));
			// Incoming hull and shield damage are shown as shares of the total received.
			text.append(String.format(" [%,.2f%%]", 100f * (((Entity) entry).getReceivedDamage()) / (((Entity) entry).getReceivedDamage() + ((Entity) entry).getReceivedShieldDamage())));
			text.append("\n    Shield:\t").append(String.format("%,d", Math.round(((Entity) entry).getReceivedShieldDamage())));
			text.append(String.format(" [%,.2f%%]", 100f * (((Entity) entry).getReceivedShieldDamage()) / (((Entity) entry).getReceivedDamage() + ((Entity) entry).getReceivedShieldDamage())));
		} else if (entry instanceof Combat) {
			text.append("\n\nHeal:\t");
			text.append(String.format("%,d", Math.round(((Combat) entry).getHeal() + ((Combat) entry).getShieldHeal())));
			text.append(" (").append(String.format("%,.2f", (((Combat) entry).getHeal() + ((Combat) entry).getShieldHeal()) / entry.getTime())).append(" /s)");
			text.append("\n    Hull Heal:\t");
			text.append(String.format("%,d", Math.round(((Combat) entry).getHeal())));
			text.append(" (").append(String.format("%,.2f", (((Combat) entry).getHeal() / entry.getTime()))).append(" /s)");
			text.append(String.format(" [%,.2f%%]", 100f * ((Combat) entry).getHeal() / (((Combat) entry).getHeal() + ((Combat) entry).getShieldHeal())));
			text.append("\n    Shield Heal:\t");
			text.append(String.format("%,d", Math.round(((Combat) entry).getShieldHeal())));
			text.append(" (").append(String.format("%,.2f", (((Combat) entry).getShieldHeal() / entry.getTime()))).append(" /s)");
			text.append(String.format(" [%,.2f%%]", 100f * ((Combat) entry).getShieldHeal() / (((Combat) entry).getHeal() + ((Combat) entry).getShieldHeal())));
		}
		String s = text.toString();
		// For heal entries, every "Damage" in the left text, including "Inc. Damage", becomes
		// "Heal", and "DPS" becomes "HPS". The right text is left untouched.
		if (entry.isHeal()) {
			s = s.replaceAll("Damage", "Heal");
			s = s.replaceAll("DPS", "HPS");
		}
		leftTextField.setText(s);
		text = new StringBuilder();
		// For a combat, the right area counts the entities: all of them, those that are not pets
		// and do not have the ID "?", and players. A player can count in both of the last two
		// numbers.
		if (entry instanceof Combat) {
			text.append(((Combat) entry).getEntitiesInCombat().size());
			text.append(" Entities in Combat\n   ");
			int nonPets = 0;
			int player = 0;
			for (Entity e : ((Combat) entry).getEntitiesInCombat()) {
				if (!e.isPet() && !e.getID().equals("?")) {
					nonPets++;
				}
				if (e.isPlayer()) {
					player++;
				}
			}
			text.append(nonPets);
			text.append(" Non Pet Entities | ");
			text.append(player);
			text.append(" Players");
		} else {
			// The label before getType depends on the class, and for an Ability on whether it
			// heals.
			if (entry instanceof Entity) {
				text.append("Type-Class:\t");
			} else if (entry instanceof Ability) {
				if (entry.isHeal()) {
					text.append("Heal-Type:\t");
				} else {
					text.append("Damage-Type:\t");
				}
			} else {
				text.append("Type:\t");
			}
			text.append(entry.getType());
		}
		// Time in combat uses the same minutes:seconds format as the combat times above.
		if (entry instanceof Entity) {
			text.append("\nTime in Comb.:\t");
			text.append((int) (((Entity) entry).getTime() / 60.0f));
			int seconds = ((Entity) entry).getTime() % 60;
			text.append(":").append(seconds < 10 ? "0" : "").append(seconds);
			text.append(" Minutes (");
			text.append(((Entity) entry).getTime());
			text.append(" Seconds)");
		}
		if (entry instanceof Entity) {
			text.append("\nKilled:\t");
			text.append(((Entity) entry).getKilled());
		}
		// Attack figures are shown for every entry type except TeamNode; the attack rate divides
		// the hits, as a float, by getTime.
		text.append("\n\nAttacks:\t");
		text.append(String.format("%,d", (entry.getHits()))).append(" (");
		text.append(String.format("%,.2f", (float) entry.getHits() / entry.getTime())).append("/s)");
		text.append("\n    Misses:\t");
		text.append(String.format("%,d", (entry.getMisses()))).append(" (Acc: ");
		// Accuracy is 1 minus misses over hits: 10 misses in 200 hits give 95.00%.
		text.append(String.format("%,.2f", (1 - entry.getMisses() / (float) entry.getHits()) * 100f)).append("%)");
		text.append("\n    Critical Hits:\t");
		text.append(String.format("%,d", (entry.getCrits()))).append(" (");
		// Crit and flank rates use only the hits that landed: 40 crits from 200 hits and 10 misses
		// give 40 / 190 = 21.05%.
		text.append(String.format("%,.2f", entry.getCrits() / (float) (entry.getHits() - entry.getMisses()) * 100f)).append("%)");
		text.append("\n    Flanking:\t");
		text.append(String.format("%,d", (entry.getFlanks()))).append(" (");
		text.append(String.format("%,.2f", entry.getFlanks() / (float) (entry.getHits() - entry.getMisses()) * 100f)).append("%)");
		text.append("\n\nDamage/Hit:\t");
		// Damage per hit divides by all hits, misses included, for the total and for hull and
		// shield separately.
		text.append(String.format("%,.2f", (entry.getDamage() + entry.getShieldDamage()) / entry.getHits()));
		text.append("\n    Hull:\t");
		text.append(String.format("%,.2f", (entry.getDamage()) / entry.getHits()));
		text.append("\n    Shield:\t");
		text.append(String.format("%,.2f", (entry.getShieldDamage()) / entry.getHits()));
		rightTextField.setText(text.toString());
	}
}
