/*
 * Each test builds a box over a shared frame, runs the call that blocks until the box closes on a
 * daemon thread, closes it by posting the event a user action would post to the AWT event queue,
 * then checks that the call returned and the box was disposed. The helpers poll or join with a
 * ten-second limit, so a box that never closes fails the test instead of hanging it. closeAll
 * disposes every window after each test, so boxes left by a failed test never reach the next one.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Opens each message box as a caller would and closes it through the event queue, as a user would. Needs an X display. */
class MessageBoxesTest {

    TitleMgrStrings strings = new TitleMgrStrings();
    Frame frame = new Frame("Test");

    @BeforeEach
    void setUp() throws Exception {
        // Loading must succeed although the base URL names no real directory; button labels such
        // as "OK" and "Details" come from this table.
        assertTrue(strings.loadStringFile(new URL("file:/nowhere/"), "strings.dat", false));
    }

    @AfterEach
    void closeAll() {
        for (Window window : Window.getWindows())
            window.dispose();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 10000 ms and fails with "timed out" after that.
        long lEnd = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > lEnd)
                fail("timed out");
            Thread.sleep(50);
        }
    }

    static Thread start(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // A daemon thread still blocked in a box cannot keep the JVM running once the tests end.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    static void assertEnds(Thread thread) throws InterruptedException {
        thread.join(10000);
        assertFalse(thread.isAlive(), "still waiting");
    }

    /** Posts the event a clicked button posts; the screen position AWT reports under Xvfb can be stale. */
    static void click(Button button) throws InterruptedException {
        // The box must be on screen before the event is posted.
        waitFor(button::isShowing);
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    static TextArea findTextArea(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof TextArea)
                return (TextArea) component;
            // Depth-first: nested containers are searched in component order and the first
            // TextArea found wins; null if there is none.
            TextArea textArea = (component instanceof Container) ? findTextArea((Container) component) : null;
            if (textArea != null)
                return textArea;
        }
        return null;
    }

    @Test
    void messageBoxReturnsAfterOK() throws Exception {
        String strMessage = "The results could not be sent to the server; please try again later.";
        MessageBox box = new MessageBox(frame, "Error", strMessage, strings);
        assertEquals("OK", box.OKbutton.getLabel());
        assertTrue(box.getSize().width >= box.getFontMetrics(box.getFont()).stringWidth(strMessage));
        // doModal does not return until the box is closed, so it runs off the test thread while
        // the test clicks OK.
        Thread thread = start(box::doModal);
        click(box.OKbutton);
        assertEnds(thread);
        assertFalse(box.isDisplayable());
    }

    @Test
    void multiLineMessageBoxReturnsWhenClosed() throws Exception {
        MultiLineMessageBox box = new MultiLineMessageBox(frame, "Results", "Line 1\nLine 2", strings);
        TextArea textArea = findTextArea(box);
        assertEquals("Line 1\nLine 2", textArea.getText());
        assertFalse(textArea.isEditable());
        Thread thread = start(box::doModal);
        waitFor(box::isShowing);
        // WINDOW_CLOSING is what the window's close control sends; the box must end doModal and
        // dispose itself on it as well as on OK.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(box, WindowEvent.WINDOW_CLOSING));
        assertEnds(thread);
        assertFalse(box.isDisplayable());
    }

    @Test
    void detailsMessageBoxShowsItsDetailsInALargeBox() throws Exception {
        DetailsMessageBox box = new DetailsMessageBox(frame, "Error", "Sending failed.", "503 Bad sequence", strings);
        assertEquals("Details", box.btnDetails.getLabel());
        Thread thread = start(() -> box.setVisible(true));
        click(box.btnDetails);
        // A one-element array lets the lambda store the window it finds, since a lambda can only
        // capture effectively final locals.
        LargeMultiLineMessageBox[] arrLarge = new LargeMultiLineMessageBox[1];
        // The large box is opened by the Details click, not by the test, so it is found by
        // scanning every showing window.
        waitFor(() -> {
            for (Window window : Window.getWindows())
                if (window instanceof LargeMultiLineMessageBox && window.isShowing())
                    arrLarge[0] = (LargeMultiLineMessageBox) window;
            return arrLarge[0] != null;
        });
        assertEquals("503 Bad sequence", arrLarge[0].txtArea.getText());
        click(arrLarge[0].OKbutton);
        // Closing the large box must leave the details box open; only the details box's own OK
        // ends the setVisible call on the thread.
        waitFor(() -> !arrLarge[0].isDisplayable());
        assertTrue(box.isShowing());
        click(box.btnOK);
        assertEnds(thread);
        assertFalse(box.isDisplayable());
    }

    @Test
    void largeMultiLineMessageBoxReturnsAfterOK() throws Exception {
        LargeMultiLineMessageBox box = new LargeMultiLineMessageBox(frame, "Results", "Question 1\r\n", strings);
        Thread thread = start(() -> box.setVisible(true));
        click(box.OKbutton);
        assertEnds(thread);
        assertFalse(box.isDisplayable());
    }
}
