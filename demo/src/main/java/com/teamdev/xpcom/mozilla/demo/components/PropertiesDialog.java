/*
 * Builds a dialog of label and read-only field rows from the node a context menu event targets. An
 * image target adds three rows. An anchor target adds its href and its trimmed text; otherwise, a
 * non-empty associated link adds just the address. So an image inside a link gets both groups. A
 * node that is neither gives an empty grid with only the Close button. The constructor packs the
 * dialog and centres it on the browser component but does not show it, so the caller must make it
 * visible.
 */
package com.teamdev.xpcom.mozilla.demo.components;

import com.teamdev.jxbrowser.event.ContextMenuEvent;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLImageElement;

/**
 * The properties of the link or image a context menu was asked for: the image's address, size and
 * alternate text, the link's address and text, read from the page's DOM.
 */
public class PropertiesDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  /**
   * Zero rows lets the grid grow as needed; each addProperty call fills one row of two cells, the
   * name label and then the value field.
   */
  private final JPanel properties = new JPanel(new GridLayout(0, 2, 10, 4));

  public PropertiesDialog(ContextMenuEvent event) {
    setTitle("Element Properties");
    Node target = event.getTargetNode();
    if (target instanceof HTMLImageElement) {
      HTMLImageElement image = (HTMLImageElement) target;
      addProperty("Image address:", image.getSrc());
      // For example, a 40 by 30 image reads "40 x 30 pixels".
      addProperty("Size:", image.getWidth() + " x " + image.getHeight() + " pixels");
      addProperty("Alternate text:", image.getAlt());
    }
    if (target instanceof HTMLAnchorElement) {
      addProperty("Link address:", ((HTMLAnchorElement) target).getHref());
      addProperty("Link text:", target.getTextContent().trim());
    } else if (event.getAssociatedLink().length() > 0) {
      addProperty("Link address:", event.getAssociatedLink());
    }
    properties.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(new JButton(new AbstractAction("Close") {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    }));
    getContentPane().add(properties, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(event.getWebBrowser().getComponent());
  }

  private void addProperty(String name, String value) {
    JTextField field = new JTextField(value, 30);
    field.setEditable(false);
    properties.add(new JLabel(name));
    properties.add(field);
  }
}
