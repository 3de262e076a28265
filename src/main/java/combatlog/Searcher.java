package combatlog;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Searches the file system for the combatlog starting from the root directory of all available drives. The
 * directory is identified by traversing the directory tree recursively until a directory or file can be
 * identified as the combatlog directory or file.
 *
 * The search runs by issuing new SearchThread instances for all available drives. When all of the threads finish
 * running and none of them has found a log file/directory, the user is asked to enter the combatlog path manually.
 * The user may also cancel the search at any time.
 *
 * @see CombatFilePanel
 *
 */
public class Searcher {
    /**
     * Whether the search is still running. Gets set to false if a found file is accepted or the search is cancelled.
     */
    private volatile boolean isRunning;

    /**
     * Counts the SearchThread threads to see whether all of them have terminated.
     */
    private int runningThreads;

    /**
     * Singleton Constructor. Initializes the searching process by launching one search thread per file system root.
     */
    private Searcher() {
        // There is one search thread per file system root, for example one per drive letter on
        // Windows.
        File[] files = File.listRoots();
        isRunning = true;
        runningThreads = 0;
        for (File f : files) {
            // Counted before the thread starts, so a thread that ends early never finds 0 while
            // others are still to run.
            runningThreads++;
            new SearchThread(f).start();
        }
    }

    /**
     * Starts the combatlog searching process.
     */
    public static void startSearch() {
        // Every call builds a new Searcher with its own running flag and counter.
        new Searcher();
    }

    /**
     * The actual searching thread that searches a file system that is given in the constructor of the class.
     *
     */
    class SearchThread extends Thread {
        /**
         * This state variable holds the top dir (root/drive) of this current thread.
         */
        private final File root;

        /**
         * Constructor.
         *
         * @param start
         *            Start of the file "tree" serch (e.g. C:/)
         */
        public SearchThread(File start) {
            root = start;
        }

