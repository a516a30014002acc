/*
 * Shows a modal dialog with read-only, scrollable text and an OK button that disposes it. A caller
 * builds it, passes the text through setText and then calls setVisible(true). Because the dialog
 * is modal, that call blocks the caller until the dialog is closed.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A dialog for information text.
 */
public class InfoFrame extends JDialog implements ActionListener {
	private final JButton myButton;
	private JTextArea jta;

	public InfoFrame() {
		setTitle("Information");
		setSize(640, 320);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLayout(new BorderLayout());
		setModal(true);
		// Centers on the screen; it comes after setSize because centering uses the dialog's
		// current size.
		setLocationRelativeTo(null);

		JPanel jp = new JPanel(new FlowLayout());
		this.myButton = new JButton("OK");
		this.myButton.addActionListener(this);
		jp.add(this.myButton);
		add(jp, BorderLayout.SOUTH);

		jta = new JTextArea();
		jta.setEditable(false);
		jta.setBackground(new Color(255, 255, 250));
		add(new JScrollPane(jta), BorderLayout.CENTER);
	}

	/**
	 * Sets the text.
	 * 
	 * @param pText information text
	 */
	public void setText(String pText) {
		jta.setText(pText);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(this.myButton) == true) {
			this.dispose(); // Closing information frame
		}
	}

}
