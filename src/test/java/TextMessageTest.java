/*
 * Sends result messages through TextMessage to a GreenMail SMTP server on a free local port and
 * checks what arrives: one delivery per recipient, the Date, From, Subject and To headers, an
 * unchanged body, HTML entities for characters above Latin-1, and a MailException carrying the
 * reply to a rejected step. The last test replaces the server with a plain socket to script a
 * rejection and watch how the client ends the session. The string table is loaded before each
 * test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.mail.internet.MimeMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

class TextMessageTest {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

    TitleMgrStrings strings = new TitleMgrStrings();

    @BeforeEach
    void loadStrings() throws Exception {
        assertTrue(strings.loadStringFile(new URL("file:/nowhere/"), "strings.dat", false));
    }

    void send(String strFrom, String strRecipients, String strBody) throws Exception {
        send(strFrom, strRecipients, strBody, greenMail.getSmtp().getPort());
    }

    void send(String strFrom, String strRecipients, String strBody, int iPort) throws Exception {
        // The subject is always "Results"; "localhost" with the given port points at the test
        // server.
        new TextMessage(strFrom, strRecipients, "Results", strBody, strings).send("localhost", iPort, false);
    }

    long received(String strRecipient) {
        // Counts the received messages of every user whose address equals the recipient, accepting
        // any message.
        return greenMail.findReceivedMessages(user -> user.getEmail().equals(strRecipient), message -> true).count();
    }

    @Test
    void deliversToEachRecipientWithTheHeaders() throws Exception {
        // Two semicolon-separated recipients give two deliveries, while the To header keeps the
        // list exactly as given.
        send("sender@example.org", "a@example.org; b@example.org", "Score: 4/9\r\nDone");
        assertEquals(2, greenMail.getReceivedMessages().length);
        assertEquals(1, received("b@example.org"));
        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertTrue(message.getHeader("Date")[0].length() > 0);
        assertEquals("sender@example.org", message.getHeader("From")[0]);
        assertEquals("Results", message.getHeader("Subject")[0]);
        assertEquals("a@example.org; b@example.org", message.getHeader("To")[0]);
        assertEquals("Score: 4/9\r\nDone", GreenMailUtil.getBody(message));
    }

    @Test
    void skipsShortEntriesOfAList() throws Exception {
        // Commas separate recipients too, and the short "x@y" entry is skipped, so only the two
        // full addresses get mail.
        send("sender@example.org", "a@example.org, x@y, b@example.org", "Hi");
        assertEquals(2, greenMail.getReceivedMessages().length);
        assertEquals(1, received("b@example.org"));
    }

    @Test
    void aLineOfOneDotDoesNotEndTheBody() throws Exception {
        // Lines starting with a dot would end or alter the SMTP DATA section unless dot-stuffed on
        // the wire; the body must come back exactly as sent.
        send("sender@example.org", "a@example.org", "Score: 4/9\r\n.\r\n.Done");
        assertEquals(1, greenMail.getReceivedMessages().length);
        assertEquals("Score: 4/9\r\n.\r\n.Done", GreenMailUtil.getBody(greenMail.getReceivedMessages()[0]));
    }

    @Test
    void sendsCharactersAboveLatin1AsHTMLEntities() throws Exception {
        send("sender@example.org", "a@example.org", "Caf\u20AC\r\nNext");
        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertTrue(message.getContentType().startsWith("text/html"), message.getContentType());
        assertEquals("Caf&#8364; <br />\r\nNext", GreenMailUtil.getBody(message));
    }

    @Test
    void rejectedStepThrowsTheServerReply() {
        // An empty sender makes GreenMail reject a step with a 503 reply; send throws with that
        // reply and nothing is delivered.
        MailException e = assertThrows(MailException.class, () -> send("", "a@example.org", "Hi"));
        assertTrue(e.getMessage().startsWith("503 "), e.getMessage());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    void closesTheConnectionAfterARejectedStep() throws Exception {
        // Port 0 takes a free port, and a backlog of 1 suffices for the single client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            // The FutureTask keeps the exception thrown by send on its own thread and gives it
            // back through get() as the cause of an ExecutionException.
            FutureTask<Object> sending = new FutureTask<>(() -> {
                send("sender@example.org", "a@example.org", "Hi", server.getLocalPort());
                return null;
            });
            new Thread(sending).start();
            try (Socket socket = server.accept()) {
                // A read that waits 10 seconds fails instead of hanging the test.
                socket.setSoTimeout(10000);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                Writer out = new OutputStreamWriter(socket.getOutputStream());
                // Rejecting at the greeting must still make the client send QUIT, and after the
                // 221 reply it must close the connection, which readLine sees as end of stream.
                out.write("554 No service\r\n");
                out.flush();
                assertEquals("QUIT", in.readLine());
                out.write("221 Bye\r\n");
                out.flush();
                assertNull(in.readLine());
            }
            ExecutionException e = assertThrows(ExecutionException.class, sending::get);
            // The exception message is the reply line without its CRLF.
            assertEquals("554 No service", e.getCause().getMessage());
        }
    }
}
