import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.mail.internet.MimeMessage;

import java.net.URL;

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
        new TextMessage(strFrom, strRecipients, "Results", strBody, strings)
            .send("localhost", greenMail.getSmtp().getPort(), false);
    }

    long received(String strRecipient) {
        return greenMail.findReceivedMessages(user -> user.getEmail().equals(strRecipient), message -> true).count();
    }

    @Test
    void deliversToEachRecipientWithTheHeaders() throws Exception {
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
        send("sender@example.org", "a@example.org, x@y, b@example.org", "Hi");
        assertEquals(2, greenMail.getReceivedMessages().length);
        assertEquals(1, received("b@example.org"));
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
        MailException e = assertThrows(MailException.class, () -> send("", "a@example.org", "Hi"));
        assertTrue(e.getMessage().startsWith("503 "), e.getMessage());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
