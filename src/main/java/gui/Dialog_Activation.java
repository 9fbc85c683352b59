/*
 * Modal activation dialog. It shows this machine's identification code from
 * WinRegister.getEigenvalue in a read-only, copyable field and checks the code the user types with
 * WinRegister.activation. On success it sets bSuccessful and disposes. On failure it clears the
 * input for another try. Closing the window or pressing Cancel ends the whole application. The
 * constructor loads the localized strings before jbInit, because the title and all widget texts
 * read them.
 */
package gui;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import monitor1.WinRegister;

/**
 * 
 * 激活系统对话框
 * 
 */
public class Dialog_Activation extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Localized texts filled by languageInit; they are null until it runs.
	 */
	String strActive;
	String strIden;
	String strReg;
	String strOK;
	String strCancel;
	String strRegSuss;
	String strRegFail;
	String strEndtime;

	public Dialog_Activation() {
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// Must run before setTitle and jbInit, otherwise the title and labels would contain "null"
		// or stay empty.
		languageInit();
		this.setTitle("Service Tool " + strActive);
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		addWindowListener(new WindowAdapter() {
			// Closing the window by its frame button exits the JVM instead of just hiding the
			// dialog.
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
	}

	/**
	 * Set to true only after a successful activation.
	 */
	boolean bSuccessful = false;

	public boolean isSuccess() {
		return bSuccessful;
	}

	private void languageInit() {
		strActive = GUITools.getResourceMsg("activation");
		strIden = GUITools.getResourceMsg("identification_code");
		strReg = GUITools.getResourceMsg("register_Code");
		strOK = GUITools.getResourceMsg("button_ok");
		strCancel = GUITools.getResourceMsg("button_cancel");
		strRegSuss = GUITools.getResourceMsg("regSuss");
		strRegFail = GUITools.getResourceMsg("regFail");
		strEndtime = GUITools.getResourceMsg("license_register_endtime");
	}

	/**
	 * Field initializers, including those declared further down, run before the constructor body,
	 * so the jbInit assignments to border1, border3 and border4 replace these values.
	 */
	Border border3 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white, new Color(178, 178, 178));
	Border border4 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white, new Color(178, 178, 178));
	Border border5 = BorderFactory.createEtchedBorder(Color.white, new Color(178, 178, 178));
	Border border6 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white, new Color(178, 178, 178));

	private void jbInit() throws Exception {
		border4 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white, Color.white);
		border3 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white, new Color(178, 178, 178));
		border1 = BorderFactory.createEtchedBorder(Color.white, new Color(164, 164, 159));
		regPanel.setLayout(xYLayout1);
		jLabel1.setText(strIden);
		jLabel2.setText(strReg);
		btOK.setText(strOK);
		btCancel.setText(strCancel);
		btOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btOK_actionPerformed(e);
			}
		});
		btCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btCancel_actionPerformed(e);
			}
		});
		// The identification code is read once, when the dialog is built.
		tfIdentification.setText(WinRegister.getEigenvalue());
		tfIdentification.setHorizontalAlignment(JTextField.CENTER);
		tfIdentification.setFont(new Font("Tahoma", 0, 13));
		tfIdentification.setBorder(border5);
		tfIdentification.setCaretColor(Color.WHITE);
		tfIdentification.setEditable(false);
		tfIdentification.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A left click selects the whole code so it can be copied by hand, even though the
				// field is not editable.
				if (e.getButton() == MouseEvent.BUTTON1) {
					tfIdentification.selectAll();
					tfIdentification.setForeground(Color.darkGray);
				}
			}
		});

		btCopy.setText(GUITools.getResourceMsg("button_copy"));
		btCopy.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Puts the identification text on the system clipboard with no ownership callback.
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				StringSelection text = new StringSelection(tfIdentification.getText());
				clipboard.setContents(text, null);
			}
		});
		// addWidth widens every column at once. Example: panel width 380+20=400, label width
		// 72+20=92, button width 61+20=81, and the edit fields start at x=92+20=112.
		int addWidth = 20;
		int width = 380 + addWidth;
		int high = 200;
		regPanel.setMinimumSize(new Dimension(width, high));
		regPanel.setPreferredSize(new Dimension(width, high));

		tfActivate.setBorder(border6);
		tfActivate.setColumns(5);
		tfActivate.setHorizontalAlignment(JTextField.CENTER);

		this.getContentPane().setLayout(xYLayout2);
		// The layout area is 430x166, while disPlay sets the window bounds to 430x190.
		xYLayout2.setWidth(430);
		xYLayout2.setHeight(166);

		int widthLabel = 72 + addWidth;
		regPanel.add(jLabel2, new XYConstraints(11, 66, widthLabel, 21));
		regPanel.add(jLabel1, new XYConstraints(11, 25, widthLabel, 21));
		getContentPane().add(regPanel, new XYConstraints(0, 1, 382 + addWidth, 203));

		int widthButton = 61 + addWidth;
		regPanel.add(btOK, new XYConstraints(112, 105, widthButton, -1));
		regPanel.add(btCancel, new XYConstraints(229, 105, widthButton, -1));

		int startEdit = 92 + addWidth;
		regPanel.add(tfActivate, new XYConstraints(startEdit, 64, 190, 27));
		regPanel.add(tfIdentification, new XYConstraints(startEdit, 21, 190, 29));
		// The copy button sits 10 px right of the 190-wide identification field: 112+200=312.
		regPanel.add(btCopy, new XYConstraints(startEdit + 200, 21, widthButton, -1));
	}

	JPanel regPanel = new JPanel();

	XYLayout xYLayout1 = new XYLayout();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JTextField tfIdentification = new JTextField(50);
	JTextField tfActivate = new JTextField(5);
	JButton btOK = new JButton();
	JButton btCancel = new JButton();
	JButton btCopy = new JButton();

	XYLayout xYLayout2 = new XYLayout();

	Border border1 = BorderFactory.createLineBorder(new Color(127, 157, 185), 2);
	Border border2 = BorderFactory.createBevelBorder(0, Color.white, Color.white, new Color(114, 114, 111), new Color(164, 164, 159));

	void btOK_actionPerformed(ActionEvent e) {
		// Spaces around the code and letter case do not matter, because the text is trimmed and
		// upper-cased before the check.
		String activateCode = tfActivate.getText().trim().toUpperCase();
		if (!WinRegister.activation(activateCode)) {
			JOptionPane.showMessageDialog(new JPanel(), strRegFail, "Service Tool", JOptionPane.ERROR_MESSAGE);
			// The dialog stays open after a failure so the user can enter the code again.
			tfActivate.setText(null);
			tfActivate.setFocusable(true);
		} else {
			JOptionPane.showMessageDialog(new JPanel(), strRegSuss, "Service Tool", JOptionPane.INFORMATION_MESSAGE);
			// The flag is set before dispose so isSuccess reads true once the modal call returns.
			bSuccessful = true;
			this.dispose();
		}
	}

	void btCancel_actionPerformed(ActionEvent e) {
		// Cancel ends the application, not only the dialog.
		this.dispose();
		System.exit(0);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	void disPlay() {
		// A new dialog is built and shown, and the instance this method is called on is not made
		// visible.
		Dialog_Activation rc = new Dialog_Activation();
		Dimension dlgSize = rc.getPreferredSize();
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension scrSize = tk.getScreenSize();
		// Centers using the preferred size, then fixes the size at 430x190. Example: a 430x190
		// preferred size on a 1920x1080 screen gives the origin (745, 445).
		rc.setBounds(((scrSize.width - dlgSize.width) / 2), (scrSize.height - dlgSize.height) / 2, 430, 190);
		rc.setResizable(false);
		// Because the dialog is modal, setVisible blocks the caller until the dialog is disposed
		// or the JVM exits.
		rc.setModal(true);
		rc.setVisible(true);
	}

	// for test
	public static void main(String[] args) {
		new Dialog_Activation().disPlay();
	}

}