        /**
         * Goes recursively through the directories contained within a given parent and asks the user about every
         * candidate found.
         *
         * A candidate is either a file whose path ends with
         * "Star Trek Online/Star Trek Online/Live/logs/GameClient/Combatlog.Log" or a directory whose path ends with
         * "Star Trek Online/Star Trek Online/Live/logs/GameClient". If a directory is accepted, a "Combatlog.Log" file
         * is created within it.
         *
         * @param dir
         *            the parent where the directory/file search is started (at the beginning this is likely a directory
         *            containing many subdirectories)
         *
         */
        private void searchDirectory(File dir) {
            // Checked on entry so that every thread stops descending once a path has been accepted
            // or the search has been cancelled.
            if (!isRunning) {
                return;
            }

            // bestimme alle Verzeichnisse/Dateien, die sinnig sein könnten
            File[] content = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory()) {
                        return true;
                    }
                    return pathname.getAbsolutePath().replaceAll("\\\\", "/").endsWith(
                            "Star Trek Online/Star Trek Online/Live/logs/GameClient/Combatlog.Log");
                }
            });

            // Abbruch, wenn dir kein Inhalt hat (keine Verzeichnisse bzw. keine STO-Logs)
            if (content == null) {
                return;
            }

            // untersuche jede der bestimmten Dateien gesondert
            for (File f : content) {
                // Wenn es ein Verzeichnis ist, suche rekursiv darin weiter
                if (f.isDirectory()) {
                    // The recursion runs before the candidate check. A matching directory's
                    // Combatlog.Log is therefore offered before the directory itself.
                    searchDirectory(f);
                }
                // String eignet sich (ziemlich sicher)
                if (!f.getAbsolutePath().endsWith("Combatlog.Log")) {
                    if (!f.getAbsolutePath().replaceAll("\\\\", "/").endsWith("Star Trek Online/Star Trek Online/Live/logs/GameClient")) {
                        continue;
                    }
                }
                // Abfrage nur, wenn es noch nicht abgebrochen wurde
                if (!isRunning) {
                    continue;
                }
                // prüfe alle Fenster auf modalen Modus, um nicht in Mitten interaktiver Dialoge aufzupoppen
                Window[] windows = Window.getWindows();
                if (windows != null) {
                    for (Window w : windows) {
                        while ((w.isShowing() && (w instanceof Dialog)) && ((Dialog) w).isModal()) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
                // Benutzerabfrage nach gefundenem Eintrag
                String message = "The following " + (f.isDirectory() ? "directory" : "file")
                        + " was identified as the likely location of the combatlog:\n\n" + f.getAbsolutePath()
                        + "\n\nIs this the correct path?\n" + "(Press \"cancel\" to stop the search and enter the path manually.)";
                // Blocks this search thread until the user answers. One thread asks at a time, and
                // only while no answer has ended the search; Yes and Cancel end it at once.
                int choose;
                synchronized (Searcher.this) {
                    choose = isRunning ? JOptionPane.showConfirmDialog(null, message, "Path found", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) : JOptionPane.CLOSED_OPTION;
                    isRunning = isRunning && choose != JOptionPane.YES_OPTION && choose != JOptionPane.CANCEL_OPTION;
                }
                switch (choose) {
                    // break only leaves the switch. The loop goes on, but isRunning, cleared with
                    // the answer above, skips every further candidate and ends the recursion.
                    case JOptionPane.YES_OPTION:
                        // Was bestimmt wurde, war Verzeichnis? Versuche Combatlog.Log zu erstellen!
                        if (f.isDirectory()) {
                            File log = new File(f, "Combatlog.Log");
                            try {
                                // An existing Combatlog.Log is kept, because createNewFile does
                                // not overwrite it.
                                log.createNewFile();
                            } catch (IOException e) {
                                // diese Exception tritt auf, wenn keine Schreibrechte erteilt wurde
                                // wähle übergeordnetes Verzeichnis & zeige dem Benutzer mit passendem Windows-Befehl
                                JOptionPane.showMessageDialog(null, "Unable to create a combat log file. Please set the permissions on the following "
                                                + "directory to allow write access:\n\n" + f.getAbsolutePath()
                                                + "\n\nOn Windows systems: As soon as you close this dialog, an explorer window of this "
                                                + "directory will open.\n", "Error!", JOptionPane.ERROR_MESSAGE);
                                ProcessBuilder pb = new ProcessBuilder();
                                // Opens the parent of the chosen directory in Explorer through cmd
                                // /C, so the user can change its permissions.
                                String[] cmdWindows = { "cmd", "/C", "explorer " + f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf("\\")).replaceAll("/", "\\") };
                                pb.command(cmdWindows);
                                try {
                                    pb.start();
                                } catch (IOException e1) {
                                    // could not (open) anything
                                }
                            }
                            // The log file path is reported even when it could not be created.
                            f = log;
                        }
                        CombatFilePanel.setText(f.getAbsolutePath());
                    break;
                    case JOptionPane.NO_OPTION:
                        // NO_OPTION hat in diesem Fall keine Verwendung. Setzte die Suche fort
                    continue;
                    case JOptionPane.CANCEL_OPTION:
                        // CANCEL_OPTION -> setze Pfad händisch
                        // An empty text tells the panel to take a manually entered path.
                        CombatFilePanel.setText("");
                    break;
                    default:
                    // Closing the dialog without choosing is treated like No, and the search
                    // continues.
                    continue;
                }
            }
        }

        @Override
        public void run() {
            searchDirectory(root);
            // wenn kein Thread mehr läuft und kein Dateipfad gefunden wurde -> setze Text auf manuelle Pfadeingabe
            synchronized (Searcher.this) {
                if (--Searcher.this.runningThreads == 0 && isRunning) {
                    CombatFilePanel.setText("Please enter a combatlog path manually!");
                }
            }
        }
    }
}
