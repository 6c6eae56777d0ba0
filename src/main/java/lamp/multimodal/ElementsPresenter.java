/*
 * Runs a modal slide show over an ElementsList. Two Timers call back into update, which tells them
 * apart by identity. The image timer cross-fades ViewPanel from the previous image to the next
 * one. The music timer switches the shared MusicPlayer to the next track. The indexes and alpha
 * are volatile, so a value written in update is seen by the next paint. Callers use getInstance
 * and then display, which supplies the list and creates the timers. The Close button or the close
 * box interrupts both timers, stops the player and hides the dialog.
 */
package lamp.multimodal;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import javazoom.jl.decoder.JavaLayerException;

import lamp.music.Music;
import lamp.music.MusicPlayer;
import lamp.util.Timer;
import lamp.util.TimerListener;

public class ElementsPresenter extends JDialog implements TimerListener {

    /**
     * Builds a new modal dialog on every call. It shows nothing until display is given a list.
     */
    public static ElementsPresenter getInstance(JFrame parent)
    {
        return new ElementsPresenter(parent,true);
    }

    /**
     * The timers start before setVisible because setVisible(true) blocks on a modal dialog until
     * it is hidden, so starting them afterwards would hold the show back until closing. 5000 and
     * 15000 are the intervals handed to the image and music Timers. A null list is allowed: update
     * and paintComponent then do nothing.
     */
    public void display(ElementsList list)
    {        
        this.list = list;
        imageinterval = 5000;
        musicinterval = 15000;
        alpha = 1.0f;
        timerimage = new Timer(this, imageinterval);
        timerimage.start();

        timermusic = new Timer(this, musicinterval);
        timermusic.start();
        
        imageprevious = 0;
        imageindex = 0;
        musicindex = 0;

        this.setPreferredSize(new java.awt.Dimension(600,600));
        this.setSize(new java.awt.Dimension(600,600));
        this.setLocationRelativeTo(this.getParent());
        this.setVisible(true);
    }

