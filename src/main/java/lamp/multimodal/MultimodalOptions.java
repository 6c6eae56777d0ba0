/*
 * A modal dialog that edits three settings held in static fields: whether images move, whether
 * musics move, and a float percentage of neighbours. Because the fields are static, they outlive
 * every dialog, and the static getters and setters share them with the rest of the program.
 * display copies the fields into the controls and shows the dialog. OK parses the text and copies
 * the controls back. Close or the close box hides the dialog without saving.
 */
package lamp.multimodal;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MultimodalOptions extends JDialog {

    public MultimodalOptions(Frame parent)
    {
        super(parent,true);
        initComponents();
    }

    /**
     * The check boxes start ticked and the text field at 0.2, but display overwrites all three
     * from the static fields first. With the defaults, the field therefore shows 0.25.
     */
    private void initComponents() {

        optPanel = new javax.swing.JPanel();
        interPanel = new javax.swing.JPanel();
        moveimagesCheckBox = new javax.swing.JCheckBox();
        movemusicsCheckBox = new javax.swing.JCheckBox();
        lampPanel = new javax.swing.JPanel();
        perNeighborsLabel = new javax.swing.JLabel();
        perNeighborsTextField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Tool Options");

        optPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Options"));
        optPanel.setLayout(new java.awt.GridBagLayout());

        interPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Interaction"));
        interPanel.setLayout(new java.awt.GridBagLayout());

        moveimagesCheckBox.setSelected(true);
        moveimagesCheckBox.setText("move images");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        interPanel.add(moveimagesCheckBox, gridBagConstraints);

        movemusicsCheckBox.setSelected(true);
        movemusicsCheckBox.setText("move musics");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        interPanel.add(movemusicsCheckBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        optPanel.add(interPanel, gridBagConstraints);

        lampPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("LAMP"));
        lampPanel.setLayout(new java.awt.GridBagLayout());

        perNeighborsLabel.setText("Percentage neighbors");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        lampPanel.add(perNeighborsLabel, gridBagConstraints);

        perNeighborsTextField.setColumns(3);
        perNeighborsTextField.setText("0.2");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        lampPanel.add(perNeighborsTextField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        optPanel.add(lampPanel, gridBagConstraints);

        getContentPane().add(optPanel, java.awt.BorderLayout.CENTER);

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(okButton);

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(closeButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }

    /**
     * The text is parsed first. If it is not a float, the user is told, the dialog stays open, and
     * nothing is saved.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Any text Float.parseFloat accepts is stored unchanged: "1e-1" saves 0.1 and "30"
            // saves 30.0. The check boxes are read only after parsing succeeds.
            percneighbors = Float.parseFloat(perNeighborsTextField.getText());
        } catch (NumberFormatException ex) {
            javax.swing.JOptionPane.showMessageDialog(this, "The percentage of neighbors must be a number.");
            return;
        }
        movemusics = movemusicsCheckBox.isSelected();
        moveimages = moveimagesCheckBox.isSelected();
        setVisible(false);
    }

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Nothing is written back, so the static fields keep their old values and the next display
        // shows those again, dropping the edits.
        setVisible(false);
    }

    public static MultimodalOptions getInstance(JFrame parent)
    {
       // Each call makes a new dialog. Because the settings are static, every instance starts from
       // the same values.
       return new MultimodalOptions(parent);       
    }
    
    public void display()
    {
       
        // Reloading here is what makes a discarded edit disappear and a setter's change show. The
        // dialog blocks in setVisible until OK or Close hides it.
        movemusicsCheckBox.setSelected(movemusics);
        moveimagesCheckBox.setSelected(moveimages);
        perNeighborsTextField.setText(Float.toString(percneighbors));
        
        pack();
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    /**
     * @return the movemusics
     */
    public static boolean isMoveMusics()
    {
        return movemusics;
    }

    /**
     * @param aMovemusics the movemusics to set
     */
    public static void setMoveMusics(boolean aMovemusics) {
        movemusics = aMovemusics;
    }

    /**
     * @return the moveimages
     */
    public static boolean isMoveImages() {
        return moveimages;
    }

    /**
     * @param aMoveimages the moveimages to set
     */
    public static void setMoveImages(boolean aMoveimages) {
        moveimages = aMoveimages;
    }

    /**
     * @return the percneighbors
     */
    public static float getPercentageNeighbors() {
        // Returns the last value saved by OK or a setter, or 0.25 if neither has run.
        return percneighbors;
    }

    /**
     * @param aPercneighbors the percneighbors to set
     */
    public static void setPercentageNeighbors(float aPercneighbors) {
        // An open dialog shows the new value only at its next display, because the text field is
        // loaded there.
        percneighbors = aPercneighbors;
    }

    /**
     * Defaults that hold until OK or a setter changes them. They are shared by every instance for
     * as long as the program runs.
     */
    private static boolean movemusics = true;
    private static boolean moveimages = true;
    private static float percneighbors = 0.25f;


    // Variables declaration
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton closeButton;
    private javax.swing.JPanel interPanel;
    private javax.swing.JLabel perNeighborsLabel;
    private javax.swing.JPanel lampPanel;
    private javax.swing.JCheckBox moveimagesCheckBox;
    private javax.swing.JCheckBox movemusicsCheckBox;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel optPanel;
    private javax.swing.JTextField perNeighborsTextField;
    // End of variables declaration
}
