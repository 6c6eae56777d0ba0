/*
 * Builds a Swing frame that shows a music collection and an image collection as 2D similarity
 * maps, in a Sample tab and a Complete tab. Opening musics or images picks control-point rows from
 * a feature matrix around seed items, projects them with IDMAP on a background thread, and
 * installs the result as the sample model. Switching to the Complete tab projects the full feature
 * matrix of each modality with LAMP, using the sample projection as it is laid out on screen, and
 * waits until that work ends. The shared fields hold each modality's full matrix, its
 * control-point rows and their projection, so the sample step must run before the complete step
 * for that modality. Element lists kept by the views fill the playlist combo box, and its
 * selection fills the music and image lists.
 */
package lamp.multimodal;

import com.birosoft.liquid.LiquidLookAndFeel;

import datamining.normalization.NormalizationComp;
import datamining.normalization.NormalizationFactory;

import distance.dissimilarity.DissimilarityFactory;
import distance.dissimilarity.Euclidean;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import lamp.music.InitialMusicSelection;
import lamp.music.Music;
import lamp.music.MusicCollection;
import lamp.music.MusicCollectionManager;
import lamp.music.MusicProjectionInstance;
import lamp.music.MusicProjectionModel;
import lamp.music.MyCellRenderer;
import lamp.repositioning.image.ImageCollection;
import lamp.repositioning.image.ImageInstance;
import lamp.repositioning.image.ImageProjectionInstance;
import lamp.technique.LAMPNeighborhoodR2Projection;
import lamp.util.MemoryDump;

import matrix.AbstractMatrix;
import matrix.AbstractVector;
import matrix.MatrixFactory;
import matrix.util.MatrixUtils;

import projection.model.ProjectionModel;
import projection.model.Scalar;
import projection.technique.idmap.IDMAPProjection;
import projection.technique.idmap.IDMAPProjectionComp;
import projection.util.ProjectionUtil;

import visualizationbasics.color.ColorScaleFactory;
import visualizationbasics.model.AbstractModel;
import visualizationbasics.view.MessageDialog;

/**
 * Main window and observer of element-list changes; each handler below acts on whichever view the
 * selected tab holds.
 */
public class MultimodalBrowser extends JFrame implements Observer {

    /**
     * Image collection that supplies the pictures for instances, looked up by matrix row label; it
     * stays null if loading fails at construction.
     */
    protected ImageCollection imcol;
    /**
     * 2D IDMAP projection of cpmatriximage; row i here belongs to row i of cpmatriximage, and the
     * complete image step needs it to be non-null.
     */
    protected AbstractMatrix cpprojimage;
    /**
     * Control-point rows copied out of matriximage, keeping their labels, in the order
     * ControlPoints returned their indices.
     */
    protected AbstractMatrix cpmatriximage;
    /**
     * Full image feature matrix, loaded at construction and projected as a whole in the complete
     * view.
     */
    protected AbstractMatrix matriximage;
    /**
     * 2D IDMAP projection of cpmatrixmusic; the tab handler starts the complete music step only
     * when this is non-null.
     */
    protected AbstractMatrix cpprojmusic;
    /**
     * Control-point rows copied out of matrixmusic, keeping their labels.
     */
    protected AbstractMatrix cpmatrixmusic;
    /**
     * Column-normalized music feature matrix, reloaded each time the music dialog returns OK.
     */
    protected AbstractMatrix matrixmusic;

    private ViewPanelMultimodal sampleview;
    private ViewPanelMultimodal completeview;
    /**
     * The next three models are created in the constructor after initComponents, so anything the
     * components fire while they are being built must tolerate null.
     */
    private DefaultListModel playlistListModel;
    private DefaultListModel imagesListModel;
    private DefaultComboBoxModel playlistComboModel;
    private JPanel alphaPanel;
    private JSlider alphaSlider;
    private JScrollPane completeViewScrollPane;
    private JButton fitScreenButton;
    private JPanel footPanel;
    private JList imagesList;
    private JScrollPane imagesScrollPane;
    private JButton initImageButton;
    private JButton initMusicButton;
    private JPanel listsPanel;
    private JSplitPane mainSplitPanel;
    private JPanel musicListPanel;
    private JToggleButton notesToggleButton;
    private JButton optionsButton;
    private JComboBox playlistComboBox;
    private JList playlistList;
    private JPanel playlistPanel;
    private JScrollPane playlistScrollPane;
    private JButton presentationButton;
    private JScrollPane sampleViewScrollPane;
    private JLabel sepLabel1;
    private JLabel sepLabel2;
    /**
     * Static so that setStatus can reach it without a frame reference, and it is only assigned
     * once a frame builds its components.
     */
    private static JLabel statusLabel;
    private JPanel statusPanel;
    private JToolBar toolBar;
    private JTabbedPane viewTabbedPane;
    private JButton zoomInButton;
    private JButton zoomOutButton;

