import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class defines a specialized message box for large blocks of multi-
 * line text.
 *
 */
class LargeMultiLineMessageBox extends Dialog  {

    Button OKbutton;          // OK button
    TextArea txtArea;         // multi-line text area

    /**
     * Constructor.
     *
     * @param   frame     a Frame object specifying the parent of this
     *                    detailed message window.
     * @param   strTitle  the title of the window.
     * @param   strText   a String specifying the message to display.
     * @param   strings   string table to use
     */
    public LargeMultiLineMessageBox(Frame frame, String strTitle,
                                    String strText, TitleMgrStrings strings) {
        super(frame, strTitle, true);

        setLayout(new BorderLayout());
        setFont(new Font("Courier", Font.PLAIN, 12));

        Panel panelText = new Panel();
        try {
            // 25 rows by 70 columns; only a vertical scrollbar is shown.
            txtArea = new TextArea(strText, 25, 70, TextArea.SCROLLBARS_VERTICAL_ONLY);
        } catch (NoSuchMethodError e) {
            // Runtimes without the four-argument constructor get a default-sized area with default
            // scrollbars, and the text is set afterwards.
            txtArea = new TextArea();
            txtArea.setText(strText);
        }
        txtArea.setEditable(false);
        panelText.add(txtArea);
        this.add("Center", panelText);

        Panel panelButtons = new Panel();
        OKbutton = new Button(strings.getString("OK"));
        // OK and the window close control both dispose the dialog, which ends the wait in a
        // caller's setVisible(true) on this modal dialog.
        OKbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        panelButtons.add(OKbutton);
        this.add("South", panelButtons);

        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });

        // size the dialog, with a fallback size if packing fails
        try {
            pack();
        } catch (Exception e) {
            setSize(528,500);
        }
        setResizable(false);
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

        // Centering uses the bounds from pack in the constructor and happens before showing, so
        // the dialog appears in place.
        super.setVisible(b);

        OKbutton.requestFocus();
    }
}
