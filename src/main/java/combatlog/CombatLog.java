/*
 * Reads a combat log text file into a list of Combat objects and can save one combat back out to
 * its own file. readCombatLog continues from the byte offset in filePointer, so repeated calls on
 * the same path only parse lines appended since the last call; a different path or a reset starts
 * over. Each line's timestamp is compared with the previous one, and a gap longer than the
 * configured time, or a startNewCombat request, closes the open combat and begins another; the
 * open combat and last timestamp survive between calls in lastCombat and oldParts. After parsing,
 * logs in a saved_combats folder beside the file are added at the front of the list, and
 * findCurrentPlayer may set currentPlayer. main sets classPath, updater properties and the screen
 * extent before creating the frame.
 */
package combatlog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import updater.Updater;

public final class CombatLog {

	private final static String DIALOG_BIG_FILE = "Warning: Your Combaglog.log File got a size of %s KB!\n\nReading this file may take a few moments!\nPlease use the \"Clear Up Log\" button to reduce the file size.\n\nDo you want to read this file anyway?";
	private final static String DIALOG_BIG_FILE_HEADER = "Warning - File size";
	/**
	 * 100,000,000 bytes; only a read starting at offset zero of a file at least this large asks
	 * for confirmation.
	 */
	private final static Long MAX_FILE_SIZE = 1000 * 100000L;

	/**
	 * Shared result list: live combats are appended as they close, saved ones are inserted at the
	 * front; it is cleared only when a read starts at offset zero.
	 */
	private static List<Combat> combats = new LinkedList<>();
	/**
	 * Path of the file whose offset is held; a different path passed to readCombatLog resets the
	 * reader, and export reads from this path.
	 */
	private static String currentFilePath = "";
	/**
	 * Number of UTF-8 bytes consumed by earlier reads, including one per line terminator; zero
	 * means the next read starts from the beginning.
	 */
	private static long filePointer = 0;

	/**
	 * Time fields of the last analysed line, kept across calls so the gap to the first newly read
	 * line is measured.
	 */
	private static String[] oldParts = null;
	/**
	 * Combat that was still open when the last read ended; the next read keeps adding lines to it.
	 */
	private static Combat lastCombat = null;
	/**
	 * Counts lines over all resumed reads since the last reset, for error messages.
	 */
	private static int linecount = 0;