    /**
     * Order matters here: the look and feel is set before components exist, and the views are
     * attached only after initComponents has made their scroll panes.
     */
    public MultimodalBrowser() {
        // Installed before any component is created, so the widgets built next use it from the
        // start.
        setLookFeel();

        ImageIcon icon = new ImageIcon(MultimodalBrowser.class.getResource("/lamp/images/Stop1NormalBlue.png"));
        super.setIconImage(icon.getImage());

        // The tab change listener is registered inside this call and already fires here, while
        // sampleview, completeview and the list models are still null.
        initComponents();

        this.setExtendedState(JFrame.MAXIMIZED_BOTH);

        // Both views get this frame as owner; the zoom, fit and alpha handlers find them again
        // through the selected tab's viewport.
        sampleview = new ViewPanelMultimodal(this);
        sampleViewScrollPane.setViewportView(sampleview);

        completeview = new ViewPanelMultimodal(this);
        completeViewScrollPane.setViewportView(completeview);

        // Replaces the models that JList and JComboBox create by default, so the handlers can
        // clear and refill these models directly.
        playlistListModel = new DefaultListModel();
        playlistList.setModel(playlistListModel);
        playlistList.setCellRenderer(new MyCellRenderer());

        imagesListModel = new DefaultListModel();
        imagesList.setModel(imagesListModel);

        playlistComboModel = new DefaultComboBoxModel();
        playlistComboBox.setModel(playlistComboModel);
        // Colors each combo entry with the color of its element list.
        playlistComboBox.setRenderer(new MusicListComboRenderer());

        // Each resize puts the divider a fixed 300 pixels from the screen's right edge, so the
        // list panel keeps roughly that width on a maximized frame; on a 1920-pixel-wide screen
        // the divider goes to 1620.
        mainSplitPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent c) {
                mainSplitPanel.setDividerLocation(Toolkit.getDefaultToolkit().getScreenSize().width - 300);
            }
        });

        // Image data is loaded eagerly; when this throws, the error is only logged, and imcol and
        // matriximage keep whatever value they had.
        try {
            loadImageCollection();
        }
        catch (IOException ex) {
            Logger.getLogger(MultimodalBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }

        MemoryDump.dump();
    }

    /**
     * Creates and lays out every widget and wires each event to a private handler; its layout is
     * the center split (views on the left, playlist and image lists on the right), the foot bar
     * with the alpha slider and status label, and the toolbar.
     */
    private void initComponents() {

        mainSplitPanel = new JSplitPane();
        viewTabbedPane = new JTabbedPane();
        sampleViewScrollPane = new JScrollPane();
        completeViewScrollPane = new JScrollPane();
        musicListPanel = new JPanel();
        listsPanel = new JPanel();
        playlistScrollPane = new JScrollPane();
        playlistList = new JList();
        imagesScrollPane = new JScrollPane();
        imagesList = new JList();
        playlistPanel = new JPanel();
        playlistComboBox = new JComboBox();
        presentationButton = new JButton();
        footPanel = new JPanel();
        alphaPanel = new JPanel();
        alphaSlider = new JSlider();
        statusPanel = new JPanel();
        statusLabel = new JLabel();
        toolBar = new JToolBar();
        initMusicButton = new JButton();
        initImageButton = new JButton();
        sepLabel1 = new JLabel();
        zoomInButton = new JButton();
        zoomOutButton = new JButton();
        sepLabel2 = new JLabel();
        notesToggleButton = new JToggleButton();
        optionsButton = new JButton();
        fitScreenButton = new JButton();

        // Closing the window exits the JVM.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Similarity Music Browser");
        getContentPane().setLayout(new BorderLayout(5, 5));

        // This initial divider position is overridden by the resize listener that the constructor
        // adds.
        mainSplitPanel.setDividerLocation(500);
        mainSplitPanel.setOneTouchExpandable(true);

        // Also called for the first addTab below, because adding the first tab selects it; the
        // handler's null checks cover that early call.
        viewTabbedPane.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                viewTabbedPaneStateChanged(evt);
            }
        });
        // Tab order is fixed: Sample first, Complete second. Both tabs hold a JScrollPane, and the
        // handlers cast the selected component to JScrollPane for that reason.
        viewTabbedPane.addTab("Sample", new ImageIcon(getClass().getResource("/lamp/images/tabsample.png")), sampleViewScrollPane);
        viewTabbedPane.addTab("Complete", new ImageIcon(getClass().getResource("/lamp/images/tabcomplete.png")), completeViewScrollPane);

        mainSplitPanel.setLeftComponent(viewTabbedPane);

        musicListPanel.setLayout(new BorderLayout(5, 5));

        // Two equal rows: the playlist of musics above, the images of the selected list below.
        listsPanel.setLayout(new GridLayout(2, 1, 3, 3));

        playlistScrollPane.setBorder(BorderFactory.createEtchedBorder());
        playlistScrollPane.setViewportView(playlistList);

        listsPanel.add(playlistScrollPane);

        imagesScrollPane.setViewportView(imagesList);

        listsPanel.add(imagesScrollPane);

        musicListPanel.add(listsPanel, BorderLayout.CENTER);

        playlistPanel.setLayout(new BorderLayout());

        // Only item events reach the playlist handler, and it filters them further.
        playlistComboBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                playlistComboBoxItemStateChanged(evt);
            }
        });
        playlistPanel.add(playlistComboBox, BorderLayout.CENTER);

        presentationButton.setIcon(new ImageIcon(getClass().getResource("/lamp/images/presentation3.png")));
        presentationButton.setToolTipText("Slide Presentation");
        presentationButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                presentationButtonActionPerformed(evt);
            }
        });
        playlistPanel.add(presentationButton, BorderLayout.EAST);

        musicListPanel.add(playlistPanel, BorderLayout.NORTH);

        mainSplitPanel.setRightComponent(musicListPanel);

        getContentPane().add(mainSplitPanel, BorderLayout.CENTER);

        footPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        footPanel.setLayout(new BorderLayout());

        alphaPanel.setBorder(BorderFactory.createEtchedBorder());

        // With the default JSlider range of 0 to 100, starting at 100 gives an initial image alpha
        // of 1.
        alphaSlider.setValue(100);
        alphaSlider.setFocusable(false);
        // Only the image model's alpha follows this slider; music models are left alone.
        alphaSlider.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                alphaSliderStateChanged(evt);
            }
        });
        alphaPanel.add(alphaSlider);

        footPanel.add(alphaPanel, BorderLayout.EAST);

        statusPanel.setBorder(BorderFactory.createEtchedBorder());
        statusPanel.setLayout(new BorderLayout());

        statusLabel.setText("status...");
        statusPanel.add(statusLabel, BorderLayout.CENTER);

        footPanel.add(statusPanel, BorderLayout.CENTER);

        getContentPane().add(footPanel, BorderLayout.SOUTH);

        initMusicButton.setIcon(new ImageIcon(getClass().getResource("/lamp/images/openmusics.png"))); // NOI18N
        initMusicButton.setToolTipText("Open Musics");
        initMusicButton.setFocusable(false);
        initMusicButton.setHorizontalTextPosition(SwingConstants.CENTER);
        initMusicButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        initMusicButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                initMusicButtonActionPerformed(evt);
            }
        });
        toolBar.add(initMusicButton);

        initImageButton.setIcon(new ImageIcon(getClass().getResource("/lamp/images/openimages.png"))); // NOI18N
        initImageButton.setToolTipText("Open Images");
        initImageButton.setFocusable(false);
        initImageButton.setHorizontalTextPosition(SwingConstants.CENTER);
        initImageButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        initImageButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                initImageButtonActionPerformed(evt);
            }
        });
        toolBar.add(initImageButton);

        sepLabel1.setText("     ");
        toolBar.add(sepLabel1);

        zoomInButton.setIcon(new ImageIcon(getClass().getResource("/lamp/images/zoomin.png")));
        zoomInButton.setToolTipText("Zoom in");
        zoomInButton.setMaximumSize(new Dimension(32, 32));
        zoomInButton.setMinimumSize(new Dimension(32, 32));
        zoomInButton.setPreferredSize(new Dimension(32, 32));
        zoomInButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                zoomInButtonActionPerformed(evt);
            }
        });
        toolBar.add(zoomInButton);

        zoomOutButton.setIcon(new ImageIcon(getClass().getResource("/lamp/images/zoomout.png")));
        zoomOutButton.setToolTipText("Zoom out");
        zoomOutButton.setMaximumSize(new Dimension(32, 32));
        zoomOutButton.setMinimumSize(new Dimension(32, 32));
        zoomOutButton.setPreferredSize(new Dimension(32, 32));
        zoomOutButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                zoomOutButtonActionPerformed(evt);
            }
        });
        toolBar.add(zoomOutButton);

        sepLabel2.setText("     ");
        toolBar.add(sepLabel2);

        notesToggleButton.setIcon(new ImageIcon(getClass().getResource("/lamp/images/notasmall2.png")));
        notesToggleButton.setToolTipText("Change Music Labels");
        notesToggleButton.setFocusable(false);
        notesToggleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        notesToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        notesToggleButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                notesToggleButtonActionPerformed(evt);
            }
        });
        toolBar.add(notesToggleButton);

        optionsButton.setIcon(new ImageIcon(getClass().getResource("/lamp/images/tools.png")));
        optionsButton.setToolTipText("Tool Options");
        optionsButton.setFocusable(false);
        optionsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        optionsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        optionsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                optionsButtonActionPerformed(evt);
            }
        });
        toolBar.add(optionsButton);

        fitScreenButton.setIcon(new ImageIcon(getClass().getResource("/lamp/images/adjustscreen.png")));
        fitScreenButton.setToolTipText("Fit Screen");
        fitScreenButton.setActionCommand("jButton1");
        fitScreenButton.setFocusable(false);
        fitScreenButton.setHorizontalTextPosition(SwingConstants.CENTER);
        fitScreenButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        fitScreenButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                fitScreenButtonActionPerformed(evt);
            }
        });
        toolBar.add(fitScreenButton);

        getContentPane().add(toolBar, BorderLayout.NORTH);

        // Sizes the frame to its components; the constructor then maximizes it.
        pack();
    }

    /**
     * Zooms whichever view the selected tab shows; an empty viewport gives null and nothing
     * happens.
     */
    private void zoomInButtonActionPerformed(ActionEvent evt) {
        ViewPanelMultimodal view = (ViewPanelMultimodal) ((JScrollPane) viewTabbedPane.getSelectedComponent()).getViewport().getView();
        if (view != null) {
            view.zoomIn();
        }
    }

    private void zoomOutButtonActionPerformed(ActionEvent evt) {
        ViewPanelMultimodal view = (ViewPanelMultimodal) ((JScrollPane) viewTabbedPane.getSelectedComponent()).getViewport().getView();
        if (view != null) {
            view.zoomOut();
        }
    }

    /**
     * Rebuilds what the lists and combo show whenever the tab changes, and computes the complete
     * projections when the Complete tab is selected. The listener can fire while initComponents is
     * still running, before the models and views exist, which is why each field is checked for
     * null.
     */
    private void viewTabbedPaneStateChanged(ChangeEvent evt) {
        // Empties the combo and both lists first; the element-list model's observers fill the
        // combo again.
        if (playlistComboModel != null) {
            playlistComboModel.removeAllElements();
        }

        if (playlistListModel != null) {
            playlistListModel.removeAllElements();
        }

        if (imagesListModel != null) {
            imagesListModel.removeAllElements();
        }

        // During the early call from initComponents no view is set, so this is null, and it then
        // compares equal to the null view fields.
        ViewPanelMultimodal view = (ViewPanelMultimodal) ((JScrollPane) viewTabbedPane.getSelectedComponent()).getViewport().getView();

        // The second check keeps the null-equals-null case of the early call from reaching
        // sampleview.
        if (view == sampleview && sampleview != null) {
            sampleview.getElementsListModel().clear();
            sampleview.getElementsListModel().notifyObservers();
        }

        // The complete music map is built only once a music sample exists; the old element lists
        // are dropped first, because they refer to the previous complete model.
        if (cpprojmusic != null && view == completeview) {
            if (view.getMusicProjectionModel() != null) {
                view.getElementsListModel().clear();
            }

            // Blocks this handler until the complete music model is installed.
            finishMusic();
        }

        // Same order for images: a complete image map only after an image sample projection
        // exists.
        if (cpprojimage != null && view == completeview) {
            if (view.getImageProjectionModel() != null) {
                view.getElementsListModel().clear();
            }

            finishImage();
        }

        // completeview is null only during the early call made from initComponents.
        if (view == completeview && completeview != null) {
            ElementsListModel elistmodel = completeview.getElementsListModel();
            // Builds the complete view's element lists from the sample view's lists and the new
            // complete models, so lists made on the sample carry over to the Complete tab.
            elistmodel.generateElementsLists(sampleview.getElementsListModel(), completeview.getMusicProjectionModel(),
                    completeview.getImageProjectionModel());

            completeview.getElementsListModel().notifyObservers();
        }
    }

    /**
     * Fills the playlist and the image list from the element list now selected in the combo box.
     */
    private void playlistComboBoxItemStateChanged(ItemEvent evt) {
        // A selection change fires DESELECTED for the old item and SELECTED for the new one, and
        // the combo already reports the new item during both; acting only on DESELECTED handles
        // each change once. With a single item there is no earlier selection and so no DESELECTED
        // event, which is why the count of 1 is accepted as well.
        if (evt.getStateChange() == ItemEvent.DESELECTED || playlistComboBox.getItemCount() == 1) {
            // Null when nothing is selected, for instance right after the combo model was emptied.
            ElementsList list = (ElementsList) playlistComboBox.getSelectedItem();
            if (list != null) {
                // Colors the combo text to match the list, as the renderer does for the entries in
                // its drop-down.
                playlistComboBox.setForeground(list.getColor());

                // updating the playlist
                playlistListModel.removeAllElements();
                // The playlist model holds Music objects rather than projection instances, so the
                // cell renderer receives the music itself.
                ArrayList<MusicProjectionInstance> insmusic = list.getMusicInstances();
                for (int i = 0; i < insmusic.size(); i++) {
                    playlistListModel.addElement(insmusic.get(i).getMusic());
                }

                // updating the images
                imagesListModel.removeAllElements();
                // Each image becomes an ImageIcon of its original image, so the JList default
                // renderer draws it as a picture.
                ArrayList<ImageProjectionInstance> insimages = list.getImageInstances();
                for (int i = 0; i < insimages.size(); i++) {
                    imagesListModel.addElement(new ImageIcon(insimages.get(i).getOriginalImage()));
                }
            }
        }
    }

    /**
     * Loads the music collection, asks the user for seed songs, and starts the sample music
     * projection.
     */
    private void initMusicButtonActionPerformed(ActionEvent evt) {
        try {
            MusicCollection collection = null;
            try {
                // When the collection is missing, it is imported from a fixed local folder, loaded
                // again, and its feature matrix is created before the dialog opens.
                collection = MusicCollectionManager.loadCollection();
            } catch (FileNotFoundException ex) {
                String dir = "/home/user/Music";
                MusicCollectionManager.importCollection(dir);
                collection = MusicCollectionManager.loadCollection();
                MusicCollectionManager.createFeaturesMatrix(collection);
            }

            // The dialog is obtained from a shared getInstance for this frame and the loaded
            // collection.
            InitialMusicSelection inisel = InitialMusicSelection.getInstance(this, collection);
            int result = inisel.display();

            // Only OK from the selection dialog continues, and an empty selection builds no view.
            // The matrix is still loaded when no songs were picked.
            if (result == InitialMusicSelection.OK) {
                ArrayList<Music> initialseeds = inisel.getSelectedMusics();
                // Normalized features are needed before initMusic, which reads matrixmusic on its
                // worker thread.
                matrixmusic = loadMusicMatrix();

                if (initialseeds.size() > 0) {
                    initMusic(collection, initialseeds);
                }
            }
        }
        catch (IOException ex) {
            Logger.getLogger(MultimodalBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Switches music labels between note drawing and the other label style on the view now shown.
     */
    private void notesToggleButtonActionPerformed(ActionEvent evt) {
        ViewPanelMultimodal view = (ViewPanelMultimodal) ((JScrollPane) viewTabbedPane.getSelectedComponent()).getViewport().getView();

        // Without musics there is no model whose labels change.
        if (view != null && view.getMusicProjectionModel() != null) {
            MusicProjectionModel model = view.getMusicProjectionModel();
            // Selected means notes off: a pressed button turns note drawing off.
            if (notesToggleButton.isSelected()) {
                model.setDrawAsNote(false);
            }
            else {
                model.setDrawAsNote(true);
            }
            // Observers of the model, such as the view, redraw with the new label style.
            model.notifyObservers();
        }
    }

    /**
     * Passes no seeds, so the image sample is built from whatever ControlPoints chooses for a null
     * seed list.
     */
    private void initImageButtonActionPerformed(ActionEvent evt) {
        initImage(imcol, null);
    }

    /**
     * Sets the image alpha to the square of the slider fraction: a value of 50 gives 0.5² = 0.25,
     * and 100 gives 1. Squaring gives finer control near transparent.
     */
    private void alphaSliderStateChanged(ChangeEvent evt) {
        ViewPanelMultimodal view = (ViewPanelMultimodal) ((JScrollPane) viewTabbedPane.getSelectedComponent()).getViewport().getView();
        ProjectionModel model = view.getImageProjectionModel();
        if (model != null) {
            JSlider slider = (JSlider) evt.getSource();
            model.setAlpha((float) Math.pow(slider.getValue() / 100.0f, 2));

            if (view != null) {
                // The cached image is cleared so the next paint redraws with the new alpha rather
                // than reusing the old rendering.
                view.cleanImage();
                view.repaint();
            }
        }
    }

    /**
     * Opens the shared options dialog; its neighbor percentage is read when the complete
     * projections are built.
     */
    private void optionsButtonActionPerformed(ActionEvent evt) {
        MultimodalOptions.getInstance(this).display();
    }

    /**
     * Fits the current view to the screen, then clears its cached image and repaints it.
     */
    private void fitScreenButtonActionPerformed(ActionEvent evt) {
        ViewPanelMultimodal view = (ViewPanelMultimodal) ((JScrollPane) viewTabbedPane.getSelectedComponent()).getViewport().getView();
        view.fitScreen();
        view.cleanImage();
        view.repaint();
    }

    /**
     * Starts a slide presentation of the element list selected in the combo; with nothing selected
     * the button does nothing.
     */
    private void presentationButtonActionPerformed(ActionEvent evt) {
        ElementsList list = (ElementsList) playlistComboBox.getSelectedItem();
        if (list != null) {
            ElementsPresenter.getInstance(this).display(list);
        }
    }

    /**
     * Builds the image sample view on a background thread and returns at once; the progress dialog
     * is closed in the finally block, whatever the outcome.
     */
    public void initImage(ImageCollection collection, ArrayList<ImageInstance> initialseeds) {
        final MessageDialog dialog = MessageDialog.show(this, "Creating the sample view...");

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // Each seed asks for 3 samples, so with 4 seeds up to about 12 control points
                    // are expected, depending on what ControlPoints returns.
                    int nr_samples_per_initial_seed = 3;

                    // Returns row indices into matriximage, chosen by Euclidean distance around
                    // the seeds.
                    ArrayList<Integer> controlpoints = ControlPoints.createImageControlpoints(matriximage, new Euclidean(), initialseeds, nr_samples_per_initial_seed);

                    // The copy uses the same concrete matrix class as the source, and the label of
                    // each copied row is kept so the image can be found again later.
                    cpmatriximage = MatrixFactory.getInstance(matriximage.getClass());
                    for (int i = 0; i < controlpoints.size(); i++) {
                        cpmatriximage.addRow(matriximage.getRow(controlpoints.get(i)), matriximage.getLabel(controlpoints.get(i)));
                    }

                    // IDMAP settings: Euclidean dissimilarity, fraction delta 8, FastMap start,
                    // 100 iterations. The music sample uses the same settings, so both maps are
                    // made the same way.
                    IDMAPProjectionComp idmap = new IDMAPProjectionComp();
                    idmap.setDissimilarityType(DissimilarityFactory.DissimilarityType.EUCLIDEAN);
                    idmap.setFractionDelta(8.0f);
                    idmap.setInitialization(IDMAPProjection.InitializationType.FASTMAP);
                    idmap.setNumberIterations(100);
                    idmap.input(cpmatriximage);
                    idmap.execute();

                    // Kept in a field because finishImage later reads its min/max range to rescale
                    // coordinates.
                    cpprojimage = idmap.output();

                    ProjectionModel model = new ProjectionModel();

                    model.changeColorScaleType(ColorScaleFactory.ColorScaleType.CATEGORY_SCALE);

                    Scalar cdata = model.addScalar("cdata");

                    int nrows = cpprojimage.getRowCount();
                    for (int i = 0; i < nrows; i++) {
                        AbstractVector row = cpprojimage.getRow(i);

                        // The first two columns of each projected row become the instance's x and
                        // y.
                        ImageProjectionInstance ipi = new ImageProjectionInstance(row.getId(), row.getValue(0), row.getValue(1));
                        model.addInstance(ipi);
                        // Projection row i is paired with control-point row i through its label,
                        // so the projection must keep the input row order.
                        ipi.setImage(imcol.getImage(cpmatriximage.getLabel(i)));
                        // A 50x50 thumbnail is made on the spot for the sample, while the complete
                        // view takes the collection's own reduced image.
                        ipi.setReducedImage(imcol.getImage(cpmatriximage.getLabel(i)).getScaledInstance(50, 50, Image.SCALE_DEFAULT));
                        ipi.setScalarValue(cdata, row.getKlass());
                    }

                    // Starts the model at the slider's current alpha, using the same squaring as
                    // alphaSliderStateChanged.
                    model.setAlpha((float) Math.pow(alphaSlider.getValue() / 100.0f, 2));

                    // Called from this worker thread, not from the Swing event thread.
                    setSampleModelImage(model);
                }
                catch (IOException ex) {
                    Logger.getLogger(MultimodalBrowser.class.getName()).log(Level.SEVERE, null, ex);
                }
                finally {
                    dialog.close();
                }
            }
        };

        t.start();
    }

    /**
     * Builds the music sample view in the background; it follows initImage step by step, except
     * that it returns early when there are no control points and links each instance to its music.
     */
    public void initMusic(MusicCollection collection, ArrayList<Music> initialseeds) {
        final MessageDialog dialog = MessageDialog.show(this, "Creating the sample view...");

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    int nr_samples_per_initial_seed = 3;

                    // Up to 3 control points per seed, picked from the normalized feature rows.
                    ArrayList<Integer> controlpoints = ControlPoints.createMusicControlpoints(matrixmusic, new Euclidean(), initialseeds, nr_samples_per_initial_seed);
                    // No seed has a feature row: as for an empty selection, no view is made.
                    if (controlpoints.isEmpty()) {
                        return;
                    }

                    // Keeps row labels along with the copied rows, as the image sample does.
                    cpmatrixmusic = MatrixFactory.getInstance(matrixmusic.getClass());
                    for (int i = 0; i < controlpoints.size(); i++) {
                        cpmatrixmusic.addRow(matrixmusic.getRow(controlpoints.get(i)), matrixmusic.getLabel(controlpoints.get(i)));
                    }

                    IDMAPProjectionComp idmap = new IDMAPProjectionComp();
                    idmap.setDissimilarityType(DissimilarityFactory.DissimilarityType.EUCLIDEAN);
                    idmap.setFractionDelta(8.0f);
                    idmap.setInitialization(IDMAPProjection.InitializationType.FASTMAP);
                    idmap.setNumberIterations(100);
                    idmap.input(cpmatrixmusic);
                    idmap.execute();

                    cpprojmusic = idmap.output();

                    MusicProjectionModel model = new MusicProjectionModel();

                    model.changeColorScaleType(ColorScaleFactory.ColorScaleType.CATEGORY_SCALE);

                    Scalar cdata = model.addScalar("cdata");

                    int nrows = cpprojmusic.getRowCount();
                    for (int i = 0; i < nrows; i++) {
                        AbstractVector row = cpprojmusic.getRow(i);

                        // The first two projected columns are the point's x and y.
                        MusicProjectionInstance mpi = new MusicProjectionInstance(row.getId(), row.getValue(0), row.getValue(1));
                        model.addInstance(mpi);
                        mpi.setScalarValue(cdata, row.getKlass());
                        // The music is found by the id of the projected row, so ids must match the
                        // collection.
                        mpi.setMusic(collection.getMusicById(row.getId()));
                    }

                    // The finally block still closes the dialog after this call or after the early
                    // return above.
                    setSampleModelMusic(model);
                }
                catch (IOException ex) {
                    Logger.getLogger(MultimodalBrowser.class.getName()).log(Level.SEVERE, null, ex);
                }
                finally {
                    dialog.close();
                }
            }
        };

        t.start();
    }

    /**
     * Builds the complete image map with LAMP, using the sample projection as it is now laid out
     * on screen. Unlike the sample step, the caller waits for the worker thread to finish.
     */
    public void finishImage() {
        final MessageDialog dialog = MessageDialog.show(this, "Creating the complete view...");

        Thread t = new Thread() {
            @Override
            public void run() {
                // With no image sample model there is nothing to extend, and only the dialog is
                // closed.
                AbstractModel model = sampleview.getImageProjectionModel();
                if (model != null) {
                    try {
                        // The screen layout is taken because the user may have moved the sample
                        // points since IDMAP placed them.
                        AbstractMatrix cpproj_screen = sampleview.getImageProjection();

                        // normalizing the projection based on the one that was displayed on the screen
                        ArrayList<ArrayList<Float>> minmax_screen = MatrixUtils.getMinMax(cpproj_screen);
                        ArrayList<ArrayList<Float>> minmax_original = MatrixUtils.getMinMax(cpprojimage);

                        // Maps each screen coordinate linearly into the range of the original
                        // IDMAP output, column by column, with list 0 holding minimums and list 1
                        // maximums. Example: screen x range 0..800 and original x range -1..1; x =
                        // 200 becomes 200/800 · 2 − 1 = −0.5.
                        for (int i = 0; i < cpprojimage.getRowCount(); i++) {
                            float[] values = cpproj_screen.getRow(i).getValues();
                            values[0] = (values[0] - minmax_screen.get(0).get(0)) / (minmax_screen.get(1).get(0) - minmax_screen.get(0).get(0)) * (minmax_original.get(1).get(0) - minmax_original.get(0).get(0)) + minmax_original.get(0).get(0);
                            values[1] = (values[1] - minmax_screen.get(0).get(1)) / (minmax_screen.get(1).get(1) - minmax_screen.get(0).get(1)) * (minmax_original.get(1).get(1) - minmax_original.get(0).get(1)) + minmax_original.get(0).get(1);
                        }

                        // LAMP places every row of the full matrix from the control-point features
                        // and their rescaled 2D positions.
                        LAMPNeighborhoodR2Projection lamp = new LAMPNeighborhoodR2Projection();
                        // The share of sample neighbors used for each point comes from the options
                        // dialog.
                        lamp.setPercentageLocalNeighrbors(MultimodalOptions.getPercentageNeighbors());
                        lamp.setSampleMatrix(cpmatriximage);
                        lamp.setSampleProjection(cpproj_screen);

                        AbstractMatrix projection = lamp.project(matriximage, new Euclidean());

                        // The reverse mapping turns LAMP output in the original range back into
                        // screen range; x = −0.5 with the same ranges becomes (−0.5 + 1)/2 · 800 =
                        // 200.
                        for (int i = 0; i < projection.getRowCount(); i++) {
                            float[] values = projection.getRow(i).getValues();
                            values[0] = (values[0] - minmax_original.get(0).get(0)) / (minmax_original.get(1).get(0) - minmax_original.get(0).get(0)) * (minmax_screen.get(1).get(0) - minmax_screen.get(0).get(0)) + minmax_screen.get(0).get(0);
                            values[1] = (values[1] - minmax_original.get(0).get(1)) / (minmax_original.get(1).get(1) - minmax_original.get(0).get(1)) * (minmax_screen.get(1).get(1) - minmax_screen.get(0).get(1)) + minmax_screen.get(0).get(1);
                        }

                        ProjectionModel finalmodel = new ProjectionModel();

                        finalmodel.changeColorScaleType(ColorScaleFactory.ColorScaleType.CATEGORY_SCALE);

                        Scalar cdata = finalmodel.addScalar("cdata");
                        // Extra scalar set to 0 for every instance, next to cdata, which holds the
                        // row class.
                        Scalar dots = finalmodel.addScalar("...");

                        int nrows = projection.getRowCount();
                        for (int i = 0; i < nrows; i++) {
                            AbstractVector row = projection.getRow(i);

                            ImageProjectionInstance ipi = new ImageProjectionInstance(row.getId(), row.getValue(0), row.getValue(1));
                            finalmodel.addInstance(ipi);
                            // Images are attached only when the collection loaded, and projection
                            // row i is matched with matriximage row i by label.
                            if (imcol != null) {
                                ipi.setImage(imcol.getImage(matriximage.getLabel(i)));
                                ipi.setReducedImage(imcol.getReducedImage(matriximage.getLabel(i)));
                            }
                            ipi.setScalarValue(cdata, row.getKlass());
                            ipi.setScalarValue(dots, 0);
                        }

                        // The complete model starts at the current slider alpha, like the sample
                        // model.
                        finalmodel.setAlpha((float) Math.pow(alphaSlider.getValue() / 100.0f, 2));

                        setCompleteModelImage(finalmodel);
                    }
                    catch (IOException ex) {
                        Logger.getLogger(MultimodalBrowser.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    finally {
                        dialog.close();
                    }
                }
                else {
                    dialog.close();
                }
            }
        };

        // The join below makes this call synchronous, so the tab handler goes on only after the
        // complete model is set.
        t.start();

        try {
            t.join();
        }
        catch (InterruptedException ex) {
            Logger.getLogger(MultimodalBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Music version of finishImage: the same rescaling to the original range, LAMP projection and
     * rescaling back, run on a worker thread that the caller joins.
     */
    public void finishMusic() {
        final MessageDialog dialog = MessageDialog.show(this, "Creating the complete view...");

        Thread t = new Thread() {
            @Override
            public void run() {
                AbstractModel model = sampleview.getMusicProjectionModel();
                if (model != null) {
                    try {
                        // The collection is loaded again here to link each projected row to its
                        // music by id.
                        MusicCollection collection = MusicCollectionManager.loadCollection();
                        AbstractMatrix cpproj_screen = sampleview.getMusicProjection();

                        // normalizing the projection based on the one that was displayed on the screen
                        ArrayList<ArrayList<Float>> minmax_screen = MatrixUtils.getMinMax(cpproj_screen);
                        ArrayList<ArrayList<Float>> minmax_original = MatrixUtils.getMinMax(cpprojmusic);

                        // Screen coordinates are mapped into the range of the original IDMAP
                        // output before LAMP uses them, as in finishImage.
                        for (int i = 0; i < cpprojmusic.getRowCount(); i++) {
                            float[] values = cpproj_screen.getRow(i).getValues();
                            values[0] = (values[0] - minmax_screen.get(0).get(0)) / (minmax_screen.get(1).get(0) - minmax_screen.get(0).get(0)) * (minmax_original.get(1).get(0) - minmax_original.get(0).get(0)) + minmax_original.get(0).get(0);
                            values[1] = (values[1] - minmax_screen.get(0).get(1)) / (minmax_screen.get(1).get(1) - minmax_screen.get(0).get(1)) * (minmax_original.get(1).get(1) - minmax_original.get(0).get(1)) + minmax_original.get(0).get(1);
                        }

                        LAMPNeighborhoodR2Projection lamp = new LAMPNeighborhoodR2Projection();
                        lamp.setPercentageLocalNeighrbors(MultimodalOptions.getPercentageNeighbors());
                        lamp.setSampleMatrix(cpmatrixmusic);
                        lamp.setSampleProjection(cpproj_screen);

                        // Projects the full normalized music matrix against the control points.
                        AbstractMatrix projection = lamp.project(matrixmusic, new Euclidean());

                        // Maps LAMP output back into the screen range, so the complete map lines
                        // up with the sample layout.
                        for (int i = 0; i < projection.getRowCount(); i++) {
                            float[] values = projection.getRow(i).getValues();
                            values[0] = (values[0] - minmax_original.get(0).get(0)) / (minmax_original.get(1).get(0) - minmax_original.get(0).get(0)) * (minmax_screen.get(1).get(0) - minmax_screen.get(0).get(0)) + minmax_screen.get(0).get(0);
                            values[1] = (values[1] - minmax_original.get(0).get(1)) / (minmax_original.get(1).get(1) - minmax_original.get(0).get(1)) * (minmax_screen.get(1).get(1) - minmax_screen.get(0).get(1)) + minmax_screen.get(0).get(1);
                        }

                        MusicProjectionModel finalmodel = new MusicProjectionModel();

                        finalmodel.changeColorScaleType(ColorScaleFactory.ColorScaleType.CATEGORY_SCALE);

                        Scalar cdata = finalmodel.addScalar("cdata");
                        Scalar dots = finalmodel.addScalar("...");

                        int nrows = projection.getRowCount();
                        for (int i = 0; i < nrows; i++) {
                            AbstractVector row = projection.getRow(i);

                            MusicProjectionInstance mpi = new MusicProjectionInstance(row.getId(), row.getValue(0), row.getValue(1));
                            finalmodel.addInstance(mpi);
                            mpi.setScalarValue(cdata, row.getKlass());
                            mpi.setScalarValue(dots, 0);
                            // The music is looked up by row id, as in the sample step.
                            mpi.setMusic(collection.getMusicById(row.getId()));
                        }

                        setCompleteModelMusic(finalmodel);
                    }
                    catch (IOException ex) {
                        Logger.getLogger(MultimodalBrowser.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    finally {
                        dialog.close();
                    }
                }
                else {
                    dialog.close();
                }
            }
        };

        // Same blocking pattern as finishImage: start the worker, then join it.
        t.start();

        try {
            t.join();
        }
        catch (InterruptedException ex) {
            Logger.getLogger(MultimodalBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * A null model is ignored; otherwise the cdata scalar is selected first and the model is then
     * given to the complete view.
     */
    public void setCompleteModelMusic(MusicProjectionModel model) {
        if (model != null) {
            setModelMusic(model);
            completeview.setMusicProjectionModel(model);
        }
    }

    /**
     * Like setCompleteModelMusic, but for the image model.
     */
    public void setCompleteModelImage(ProjectionModel model) {
        if (model != null) {
            setModelImage(model);
            completeview.setImageProjectionModel(model);
        }
    }

    /**
     * Selects the color scalar, then installs the model in the sample view.
     */
    public void setSampleModelMusic(MusicProjectionModel model) {
        if (model != null) {
            setModelMusic(model);
            sampleview.setMusicProjectionModel(model);
        }
    }

    /**
     * Selects the color scalar, then installs the image model in the sample view.
     */
    public void setSampleModelImage(ProjectionModel model) {
        if (model != null) {
            setModelImage(model);
            sampleview.setImageProjectionModel(model);
        }
    }

    /**
     * Works only after a frame has been built, because the label is created in initComponents.
     */
    public static void setStatus(String msg) {
        statusLabel.setText(msg);
    }

    /**
     * Observer callback: refills the combo with the current view's element lists when their count
     * differs from the combo's size, then selects the last list.
     */
    public void update(Observable o, Object arg) {

        ViewPanelMultimodal view = (ViewPanelMultimodal) ((JScrollPane) viewTabbedPane.getSelectedComponent()).getViewport().getView();
        // Comparing counts only means a change that keeps the number of lists the same does not
        // refill the combo.
        if (view != null && playlistComboModel.getSize() != view.getElementsListModel().getElementsLists().size()) {
            playlistComboModel.removeAllElements();

            // updating the combobox
            ArrayList<ElementsList> lists = view.getElementsListModel().getElementsLists();
            for (int i = 0; i < lists.size(); i++) {
                playlistComboModel.addElement(lists.get(i));
            }

            // Selecting the last list triggers the item listener, which refills the playlist and
            // image lists; with no lists the index is −1, which clears the selection.
            playlistComboBox.setSelectedIndex(lists.size() - 1);
        }
    }

    /**
     * Chooses the scalar that colors the points: the one named cdata, otherwise the first scalar.
     * A model with no scalars makes get(0) throw, but the models built in this class always add
     * cdata first.
     */
    private void setModelMusic(MusicProjectionModel model) {
        Scalar scalar = null;
        ArrayList<Scalar> scalars = model.getScalars();

        // The loop does not stop at the first match, so if two scalars were named cdata the last
        // one would be chosen.
        for (Scalar s : scalars) {
            if (s.getName().equals("cdata")) {
                scalar = s;
            }
        }
        if (scalar == null) {
            scalar = model.getScalars().get(0);
        }

        model.setSelectedScalar(scalar);
    }

    /**
     * Same scalar choice for the image model: cdata if present, otherwise the first scalar.
     */
    private void setModelImage(ProjectionModel model) {
        Scalar scalar = null;
        ArrayList<Scalar> scalars = model.getScalars();

        for (Scalar s : scalars) {
            if (s.getName().equals("cdata")) {
                scalar = s;
            }
        }
        if (scalar == null) {
            scalar = model.getScalars().get(0);
        }

        model.setSelectedScalar(scalar);
    }

    /**
     * IMAGES
     */

    private void loadImageCollection() throws IOException {
        // Both paths are fixed; the matrix rows are labeled so that each label names an image
        // inside the collection.
        imcol = new ImageCollection("D:/dados/LAMP/imagens_reduzidas.zip");

        matriximage = MatrixFactory.getInstance("D:/dados/LAMP/matrizes/hist_global/all_hist_global_pca_100dim_cdata_corrigido_red600.data");
    }

    /**
     * MUSICS
     */

    private AbstractMatrix loadMusicMatrix() throws IOException {

        // Normalizes each feature column separately, so no single feature dominates the Euclidean
        // distances used for control points and LAMP.
        NormalizationComp norm = new NormalizationComp();
        norm.setNormalizationType(NormalizationFactory.NormalizationType.NORMALIZE_COLUMNS);
        norm.input(MusicCollectionManager.loadFeaturesMatrix());
        norm.execute();

        // A new matrix is returned on every call; the caller stores it in matrixmusic.
        return norm.output();
    }

    /**
     * OTHERS
     */

    class MusicListComboRenderer extends DefaultListCellRenderer {

        /**
         * Keeps the default label rendering and only changes the text color for ElementsList
         * entries; other values keep their default color.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof ElementsList) {
                label.setForeground(((ElementsList) value).getColor());
            }
            return label;
        }
    }

    /**
     * Installs a third-party look and feel with its toolbar and table options; if installing
     * fails, the error is logged and the default look stays.
     */
    private void setLookFeel() {
        try {
            UIManager.setLookAndFeel("com.birosoft.liquid.LiquidLookAndFeel");
            LiquidLookAndFeel.setStipples(true);
            LiquidLookAndFeel.setShowTableGrids(true);
            LiquidLookAndFeel.setToolbarFlattedButtons(false);
            LiquidLookAndFeel.setToolbarButtonsFocusable(false);
            LiquidLookAndFeel.setToolbarFlattedButtonsRollover(true);

            // Refreshes components that already exist; it is called before initComponents, so at
            // that point only the frame itself is refreshed.
            SwingUtilities.updateComponentTreeUI(this);
        }
        catch (ClassNotFoundException ex) {
            Logger.getLogger(MultimodalBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (InstantiationException ex) {
            Logger.getLogger(MultimodalBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (IllegalAccessException ex) {
            Logger.getLogger(MultimodalBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(MultimodalBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /*************************************************************************
     * MAIN
     * **********************************************************************/

    public static void main(String args[]) throws IOException {
        ProjectionUtil.log(false, false);

        // Construction loads the image data and builds the whole UI before the frame is made
        // visible.
        MultimodalBrowser mb = new MultimodalBrowser();
        mb.setVisible(true);
    }
}
