/*
 * Replacement for the logo library the program imports: only the members the program calls.
 */
package logo;

/**
 * Thrown when a logo image could not be loaded.
 */
public class LogoException extends Exception {

	private static final long serialVersionUID = 1L;

	public LogoException(String message) {
		super(message);
	}
}
