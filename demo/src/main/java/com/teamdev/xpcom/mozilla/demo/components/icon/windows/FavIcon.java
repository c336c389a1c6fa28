/*
 * Finds a site's favicon.ico for a page URL and returns it as a 16×16 Swing icon, or null when
 * nothing loads. A local URL (empty host or host "file") looks for favicon.ico in the page's own
 * directory. Any other URL fetches it from the server root, preferring a 16×16 entry in the .ico
 * file. If that fails, the same root file is tried through JavaImage, and whatever image results
 * is scaled to 16×16.
 */
package com.teamdev.xpcom.mozilla.demo.components.icon.windows;

import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.gdi.Icon;
import com.teamdev.xpcom.mozilla.demo.components.icon.IconLoader;
import com.teamdev.xpcom.mozilla.demo.components.icon.JavaImage;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.swing.ImageIcon;

public class FavIcon implements IconLoader {
    /**
     * Native icon filled by the load calls below and read back by toImage.
     */
    private final Icon icon = new Icon();
    private static final String FAVORITE_ICON_FILE = "/favicon.ico";
    public static final int PREFERRED_SIZE = 16;
    private static final Dimension PREFERRED_DIMENSION = new Dimension(PREFERRED_SIZE, PREFERRED_SIZE);

    private static final Logger LOG = Logger.getInstance(FavIcon.class);

    public javax.swing.Icon loadFromURL(String urlStr) {
        BufferedImage bufferedImage = null;
        try {
            URL inURL = new URL(urlStr);
            if (inURL.getHost().equals("") || inURL.getHost().equals("file")) {
                // Keeps the path up to its last slash, e.g. file:/C:/site/page.html gives
                // /C:/site/favicon.ico.
                String favIcon = inURL.toURI().getPath().substring(0, inURL.toURI().getPath().lastIndexOf("/")) + "/favicon.ico";
                icon.load(new File(favIcon), PREFERRED_DIMENSION);
            } else {
                // Built from protocol and host only, so the page path and any explicit port are
                // dropped, leaving the protocol's default port and /favicon.ico.
                URL favoriteIconURL = new URL(inURL.getProtocol(), inURL.getHost(), FAVORITE_ICON_FILE);

                // Reads every image in the .ico only to inspect their sizes; this consumes the
                // stream, so each load below opens a new one.
                List<?> favIconList = Icon.loadFromStream(favoriteIconURL.openStream());
                // The loop variable shadows the icon field, hence this.icon inside the loop.
                for (Object icon : favIconList) {
                    if (((Icon) icon).getSize().equals(PREFERRED_DIMENSION)) {
                        this.icon.load(favoriteIconURL.openStream(), PREFERRED_DIMENSION);
                        break;
                    }
                }
                // No 16×16 entry was loaded, so load with size 0 instead, as long as the file held
                // at least one image.
                if (this.icon.isNull() && !favIconList.isEmpty()) {
                    this.icon.load(favoriteIconURL.openStream(), 0);
                }
            }
            bufferedImage = icon.toImage();
        }
        catch (Exception e) {
            // Fallback for any failure above, from the server root too; stays null unless
            // JavaImage accepts the URL.
            try {
                // Resolving the absolute path against the page URL also points at the server root.
                String urlToImage = new URL(new URL(urlStr), FAVORITE_ICON_FILE).toString();
                if (JavaImage.isJavaSupportImage(urlToImage)) {
                    JavaImage javaImage = new JavaImage(urlToImage);
                    bufferedImage = (BufferedImage) javaImage.getImage();
                }
            } catch (IOException e1) {
                LOG.info("Favicon can not load for url: " + urlStr);
                return null;
            }
        }
        if (bufferedImage == null) {
            return null;
        }
        Dimension iconDimesion = new Dimension(bufferedImage.getHeight(), bufferedImage.getWidth());
        Image image;
        if (iconDimesion.equals(PREFERRED_DIMENSION)) {
            image = bufferedImage;
        } else {        // support other sizes
            // Other sizes, e.g. 32×32, are resized to 16×16 with pixel replication.
            image = bufferedImage.getScaledInstance(PREFERRED_SIZE, PREFERRED_SIZE, Image.SCALE_REPLICATE);
        }
        return new ImageIcon(image);
    }
}
