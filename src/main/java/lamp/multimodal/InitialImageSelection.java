/*
 * Shows every image of an ImageCollection in a modal table, one check box per row, and reports
 * which images the user ticked. Callers first use getInstance, which fills the table and sizes the
 * dialog. Next comes display, which blocks until the dialog is hidden and returns OK or CANCEL.
 * Last comes getSelectedImages. The inner TableModel holds the image list and a parallel list of
 * Boolean flags. The table writes the flags through setValueAt, and getSelectedImages reads them
 * back.
 */
package lamp.multimodal;

import java.awt.Frame;
import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import lamp.repositioning.image.ImageCollection;
import lamp.repositioning.image.ImageInstance;

public class InitialImageSelection extends JDialog {

    public static final int CANCEL = 0;
    public static final int OK = 1;

    public InitialImageSelection(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {

        imageScrollPane = new javax.swing.JScrollPane();
        imageTable = new javax.swing.JTable();
        controlPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        imageScrollPane.setViewportView(imageTable);

        getContentPane().add(imageScrollPane, java.awt.BorderLayout.CENTER);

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

        getContentPane().add(controlPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        result = CANCEL;
        setVisible(false);
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        result = OK;
        setVisible(false);
    }

    public static InitialImageSelection getInstance(JFrame parent, ImageCollection collection) throws IOException
    {
        InitialImageSelection is = new InitialImageSelection(parent, true);
        is.init(collection);
        is.setLocationRelativeTo(parent);
        return is;
    }

    /**
     * On this modal dialog, setVisible(true) returns only once a button or the close box hides it.
     * So result is read after the user has acted.
     */
    public int display()
    {
        setVisible(true);
        return result;
    }

    private void init(ImageCollection collection) throws IOException {
        
        tablemodel = new TableModel();
        // setImages sorts the list it is given in place, so table rows follow the sorted order.
        tablemodel.setImages(collection.getImages());
        imageTable.setModel(tablemodel);          
        imageTable.setAutoCreateRowSorter(true);

        // This sorter replaces the one setAutoCreateRowSorter just installed. Clicking a header
        // reorders only the view: JTable converts view rows to model rows before calling
        // setValueAt, so the flags stay with their images.
        sorter = new TableRowSorter<TableModel>(tablemodel);
        imageTable.setRowSorter(sorter);
      
        // Row i takes the height of image i from collection.getImages(). For example, heights 120
        // and 80 give rows 120 and 80 pixels high. The same loop keeps the widest image's width
        // for the column below.
        int max_width = 0;
        Image image;
        for (int i = 0 ; i < collection.getImages().size();++i)
        {
            image = collection.getImages().get(i).getOriginalImage();
            imageTable.setRowHeight(i, image.getHeight(null));
            if (max_width < image.getWidth(null))
                max_width = image.getWidth(null);
        }

        TableColumn column = null;
        // Column 0, the check boxes, gets 50 pixels and column 1 gets the widest image. The dialog
        // is 60 pixels wider than that. Images 300 and 250 wide give columns of 50 and 300 and a
        // 360 by 800 dialog, which pack keeps because that is now its preferred size.
        for (int i = 0; i < 2; i++) {
            column = imageTable.getColumnModel().getColumn(i);
            if (i == 0)
                column.setPreferredWidth(50);
            else
                column.setPreferredWidth(max_width );            
         }
        this.setPreferredSize(new java.awt.Dimension(max_width + 60, 800));
        this.setSize(new java.awt.Dimension(max_width + 60, 800));
        this.pack();
    }

    /**
     * Returns the ticked images in the model's sorted order whether OK or Cancel was pressed. Only
     * display's result tells the two apart.
     */
    public ArrayList<ImageInstance> getSelectedImages()
    {
        return tablemodel.getSelectedImages();        
    }
   

    // Variables declaration
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JScrollPane imageScrollPane;
    private javax.swing.JTable imageTable;
    private javax.swing.JButton okButton;
    // End of variables declaration

    private TableRowSorter<TableModel> sorter;
    /**
     * Starts at 0, which equals CANCEL, so closing by the close box makes display return CANCEL.
     */
    private int result;

    private TableModel tablemodel;

    class TableModel extends AbstractTableModel {
        
        /**
         * One false flag per image keeps both lists the same length, so flag i always belongs to
         * image i.
         */
        public void setImages(ArrayList<ImageInstance> images)
        {
            this.images = images;
            java.util.Collections.sort(this.images);
            selection = new ArrayList<Boolean>();
            for (int i=0; i < images.size();++i)
                selection.add(false);
        }

        /**
         * Collects the image at each true index. With nothing ticked, it returns an empty list.
         */
        public ArrayList<ImageInstance> getSelectedImages()
        {
            ArrayList<ImageInstance> selimages = new ArrayList<ImageInstance>();
            for (int i=0; i <selection.size();++i)
                if (selection.get(i))
                    selimages.add(images.get(i));
            return selimages;
        }

        @Override
        public int getColumnCount()
        {
            return columnNames.length;
        }

        @Override
        public int getRowCount()
        {
            // Before setImages runs, images is null and the table has no rows.
            if (images != null) {
                return images.size();
            }
            return 0;
        }
        
        @Override
        public String getColumnName(int col)
        {
            return columnNames[col];
        }
     
        @Override
        public Object getValueAt(int row, int col)
        {
            if (images != null)
            {
                switch(col)
                {
                    case 0:
                         return selection.get(row);
                    case 1:
                        // A new ImageIcon is built on each call, that is, each time JTable renders
                        // the cell. Columns other than 0 and 1 yield null.
                        return new ImageIcon(images.get(row).getOriginalImage());
                }
            }
            return null;
        }

        @Override
        public Class getColumnClass(int c) {
            // Boolean makes JTable draw check boxes and ImageIcon makes it draw images.
            return (c == 0) ? Boolean.class : ImageIcon.class;
        }


        @Override
        public boolean isCellEditable(int row, int col)
        {
            // Only the check box column is editable, so the images cannot be changed from the
            // table.
            if (col == 0)
                return true;
            else
                return false;
        }

        @Override
        public void setValueAt(Object value, int row, int col)
        {
            if (col == 0)
            {
                // Firing the cell update makes the table repaint that check box. Writes to any
                // other column are ignored.
                selection.set(row, (Boolean)value);
                fireTableCellUpdated(row, col);
            }
        }
        
        private String columnNames[] = new String[]{"Selected","Image"};
        private ArrayList<ImageInstance> images;
        private ArrayList<Boolean> selection;
    }

    /**
     * Opens the dialog on a collection read from a fixed path. An IOException from getInstance is
     * logged and no dialog appears.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                ImageCollection imcol = new ImageCollection("D:/My Dropbox/dados/imagens/Caltech/caltech.zip");                
                try {
                    InitialImageSelection dialog = InitialImageSelection.getInstance(new JFrame(), imcol);
                    dialog.display();
                } catch (IOException ex) {
                    Logger.getLogger(InitialImageSelection.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }
}
