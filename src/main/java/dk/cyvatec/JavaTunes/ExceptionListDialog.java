package dk.cyvatec.JavaTunes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import dk.cyvatec.util.StringUtils;

/**
 * Genres ticked here are never picked by random play. They are saved as ExceptGenres. Untagged
 * songs go under "not taged", the key random play gives an empty genre.
 */
final class ExceptionListDialog extends JDialog implements ActionListener {
	private StyledList genreList = new StyledList();
	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");

	/**
	 * @param genres the genre filter options; index 0 is the "Choose Genre" prompt and is skipped.
	 */
	public ExceptionListDialog(Frame owner, boolean modal, Object[] genres) {
		super(owner, "Exception List", modal);
		String saved = Config.getString("ExceptGenres");
		String[] excluded = saved == null ? new String[0] : StringUtils.split(saved);
		ArrayList items = new ArrayList();
		items.add(new JCheckBox("not taged"));
		for (int i = 1; genres != null && i < genres.length; i++)
			items.add(new JCheckBox((String) genres[i]));
		for (int i = 0; i < items.size(); i++) {
			JCheckBox box = (JCheckBox) items.get(i);
			for (int j = 0; j < excluded.length; j++)
				if (box.getText().equalsIgnoreCase(excluded[j])) box.setSelected(true);
		}
		genreList.setListData(items.toArray());

		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(new JLabel("Genres never played at random:"), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(genreList), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		setSize(300, 400);
		setLocationRelativeTo(owner);
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			ArrayList checked = new ArrayList();
			for (int i = 0; i < genreList.getModel().getSize(); i++) {
				JCheckBox box = (JCheckBox) genreList.getModel().getElementAt(i);
				if (box.isSelected()) checked.add(box.getText());
			}
			Config.set("ExceptGenres", StringUtils.join((String[]) checked.toArray(new String[checked.size()])));
			Config.save();
		}
		dispose();
	}
}
