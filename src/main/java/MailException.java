/**
 * This class defines the exception thrown when an SMTP server rejects
 * one of the steps of sending an e-mail message.
 *
 */
public class MailException extends Exception {

    /**
     * Constructor.
     *
     * @param   strReply    a String containing the server's reply line to
     *                      the rejected step.
     */
    public MailException(String strReply) {
        // The server's reply line becomes the exception message, so callers read the status code
        // from getMessage(), as in "554 No service".
        super(strReply);
    }

}