	private static boolean newCombat = false;
	protected static Frame frame;
	protected static Dimension screensize;
	public static String classPath;
	/**
	 * Starts reading a CombatLog according to the given File. One read runs at a time; a call
	 * during another waits for it and goes on from where it stopped.
	 * @param filePath The path of the combat
	 * @param progress A progressBar on which the progress is shown
	 * @return true while the file could be read correct
	 */
	public static synchronized boolean readCombatLog(String filePath, JProgressBar progress)  {
		// A read that resumes is retried from the start if it fails; see the catch below.
		boolean refresh = filePointer > 0;
		if (!currentFilePath.equals(filePath)) {
			currentFilePath = filePath;
			reset();
			progress.setValue(0);
		}
		// Only a read from the start discards earlier combats; a resumed read keeps them and
		// appends.
		if (filePointer == 0) {
			if (combats == null)
				combats = new LinkedList<>();
			else
				combats.clear();
			System.gc();
		}
		// While set, reset does nothing, so the offset and open combat cannot be cleared mid-read.
		running = true;
		
		String line = "";

		try (FileInputStream in = new FileInputStream(filePath); BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			// Resumes after the text consumed by earlier calls. filePointer is a byte offset, like
			// the file size it is compared with.
			in.skip(filePointer);

			long size = Files.size(Paths.get(filePath));
			// The size check happens only on a read from offset zero; answering No leaves the
			// offset at zero and returns false.
			if (size >= MAX_FILE_SIZE && filePointer == 0
					&& JOptionPane.showConfirmDialog(frame, String.format(DIALOG_BIG_FILE, size / 1024),
							DIALOG_BIG_FILE_HEADER, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION) {
				reader.close();
				running = false;
				return false;
			} else if (size == 0) {
				// running is cleared first so that reset takes effect.
				running = false;
				reset();
				combats = new LinkedList<>();
				reader.close();
				return true;
			}

			Combat currentCombat = lastCombat;
			progress.setMaximum((int) size);
			progress.setForeground(Color.RED);
			// The setting is in minutes; it is multiplied by 60 below to compare with the gap in
			// seconds. With 1.5, a gap of 91 seconds starts a new combat and 90 does not.
			float timeBetweenCombat = SettingPanel.getTimeBetweenCombats();
			while ((line = reader.readLine()) != null) {
				linecount++;
				addFilePointer(line);
				// Lines are counted into the offset before this filter, so skipped lines are not
				// read again.
				if (line.startsWith("null") || line.replaceAll(" ", "").length() == 0 || line.endsWith(",,0,0"))
					continue;
				line = goToNextNumberInLine(line);

				// Text before the first '.' is split on ':' into six two-digit fields, which the
				// end-of-read code parses as year after 2000, month, day, hour, minute and second.
				String[] parts = line.substring(0, line.indexOf('.')).split(":");
				toCalendarMonth(parts);

				// With no open combat, the first line also becomes the previous timestamp, so its
				// gap is zero.
				if (currentCombat == null) {
					oldParts = parts;
					currentCombat = new Combat(parts);
				}
				int diff = getTimeDiff(parts, oldParts);
				if (diff > timeBetweenCombat * 60 || newCombat) {
					newCombat = false;
					if (oldParts != null) {
						currentCombat.setEnd(oldParts);
						// A combat resumed from lastCombat is already in the list; the check stops
						// it being added twice.
						if (!combats.contains(currentCombat))
							combats.add(currentCombat);
						currentCombat.startTeamCalculation();
					}
					currentCombat = new Combat(parts);
				}
				// If analysing fails, the next line is appended without a separator and analysis
				// is tried once more, for entries broken over two lines; a second failure stops
				// the read with an error.
				try {
					currentCombat.setEnd(parts);
					currentCombat.analyseLine(line, false);
				} catch (Exception e) {
					try {
						line += reader.readLine();
						currentCombat.analyseLine(line, false);
					} catch (Exception e1) {
						JOptionPane.showMessageDialog(frame, "Error while reading combatlog.\nPlease make sure, that the file is the right STO-CombatLog.log!\n\nError: " + e + "\n\nWith line " + linecount, "Error", JOptionPane.ERROR_MESSAGE);
						System.err.println("Error: " + e + "\nWith line " + linecount);
						e.printStackTrace(System.out);
						running = false;
						return false;
					}
				}
				// The bar is only updated when the offset is an exact multiple of 1000.
				if (filePointer % 1000 == 0)
					progress.setValue((int)filePointer);
				oldParts = parts;
			}
			progress.setValue((int)filePointer);
			progress.setForeground(Color.GREEN);
			// The combat left open is closed at the last timestamp and kept in lastCombat so the
			// next call continues it; months in oldParts are already zero-based as
			// GregorianCalendar expects.
			if (currentCombat != null && oldParts != null) {
				currentCombat.setEnd(new GregorianCalendar(2000 + Integer.parseInt(oldParts[0]), Integer.parseInt(oldParts[1]), Integer.parseInt(oldParts[2]), Integer.parseInt(oldParts[3]), Integer.parseInt(oldParts[4]), Integer.parseInt(oldParts[5])));
				if (!combats.contains(currentCombat))
					combats.add(currentCombat);
				currentCombat.startTeamCalculation();
				lastCombat = currentCombat;
			}
		} catch (Exception e) {
			running = false;
			// running was cleared above so reset works; the retry starts at offset zero, so
			// refresh is false there and it cannot retry again.
			if (refresh) {
				reset();
				return readCombatLog(filePath, progress);
			} else
				JOptionPane.showMessageDialog(frame, "Error while reading combatlog.\nPlease make sure, that the file exists and is the right STO-CombatLog.log!\n\nError: " + e + "\nWith line " + line, "Error", JOptionPane.ERROR_MESSAGE);
			System.err.println("Error: " + e + "\nWith line " + linecount);
			e.printStackTrace(System.err);
			return false;
		}
		if (TeamCalculation.getAnchorName().contains("@handle"))
			findCurrentPlayer();
		MiniMode.getInstance().refresh();
		Upload.correct = true;
		// Backslashes become slashes so that lastIndexOf("/") finds the folder of the log
		// whichever separator the path used.
		filePath = filePath.replaceAll("\\\\", "/");
		File saveDir = new File(filePath.substring(0, filePath.lastIndexOf("/")) + "/saved_combats");
		if (saveDir.exists()) {
			File[] savedCombats = saveDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.getName().toLowerCase().endsWith(".log");
				}
			});

