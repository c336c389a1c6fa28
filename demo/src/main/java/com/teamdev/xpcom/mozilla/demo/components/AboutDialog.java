/*
 * Builds a modal, fixed-size dialog that shows an icon beside a message on a white background,
 * with a single OK button at the bottom right. The OK button and the Escape key share one action,
 * and that action only hides the dialog.
 */
package com.teamdev.xpcom.mozilla.demo.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class AboutDialog extends JDialog {

  public AboutDialog(Frame owner, String title, String message, ImageIcon icon) {
    // Passing true makes the dialog modal, so a call to setVisible(true) blocks the caller until
    // closeAction hides the dialog again.
    super(owner, title, true);
    // This anonymous label turns on antialiasing before the normal paint, so the message text is
    // drawn smoothed.
    JLabel text = new JLabel() {
      public void paint(Graphics g) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        super.paint(g);
      }
    };
    // The spaces around "OK" widen the button. The action hides the dialog rather than disposing
    // it, so the same instance can be shown again.
    final AbstractAction closeAction = new AbstractAction(" " + " OK " + " ") {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    };
    JButton closeButton = new JButton(closeAction);
    closeButton.setCursor(new Cursor(Cursor.HAND_CURSOR));

    Container contentPane = getContentPane();
    contentPane.setBackground(Color.WHITE);
    contentPane.setLayout(new BorderLayout());
    text.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
    text.setText(message);
    text.setIcon(icon);
    text.setIconTextGap(15);
    JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonsPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
    // The panel is made non-opaque so the white content pane shows behind the button.
    buttonsPanel.setOpaque(false);
    buttonsPanel.add(closeButton);
    contentPane.add(text, BorderLayout.CENTER);
    contentPane.add(buttonsPanel, BorderLayout.SOUTH);
    setResizable(false);
    // pack() must run after every component is added so the size fits them.
    // setLocationRelativeTo(null) then centres the dialog on the screen, and it needs that final
    // size to do so.
    pack();
    setLocationRelativeTo(null);
    // Escape is bound in the root pane's WHEN_IN_FOCUSED_WINDOW map, so it closes the dialog
    // whichever child has focus. The "ESCAPE" key must match in the input map and the action map.
    final KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
    final JRootPane rootPane = getRootPane();
    rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke,
        "ESCAPE");
    rootPane.getActionMap().put("ESCAPE", closeAction);
  }
}
