/*
 * Loads a combat from a saved log file. The constructor only derives a display title from the file
 * name. update later reads the file line by line, takes each line's leading timestamp as the
 * combat's start or end, and hands each line to analyseLine. wasAccessed reports whether such a
 * read has finished.
 */
package combatlog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

class ArchiveCombat extends Combat {

    private File	  file;
    private String	title;
    private boolean	accessed;

    public ArchiveCombat(File f) {
	file = f;
	// Drops the last four characters, turns underscores into spaces and replaces "upload " with
	// "(u)". For example, "upload_Fight.txt" becomes "(u)Fight".
	title = f.getName().substring(0, f.getName().length() - 4).replaceAll("_", " ").replace("upload ", "(u)");
	accessed = false;
    }

    @Override
    public String getName() {
	return "Archived: " + title;
    }

    @Override
    public String toString() {
	return title;
    }

    public boolean wasAccessed() {
	return accessed;
    }

    public void update() {
	try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
	    String line = reader.readLine();
	    // Each line starts with a timestamp of six colon-separated fields before the first '.'.
	    // The year is given as an offset from 2000, and the month is reduced by one for
	    // GregorianCalendar's zero-based months.
	    String[] parts = line.substring(0, line.indexOf('.')).split(":");
	    setStart(new GregorianCalendar(2000 + Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), Integer
		    .parseInt(parts[5])));
	    // The first line is parsed again here. Every line moves the end forward, so the end ends
	    // up at the last line's time.
	    for (; line != null; line = reader.readLine()) {
		parts = line.substring(0, line.indexOf('.')).split(":");
		setEnd(new GregorianCalendar(2000 + Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]),
			Integer.parseInt(parts[5])));
		analyseLine(line, false);
	    }
	    // Set only when the whole file was read without any exception.
	    accessed = true;
	} catch (Exception ex) {
	    // Any exception, including an empty file or a malformed timestamp, is shown in a dialog
	    // and stops the read.
	    JOptionPane.showMessageDialog(null, "Error while reading file" + "\n" + file.getAbsolutePath() + "\n\n:" + ex, "Error", JOptionPane.ERROR_MESSAGE);
	    ex.printStackTrace(System.err);
	}
    }
}
