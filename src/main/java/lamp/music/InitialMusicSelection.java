/*
 * Shows a modal dialog that lists a music collection in a table with a checkbox column, so the
 * user can tick the tracks to start with. Typing in the search field filters the rows with a
 * case-insensitive regular expression on every keystroke. OK or Cancel records the choice in
 * result and hides the dialog. Callers use getInstance, then display, which blocks until the
 * dialog is hidden and returns OK or CANCEL, then getSelectedMusics to read the ticked rows from
 * the model.
 */
package lamp.music;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.PatternSyntaxException;

import javax.swing.JFrame;
import javax.swing.RowFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class InitialMusicSelection extends javax.swing.JDialog {

	public static final int CANCEL = 0;
	public static final int OK = 1;

	/**
	 * Holds CANCEL or OK. It stays CANCEL when the window is closed through its frame rather than
	 * a button, because only the two button handlers change it.
	 */
	private int result;

	private InitialMusicSelection(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		result = CANCEL;
	}

	private void initComponents() {
		musicScrollPane = new javax.swing.JScrollPane();
		musicTable = new javax.swing.JTable();
		controlPanel = new javax.swing.JPanel();
		buttonPanel = new javax.swing.JPanel();
		cancelButton = new javax.swing.JButton();
		okButton = new javax.swing.JButton();
		searchPanel = new javax.swing.JPanel();
		searchTextField = new javax.swing.JTextField();
		searchButton = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Initial Selection");
		getContentPane().setLayout(new java.awt.BorderLayout(0, 5));

		musicScrollPane.setViewportView(musicTable);

		getContentPane().add(musicScrollPane, java.awt.BorderLayout.CENTER);

		controlPanel.setLayout(new java.awt.BorderLayout(0, 5));

		buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(cancelButton);

		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(okButton);

		controlPanel.add(buttonPanel, java.awt.BorderLayout.CENTER);

		searchPanel.setLayout(new java.awt.BorderLayout(5, 0));

		searchTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				searchTextFieldKeyReleased(evt);
			}
		});

		searchPanel.add(searchTextField, java.awt.BorderLayout.CENTER);

		searchButton.setText("Search...");
		searchButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				searchButtonActionPerformed(evt);
			}
		});

		searchPanel.add(searchButton, java.awt.BorderLayout.EAST);

		controlPanel.add(searchPanel, java.awt.BorderLayout.NORTH);

		getContentPane().add(controlPanel, java.awt.BorderLayout.SOUTH);

		pack();
	}

	private void searchButtonActionPerformed(java.awt.event.ActionEvent evt) {

		String text = searchTextField.getText();
		// An empty field removes the filter, so every row is shown again.
		if (text.length() == 0) {
			sorter.setRowFilter(null);
		}
		else {
			// If current expression doesn't parse, don't update.
			try {
				// The "(?i)" prefix makes the match case-insensitive, so "beat" matches "Beatles".
				// With no column indices given, every column is tested, including the checkbox
				// column as its "true" or "false" text.
				sorter.setRowFilter(RowFilter.regexFilter("(?i)" + text));
			} catch (PatternSyntaxException e) {
				// A half-typed pattern such as "(" does not compile; returning keeps the previous
				// filter in place.
				return;
			}
		}
	}

	private void searchTextFieldKeyReleased(java.awt.event.KeyEvent evt) {
		// The handler never reads its event, so null is passed; the filter is refreshed after each
		// key.
		searchButtonActionPerformed(null);
	}

	private void cancelButtonActionPerformed(ActionEvent evt) {
		result = CANCEL;
		setVisible(false);
	}

	private void okButtonActionPerformed(ActionEvent evt) {
		result = OK;
		setVisible(false);
	}

	public static InitialMusicSelection getInstance(JFrame parent, MusicCollection collection)
			throws java.io.IOException {
		InitialMusicSelection is = new InitialMusicSelection(parent, true);
		is.init(collection);
		is.setLocationRelativeTo(parent);
		return is;
	}

	public int display() {
		// The dialog is modal, so this call blocks until a button handler hides it; only then is
		// result read.
		setVisible(true);
		return result;
	}

	public ArrayList<Music> getSelectedMusics() {
		// Rows come back in the model's sorted order, not in the order the table currently shows.
		return tablemodel.getSelectedMusics();
	}

	private void init(MusicCollection collection) throws java.io.IOException {
		setPreferredSize(new Dimension(850, 800));
		setSize(new Dimension(850, 800));

		tablemodel = new TableModel();
		// setMusics sorts the list it is given in place.
		tablemodel.setMusics(collection.getMusics());
		musicTable.setModel(tablemodel);

		musicTable.setAutoCreateRowSorter(true);
		// Replaces the sorter created by the line above with one kept in a field, so the search
		// handler can set its filter; clicking a header still sorts through it.
		sorter = new TableRowSorter<TableModel>(tablemodel);
		musicTable.setRowSorter(sorter);

		TableColumn column = null;
		// Assumes the model's four columns. The checkbox column gets 50 and the text columns 250.
		for (int i = 0; i < 4; i++) {
			column = musicTable.getColumnModel().getColumn(i);
			if (i == 0) {
				column.setPreferredWidth(50);
			}
			else {
				column.setPreferredWidth(250);
			}
		}

		pack();
	}

	/**
	 * Keeps musics and selection as parallel lists, where index i of selection says whether music
	 * i is ticked.
	 */
	class TableModel extends AbstractTableModel {

		public void setMusics(ArrayList<Music> musics) {
			this.musics = musics;

			// sort the musics
			Collections.sort(this.musics);

			// select none music
			selection = new ArrayList<Boolean>();
			for (int i = 0; i < musics.size(); i++)
				selection.add(false);
		}

		public ArrayList<Music> getSelectedMusics() {

			ArrayList<Music> selmusics = new ArrayList<Music>();
			for (int i = 0; i < selection.size(); i++) {
				// selection and musics have the same size, because setMusics adds one false for
				// each music.
				if (selection.get(i))
					selmusics.add(musics.get(i));
			}

			return selmusics;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			// Before setMusics is called the list is null, so the table shows zero rows.
			if (musics != null)
				return musics.size();
			else
				return 0;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			if (musics != null) {
				if (col == 0)
					return selection.get(row);
				else if (col == 1)
					return musics.get(row).getArtist();
				else if (col == 2)
					return musics.get(row).getAlbum();
				else if (col == 3)
					return musics.get(row).getTitle();
				else
					return null;
			}
			else
				return null;
		}

		/**
		 * Column 0 reports Boolean, so JTable draws it as a checkbox; the others hold text.
		 */
		public Class getColumnClass(int c) {
			return (c == 0) ? Boolean.class : String.class;
		}

		public boolean isCellEditable(int row, int col) {
			if (col == 0)
				return true;
			else
				return false;
		}

		public void setValueAt(Object value, int row, int col) {
			if (col == 0) {
				// The checkbox editor supplies a Boolean, and JTable passes the model row, so the
				// right entry is set even when the view is filtered or sorted. Firing the update
				// lets the view and the sorter redraw the cell.
				selection.set(row, (Boolean) value);
				fireTableCellUpdated(row, col);
			}
		}

		/**
		 * The length of this array sets getColumnCount, and its order must match the column
		 * indices used in getValueAt.
		 */
		private String columnNames[] = { "Selected", "Artist", "Album", "Music Title" };
		private ArrayList<Music> musics;
		private ArrayList<Boolean> selection;
	}

	private javax.swing.JPanel buttonPanel;

	private javax.swing.JButton cancelButton;

	private javax.swing.JPanel controlPanel;

	private javax.swing.JScrollPane musicScrollPane;

	private javax.swing.JTable musicTable;

	private javax.swing.JButton okButton;

	private javax.swing.JButton searchButton;

	private javax.swing.JPanel searchPanel;
	private javax.swing.JTextField searchTextField;

	private TableRowSorter<TableModel> sorter;
	private TableModel tablemodel;

}