			if (savedCombats != null) {
				// Walking the files from last to first and inserting each at index 0 leaves them
				// at the front in listFiles order; a saved log whose combat name matches one
				// already listed, including one added by an earlier call, is skipped.
				for (int i = savedCombats.length - 1; i >= 0; i--) {
					Combat c = new ArchiveCombat(savedCombats[i]);
					boolean hasFound = false;
					for (int j = 0; j < combats.size(); j++) {
						if (combats.get(j).getName().equals(c.getName())) {
							hasFound = true;
							break;
						}
					}
					if (!hasFound)
						combats.add(0, c);
				}
			}
		}
		running = false;
		return true;
	}

	/**
	 * Makes the month zero-based for GregorianCalendar while keeping two digits, as getTimeDiff
	 * needs: "03" becomes "02", "12" becomes "11".
	 */
	private static void toCalendarMonth(String[] parts) {
		int i = Integer.parseInt(parts[1]) - 1;
		parts[1] = i >= 10 ? String.valueOf(i) : "0" + i;
	}

	/** Returns an unmodifiable list of all combats in this CombatLog file */
	public static List<Combat> getCombatList() {
		return Collections.unmodifiableList(combats);
	}

	/** Resets the CombatLog reader */
	public static void reset() {
		// Ignored while a read is running. combats is not cleared here; the next read clears it
		// because the offset is then zero.
		if (!running) {
			filePointer = 0;
			oldParts = null;
			lastCombat = null;
			linecount = 0;
			newCombat = false;
			currentPlayer = "@";
		}
	}

	/**
	 * Works digit by digit, so every field must have exactly two characters; tens and units are
	 * weighted by the field's seconds. Example: old minute and second "00","59" and new "01","00"
	 * give 60 + (-50 - 9) = 1 second.
	 */
	private static int getTimeDiff(String[] parts, String[] oldParts) {
		int diff = 0;
		for (int i = 0; i < parts.length; i++) {
			diff += (parts[i].charAt(0) - oldParts[i].charAt(0)) * 10 * seconds[i];
			diff += (parts[i].charAt(1) - oldParts[i].charAt(1)) * seconds[i];
		}
		return diff;
	}

	private static String goToNextNumberInLine(String line) {
		String output = line;
		while (line.length() > 0) {// Skips leading characters up to the first digit
			try {
				Integer.parseInt(output.substring(0, 1));
				break;
			} catch (NumberFormatException e) {
				output = output.substring(1);
			}
		}
		return output;
	}

	/**
	 * Seconds per field in the order year (365 days), month, day, hour, minute, second; the month
	 * entry is one fixed length for every month.
	 */
	private static final int[] seconds = { 31536000, 2620000, 86400, 3600, 60, 1 };

	public static void addFilePointer(String line) {
		// Counts the bytes the reader has consumed so that the next read can skip them: the line
		// in UTF-8, where a letter such as 'ä' takes two bytes, and one for its terminator.
		// Example: "Käse" gives 5 + 1 = 6.
		filePointer += line.getBytes(StandardCharsets.UTF_8).length + 1;
	}

	public static long getFilePointerPosition() {
		return filePointer;
	}
	
	/**
	 * Exports the current selected combat into the saved_combats dir
	 * @param fileName The name of the log file
	 */
	public static int export(String fileName, final boolean withHash) {
		// Stays 0 unless withHash; then each written line is folded in as 31 * hash +
		// line.hashCode(), so two lines hashing to 1 and 2 give 33, with int overflow wrapping.
		int hash = 0;
		int index = currentFilePath.lastIndexOf(File.separator);
		File savedDir = new File(currentFilePath.substring(0, index) + File.separator + "saved_combats");
		savedDir.mkdirs();
		File savedFile = new File(currentFilePath.substring(0, index) + File.separator + "saved_combats" + File.separator + fileName + ".log");
		try (BufferedReader reader = new BufferedReader(new FileReader(currentFilePath))) {
			FileWriter writer = new FileWriter(savedFile);
			String line = reader.readLine();
			String startCode = Combat.currentCombat.getStartCodeLikeLog();
			String endCode = Combat.currentCombat.getEndCodeLikeLog();
			boolean end = false;

			// Lines before the first one starting with the start code are skipped; if none does,
			// an empty file is written.
			while (line != null && !line.startsWith(startCode))
				line = reader.readLine();
			// Everything is copied until a line starting with the end code has been seen; copying
			// then stops at the first following line that does not start with it, so a run of
			// end-code lines is kept whole.
			while (line != null) {
				if (line.startsWith(endCode))
					end = true;
				else if (end)
					break;
				writer.write(line + "\n");
				if (withHash)
					hash = 31 * hash + line.hashCode();
				line = reader.readLine();
			}
			writer.close();
			// Without a hash, the saved_combats folder is opened with explorer; a failure to start
			// it is ignored.
			if (!withHash) {
				ProcessBuilder pb = new ProcessBuilder();
				String s = currentFilePath.substring(0, index) + File.separator + "saved_combats";
				String[] cmd_windows = new String[] { "explorer", s };

				pb.command(cmd_windows);

				try {
					pb.start();
				} catch (IOException e2) {
				}
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, "Unable to save log file. Please set the permissions on the following directory to allow write access and try again:\n\n" + currentFilePath.substring(0, index) + "\n\nOn Windows systems: As soon as you close this dialog, an explorer window of this directory will open.\n", "Error", JOptionPane.ERROR_MESSAGE);
			// After the message, explorer is opened on the parent of the log's folder.
			ProcessBuilder pb = new ProcessBuilder();
			String s = currentFilePath.substring(0, index);
			s = s.substring(0, s.lastIndexOf(File.separator));
			String[] cmd_windows = new String[] { "explorer", s };

			pb.command(cmd_windows);

			try {
				pb.start();
			} catch (IOException e2) {
			}
		}

		return hash;
	}

	/** Marks the CombatLog reader to start a new combat as soon as possible */
	protected static void startNewCombat() {
		// Read by the next line in readCombatLog, which then closes the open combat whatever the
		// gap.
		newCombat = true;
	}
	/**
	 * Handle part, from "@" on, of the player judged to be the user; reset returns it to "@".
	 */
	static protected String currentPlayer = "@";
	private static void findCurrentPlayer() {
		// Intersects the player handles of each live combat whose getTime is at least 10; when an
		// intersection comes out empty, the next combat's handles start it again. Example: {@a,@b}
		// then {@a,@c} leaves {@a}, which becomes currentPlayer; more than one remaining leaves it
		// unchanged.
		Set<String> players = new HashSet<String>();
		for (Combat combat : combats) {
			if (combat instanceof ArchiveCombat)
				continue;
			if (combat.getTime() < 10)
				continue;
			Set<String> combatPlayers = new HashSet<String>();
			for (Entity e : combat.getEntitiesInCombat()) {
				if (e.isPlayer()) {
					combatPlayers.add(e.getHandleName().substring(e.getHandleName().indexOf("@")));
				}
			}
			Set<String> remaining = new HashSet<String>();
			if (!players.isEmpty()) {
				for (String s : players) {
					if (combatPlayers.contains(s)) {
						remaining.add(s);
					}
				}
				players = remaining;
			} else
				players = combatPlayers;
		}
		if (players.size() == 1)
			currentPlayer = players.iterator().next();
	}
	/**
	 * Set for the duration of readCombatLog; reset checks it.
	 */
	private static boolean running = false;

	/**
	 * Application entry point
	 * @param args
	 */
	public static void main(String[] args) {
		// classPath becomes the folder of the first class path entry plus a separator, e.g.
		// /opt/app/CombatLog.jar gives /opt/app/.
		File f = new File(System.getProperty("java.class.path"));
		String s = f.getAbsolutePath();
		if (s.contains(File.pathSeparator)) {
			s = s.substring(0, s.indexOf(File.pathSeparatorChar));
		}
		s = s.substring(0, s.lastIndexOf(File.separator));
		classPath = s + File.separator;
		Updater.setProperty("Home-URL", "www.home-page.example");
		// DEBUG empties classPath and EXE sets the update repository; only with no arguments is
		// standard output sent to CombatlogError.log in classPath.
		if (args.length > 0) {
			if (args[0].equals("DEBUG")) {
				Updater.setProperty("DEBUG", true);
				classPath = "";
			} else if (args[0].equals("EXE")) {
				Updater.setProperty("EXE", true);
				Updater.setProperty("Repository", "https://downloads.example/combatlog-repository");
			}
		} else
			try {
				if (args.length == 0)
					System.setOut(new PrintStream(new File(classPath + "CombatlogError.log")));
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e, "Error!", JOptionPane.ERROR_MESSAGE);
			}

		// x and y become the right and bottom edges reached by screens laid out from the origin:
		// each bound starting at or past the current edge extends it. Two 1920x1080 screens side
		// by side give 3840x1080; a screen left of or above the origin is not counted.
		int x = 0;
		int y = 0;
		GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = environment.getScreenDevices();
		for (int j = 0; j < gs.length; j++) {
			GraphicsConfiguration[] configurations = gs[j].getConfigurations();
			for (int i = 0; i < configurations.length; i++) {
				Rectangle bounds = configurations[i].getBounds();
				if (bounds.x >= x)
					x = bounds.x + bounds.width;
				if (bounds.y >= y)
					y = bounds.y + bounds.height;
			}
		}
		screensize = new Dimension(x, y);

		frame = new Frame();
	}
}
