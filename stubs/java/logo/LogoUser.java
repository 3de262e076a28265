/*
 * Replacement for the logo library the program imports: only the members the program calls.
 */
package logo;

/**
 * Receives the left clicks on a {@link Logo}.
 */
public interface LogoUser {

	void leftClick(int x, int y);
}
