package combatlog;

import javax.swing.JOptionPane;

/**
 * Provide functionality to display dialogs on screen.
 *
 */
public final class ShowMessage extends JOptionPane {
	/**
	 * Version number for serialization.
	 */
	private static final long serialVersionUID = -6414255731809885939L;

	/**
	 * This class uses static methods and cannot be instantiated.
	 */
	private ShowMessage() {
	}

    /**
     * Shows a given message immediatly as an error dialog popup.
     *
     * @param message
     *            the error message to be shown at the dialog
     * @param headline
     *            (possibly null) to be displayed above the message, can be null
     */
    public static void errorMessage(String message, String headline) {
        // With a null parent the dialog is centred on the screen. The call blocks until the dialog
        // is closed.
        JOptionPane.showMessageDialog(null, message, headline, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows a given message immediately as an input dialog popup.
     *
     * @param message
     *            a message asking a question to answer to the dialog
     * @param headline
     *            (possibly null) to be displayed above the message, can be null
     * @return the answer as text
     */
    public static String questionMessage(String message, String headline) {
        // Returns null when the user cancels or closes the dialog.
        return JOptionPane.showInputDialog(null, message, headline, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Shows a given message immediately as a message dialog popup.
     *
     * @param message
     *            a message to display for information reason
     * @param headline
     *            (possibly null) to be displayed above the message, can be null
     */
    public static void infoMessage(String message, String headline) {
        // Blocks until the user closes the dialog.
        JOptionPane.showMessageDialog(null, message, headline, JOptionPane.INFORMATION_MESSAGE);
    }

}