    private ElementsPresenter(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {

        buttonPanel = new javax.swing.JPanel();
        closeButton = new javax.swing.JButton();
        dataPanel = new javax.swing.JPanel();
        viewScrollPane = new javax.swing.JScrollPane();
        viewPanel = new ViewPanel();
        musicPanel = new javax.swing.JPanel();
        musicLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The close box stops the slide show as the Close button does.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeButtonActionPerformed(null);
            }
        });
        setTitle("Slide Show");

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(closeButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        dataPanel.setLayout(new java.awt.BorderLayout());

        viewPanel.setBackground(new java.awt.Color(255, 255, 255));
        // This explicit size, not the 709 by 349 gaps below, is what the scroll pane uses, so
        // larger images are centred and cropped rather than scrolled.
        viewPanel.setPreferredSize(new java.awt.Dimension(500, 100));

        javax.swing.GroupLayout viewPanelLayout = new javax.swing.GroupLayout(viewPanel);
        viewPanel.setLayout(viewPanelLayout);
        viewPanelLayout.setHorizontalGroup(
            viewPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 709, Short.MAX_VALUE)
        );
        viewPanelLayout.setVerticalGroup(
            viewPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 349, Short.MAX_VALUE)
        );

        viewScrollPane.setViewportView(viewPanel);

        dataPanel.add(viewScrollPane, java.awt.BorderLayout.CENTER);

        musicPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        musicPanel.setLayout(new java.awt.BorderLayout());

        musicLabel.setText("Playing...");
        musicPanel.add(musicLabel, java.awt.BorderLayout.CENTER);

        dataPanel.add(musicPanel, java.awt.BorderLayout.SOUTH);

        getContentPane().add(dataPanel, java.awt.BorderLayout.CENTER);

        pack();
    }


    /**
     * Needs display to have run first, since both timers are created there.
     */
    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        timerimage.interrupt();
        timermusic.interrupt();
        MusicPlayer.getInstance().stop();
        setVisible(false);
    }

    public void update(Timer timer) {
       
        if (list != null)
        {
            if (timer == timerimage && list.getImageInstances().size() > 0)
            {
                imageprevious = imageindex;
                // Alpha drops before the index moves, so a paint in between still shows only the
                // previous image.
                alpha = 0.0f;
                imageindex = (imageindex + 1) % list.getImageInstances().size();
                // Ten steps of 0.1 with an 80 ms sleep each take about 800 ms, and they block the
                // timer's callback. Math.min stops float rounding from pushing alpha past 1.0.
                // With three images, the first tick fades image 1 in over image 0, then 1 over to
                // 2, then 2 back to 0.
                for (int i=0; i<10;++i)
                {
                    try {
                        alpha = Math.min(alpha + 0.1f, 1.0f);
                        viewPanel.repaint();
                        Thread.sleep(80);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ElementsPresenter.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                viewPanel.repaint();
            }
            if (timer == timermusic && list.getMusicInstances().size() > 0)
            {
                try {
                    // The track at musicindex plays and the index moves only afterwards, so the
                    // first tick plays track 0. If play throws, the increment is skipped, the same
                    // track is retried on the next tick, and the label already names it.
                    Music music = list.getMusicInstances().get(musicindex).getMusic();
                    musicLabel.setText("Playing: " + music.getTitle() + " ("+music.getArtist() +")");
                    MusicPlayer.getInstance().stop();
                    MusicPlayer.getInstance().play(music);
                    musicindex = (musicindex + 1) % list.getMusicInstances().size();
                } catch (JavaLayerException ex) {
                    Logger.getLogger(ElementsPresenter.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    // Variables declaration
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton closeButton;
    private javax.swing.JPanel dataPanel;
    private javax.swing.JLabel musicLabel;
    private javax.swing.JPanel musicPanel;
    private javax.swing.JPanel viewPanel;
    private javax.swing.JScrollPane viewScrollPane;
  
    private long musicinterval, imageinterval;
    /**
     * imageprevious is the image being faded out, and each index wraps modulo its list's size.
     */
    private volatile int musicindex, imageindex, imageprevious;
    /**
     * Opacity of the current image, from 0.0 to 1.0. The previous image is drawn with 1 - alpha.
     */
    private volatile float alpha;
    private Timer timerimage;
    private Timer timermusic;
    private ElementsList list;
    // End of variables declaration

    class ViewPanel extends JPanel
    {
        @Override
        public void paintComponent(Graphics g) 
        {
            super.paintComponent(g);

            Graphics2D g2 = (Graphics2D)g;

            // The current image is drawn first, then the previous one on top at 1 - alpha. At
            // alpha 0.3 the old image covers the new at 0.7. With a single image, both indexes are
            // 0 and the same picture is drawn twice.
            if (list != null && list.getImageInstances().size() > 0)
            {                
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));

                Image imagecur = list.getImageInstances().get(imageindex).getOriginalImage();
                int imagewidthcur = imagecur.getWidth(this);
                int imageheightcur = imagecur.getHeight(this);
                // Centring example: a 709-pixel panel and a 400-pixel image give x = (709 - 400) /
                // 2 = 154. A wider image gets a negative x and is cropped on both sides.
                g.drawImage(imagecur, (this.getWidth() - imagewidthcur)/2, (this.getHeight() - imageheightcur)/2, this);

                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f - alpha));

                Image imageprev = list.getImageInstances().get(imageprevious).getOriginalImage();
                int imagewidthprev = imageprev.getWidth(this);
                int imageheightprev = imageprev.getHeight(this);
                g.drawImage(imageprev,(this.getWidth() - imagewidthprev)/2 , (this.getHeight() - imageheightprev)/2, this);

                

            }
        }
    }

    /**
     * Shows the dialog with a null list, so it is empty and silent. The extra listener ends the
     * JVM when the window closes.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                ElementsPresenter instance = ElementsPresenter.getInstance(new javax.swing.JFrame());
                instance.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                    });
                instance.display(null);
            }
        });
    }
}
