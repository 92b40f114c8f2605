import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * This class defines a simple error message box that waits for the user
 * to press the OK button.
 *
 */
class MessageBox extends Dialog  {

    Button OKbutton;
    Label label;
    boolean bDone = false;              // whether button has been pressed

    /**
     * Constructor.
     *
     * @param   frame     a Frame object specifying the parent of this
     *                    detailed message window.
     * @param   title     the title of the window.
     * @param   message   a String specifying the message to display.
     * @param   strings   string table to use
     */
    public MessageBox(Frame frame, String title, String message,
                      TitleMgrStrings strings) {
        super(frame, title, true);

        setLayout(new BorderLayout());
        setFont(new Font("TimesRoman", Font.BOLD, 14));

        FontMetrics fm = this.getFontMetrics(this.getFont());
        int iWidth;

        Panel panelMessage = new Panel();
        // Three rows holding one label leave two empty rows, which adds height below the message.
        panelMessage.setLayout(new GridLayout(3,1));
        panelMessage.add(new Label(message, Label.CENTER));
        this.add("Center",panelMessage);

        Panel panelButtons = new Panel();
        OKbutton = new Button(strings.getString("OK"));
        // The button has no listener; its press reaches handleEvent as an ACTION_EVENT through the
        // older AWT event model.
        panelButtons.add(OKbutton);
        this.add("South",panelButtons);

        // size the dialog, with a fallback size if packing fails
        try {
            pack();
        } catch (Exception e) {
            setSize(123,176);
        }

        setResizable(false);

        // Widen the packed dialog when the message is wider than it, keeping the height; e.g. a
        // 300-pixel message in a 200-pixel dialog gives width 310.
        iWidth  = fm.stringWidth(message);
        if (iWidth > getSize().width) {
            iWidth += 10;
            setSize(iWidth, getSize().height);
        }
    }


    /**
     * Shows the dialog centered on the screen and waits until it is closed.
     *
     */
    public void doModal() {
        //Get the bounds of window.
        Rectangle r = this.bounds();

        //Get dimensions of screen.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        //Center on screen.
        move((screenSize.width/2)-(r.width/2),
             (screenSize.height/2)-(r.height/2));
        OKbutton.requestFocus();

        // Reset so the same box can be shown again after an earlier close.
        bDone = false;

        this.show();
        // Polls every 500 ms until handleEvent sets bDone; an interrupt ends the wait early
        // without closing the dialog.
        try {
            while(!bDone) Thread.sleep(500);
        } catch(InterruptedException e) {}
    }


    /**
     * Handles events for the window. You should not call this method.
     *
     * @param evt an Event object specifying the event.
     */
    public boolean handleEvent(Event evt) {
        switch(evt.id) {
        case Event.WINDOW_DESTROY:
            bDone = true;
            dispose();
            return true;
        // Any action event closes the box; OK is the only component here that produces one.
        case Event.ACTION_EVENT:
            bDone = true;
            dispose();
            return true;
        default:
            return super.handleEvent(evt);
        }
    }
}
