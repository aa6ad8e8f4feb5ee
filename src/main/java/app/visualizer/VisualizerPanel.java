package app.visualizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public final class VisualizerPanel extends JPanel implements Observer {

    /**
     * Shared by every panel, so the windowed and full-screen panels draw the same image.
     */
    private static IndexColorModel palette;
    private static BufferedImage image;
    private static WritableRaster raster;
    static FullScreenWindow fullScreenWindow;
    boolean fullScreen;

    /**
     * Creates a new VisualizerPanel object.
     */
    public VisualizerPanel(final boolean fullScreen) {
        this.fullScreen = fullScreen;
        this.setBorder(BorderFactory.createLineBorder(new Color(180, 180, 180)));
        this.setMinimumSize(new Dimension(10, 1000));
        this.setPreferredSize(new Dimension(10, 1000));
        // Each new panel rebuilds the shared image from the current palette and pixels.
        initImage();
        this.addMouseListener(new FullScreenToggle(this));
    }

    private static void initImage() {
        // Four bits, 16 entries. The color model keeps its own copy of the components, so a
        // palette change needs a new model and image.
        palette = new IndexColorModel(4, 16, VisualizerEngine.red, VisualizerEngine.green, VisualizerEngine.blue);
        image = new BufferedImage(300, 216, BufferedImage.TYPE_BYTE_INDEXED, palette);
        raster = image.getRaster();
        // Copies all 64800 (300 x 216) color indexes so the image starts with the current frame.
        raster.setDataElements(0, 0, 300, 216, VisualizerEngine.pixels);
    }

    /*
     * Paint the image and write text about how to go fullscreen
     */
    public final void paint(final Graphics g) {
        int height = getHeight();
        int width = getWidth();
        // Scales the 300x216 frame to the panel size.
        g.drawImage(image, 0, 0, width, height, this);
        g.setColor(new Color(0, 0, 0));
        if (fullScreen) {
            g.drawString("Double click to exit full screen", 7, height - 7);
        } else {
            g.drawString("Double click for full screen", 7, height - 7);
        }
    }

    /*
     * Rebuild the image if the color palette has changed, otherwise
     * copy the new pixels, then redraw the screen
     */
    public final void update(final Observable observable, final Object argument) {
        // A non-null argument is sent only after a palette half was stored; plain frame updates
        // pass null.
        if (argument != null) {
            initImage();
        } else {
            raster.setDataElements(0, 0, 300, 216, VisualizerEngine.pixels);
        }
        this.repaint();
    }
}
