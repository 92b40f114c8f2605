import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class defines an error message box specialized for showing large
 * amounts of text.  A Details button is provided so the user can choose
 * whether to see the details or not.
 *
 */
class DetailsMessageBox extends Dialog implements ActionListener {

    Button btnOK;                 // first button
    Button btnDetails;            // second button
    String strDetails;            // details of message
    String strTitle;              // dialog title
    Frame  frame;                 // parent frame
    TitleMgrStrings tmStrings;    // string file

    /**
     * Constructor.
     *
     * @param   frame     a Frame object specifying the parent of this
     *                    detailed message window.
     * @param   title     the title of the window.
     * @param   message   a String specifying the message to display.
     * @param   details   a String specifying the details of the message.
     * @param   strings   string table to use
     */
    public DetailsMessageBox(Frame frame, String title, String message,
                             String details, TitleMgrStrings strings) {
        super(frame, title, true);

        this.frame = frame;
        strDetails = details;
        strTitle   = title;
        tmStrings  = strings;

        setLayout(new BorderLayout());
        setFont(new Font("TimesRoman", Font.BOLD, 14));

        // Metrics come from the bold 14-point font set just above, so the width check below
        // measures the message in the font the label uses.
        FontMetrics fm = this.getFontMetrics(this.getFont());
        int iWidth;

        Panel panelMessage = new Panel();
        // Three rows holding one label leave two empty rows, which adds height below the message.
        panelMessage.setLayout(new GridLayout(3,1));
        panelMessage.add(new Label(message, Label.CENTER));
        this.add("Center",panelMessage);

        Panel panelButtons = new Panel();
        btnOK = new Button(tmStrings.getString("OK"));
        btnOK.addActionListener(this);
        panelButtons.add(btnOK);

        btnDetails = new Button(tmStrings.getString("Details"));
        btnDetails.addActionListener(this);
        panelButtons.add(btnDetails);
        this.add("South",panelButtons);

        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });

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

        addMouseListener( new SymMouse() );
    }


    /**
     * Sets the visibility of the window.
     *
     * @param b  if b is true, the window is made visible; if b is
     * false, the window is hidden.
     */
    public void setVisible(boolean b) {
        //Get the bounds of window.
        Rectangle r = getBounds();

        //Get dimensions of screen.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        //Center on screen.
        setLocation((screenSize.width/2)-(r.width/2),
                    (screenSize.height/2)-(r.height/2));

        // Position is recomputed from the current bounds on every call, hiding included; e.g. a
        // 310x120 dialog on a 1024x768 screen goes to (357, 324).
        super.setVisible(b);

        btnOK.requestFocus();
    }


    /**
     * Handles action performed events for the window. You should not call
     * this method.
     *
     * @param e an ActionEvent object specifying the action event.
     */
    public void actionPerformed(ActionEvent e) {

        Object objSource = e.getSource();

        // OK and the close control only dispose this dialog; no result is passed back to the
        // caller.
        if (objSource == btnOK)
            dispose();
        else if (objSource == btnDetails) {
            // The details open in a second modal dialog owned by the parent frame; this box stays
            // open underneath until OK or the close control is used.
            LargeMultiLineMessageBox message_box = new LargeMultiLineMessageBox(frame, strTitle, strDetails,
                                                                                tmStrings);
            message_box.setVisible(true);
        }
    }


    /**
     * Handles mouse events for the window. You should not call
     * this method.
     */
    class SymMouse extends MouseAdapter {

        public void mousePressed(MouseEvent event) {
            Object object = event.getSource();

            if (object == DetailsMessageBox.this)
                DetailsMessageBox_MousePressed(event);
        }
    }

    // Unused
    void DetailsMessageBox_MousePressed(MouseEvent event) { }

}
