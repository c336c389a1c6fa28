/*
 * Shows a small throbber that switches between an idle picture and a busy animation as the loading
 * mode changes. setLoadingMode loads the chosen resource, waits for it, then repaints. Painting
 * and sizing both use that image, so setLoadingMode must run before the component is sized.
 */
package com.teamdev.xpcom.mozilla.demo;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

import javax.swing.JComponent;

import sun.awt.image.URLImageSource;

public class LoaderImage extends JComponent {

    private static final long serialVersionUID = 2390856049716582609L;
    private static final URL FREE = LoaderImage.class.getResource("res/Throbber-small.png");
    private static final URL BUSY = LoaderImage.class.getResource("res/Throbber-small.gif");

    private Image _image;

    public void setLoadingMode(boolean isLoading) {
        if (!isLoading) {
            _image = createImage(new URLImageSource(FREE));
        } else {
            _image = createImage(new URLImageSource(BUSY));
        }
        // Waiting makes the width and height known before getPreferredSize reads them. An
        // interruption only prints the trace, and the repaint still follows.
        MediaTracker mt = new MediaTracker(this);
        mt.addImage(_image, 0);
        try {
            mt.waitForAll();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        repaint();
    }

    @Override
    public void paint(Graphics g) {
        if (_image != null) {
            g.drawImage(_image, 0, 0, this);
        }
    }

    @Override
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
        // Updates for any image other than the current one return false, which tells the image
        // producer to stop sending them, so a replaced animation stops triggering repaints.
        if (_image.equals(img)) {
            return super.imageUpdate(img, infoflags, x, y, w, h);
        } else {
            return false;
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(_image.getWidth(this), _image.getHeight(this));
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
}
