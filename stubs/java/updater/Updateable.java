/*
 * Replacement for the updater library the program imports: only the members the program calls.
 */
package updater;

/**
 * A program whose version the {@link Updater} checks.
 */
public interface Updateable {

	int getCurrentVersion();

	String getProjectName();
}
