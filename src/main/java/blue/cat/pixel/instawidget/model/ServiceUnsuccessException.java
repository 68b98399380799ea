package blue.cat.pixel.instawidget.model;

/**
 * Checked exception carrying only a message, raised through the message constructor.
 */
public class ServiceUnsuccessException extends Exception {

	private static final long serialVersionUID = 3099026082346492079L;

	public ServiceUnsuccessException(String message) {
        super(message);
    }
}
