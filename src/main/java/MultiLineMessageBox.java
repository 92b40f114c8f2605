import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class defines a specialized message box for multi-line text.
 *
 */
class MultiLineMessageBox extends Dialog  {

    Button OKbutton;          // OK button
    TextArea txtArea;         // multi-line text area
    boolean bDone = false;    // whether done

    /**
     * Constructor.
     *
     * @param   frame     a Frame object specifying the parent of this
     *                    detailed message window.
     * @param   strTitle  the title of the window.
     * @param   strText   a String specifying the message to display.
     * @param   strings   string table to use
     */
    public MultiLineMessageBox(Frame frame, String strTitle,
                               String strText, TitleMgrStrings strings) {
        super(frame, strTitle, true);

        setLayout(new BorderLayout());
        setFont(new Font("Courier", Font.PLAIN, 12));

        Panel panelText = new Panel();
        TextArea textArea;
        try {
            // 4 rows by 50 columns with only a vertical scrollbar; the fallback below
            // keeps the size but uses default scrollbars.
            textArea = new TextArea(strText, 4, 50, TextArea.SCROLLBARS_VERTICAL_ONLY);
        } catch (NoSuchMethodError e) {
            textArea = new TextArea(4, 50);
            textArea.setText(strText);
        }
        textArea.setEditable(false);
        panelText.add(textArea);
        this.add("Center", panelText);

        Panel panelButtons = new Panel();
        OKbutton = new Button(strings.getString("OK"));
        // The button has no listener; its press reaches handleEvent as an ACTION_EVENT through the
        // older AWT event model.
        panelButtons.add(OKbutton);
        this.add("South", panelButtons);

        // size the dialog, with a fallback size if packing fails
        try {
            pack();
        } catch (Exception e) {
            setSize(388,185);
        }
        setResizable(false);

        addMouseListener( new SymMouse() );
        addContainerListener( new SymContainer() );
        // With listeners added, WINDOW_DESTROY no longer reaches handleEvent; close here instead.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                bDone = true;
                dispose();
            }
        });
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
        // The window close control ends the wait the same way as OK.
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


    /**
     * Handles mouse events for the window. You should not call
     * this method.
     */
    class SymMouse extends MouseAdapter {

        public void mousePressed(MouseEvent event) {
            Object object = event.getSource();

            if (object == MultiLineMessageBox.this)
                MultiLineMessageBox_MousePressed(event);
        }
    }

    // Unused
    void MultiLineMessageBox_MousePressed(MouseEvent event) { }


    /**
     * Handles container events for the window. You should not call
     * this method.
     */
    class SymContainer extends ContainerAdapter {

        public void componentAdded(ContainerEvent event) {
            Object object = event.getSource();

            if (object == MultiLineMessageBox.this)
                MultiLineMessageBox_ComponentAdded(event);
        }
    }

    // Unused
    void MultiLineMessageBox_ComponentAdded(ContainerEvent event) { }

}
