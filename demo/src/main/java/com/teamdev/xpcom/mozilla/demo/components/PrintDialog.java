/*
 * Builds a print-to-file dialog whose text field starts as the absolute path of page.ps in the
 * working directory and can be typed over or set through a save chooser. OK closes the dialog,
 * puts the field's path into the browser's current print settings as the output file, and prints.
 * Cancel only closes. Since the modal dialog is made visible at the end of the constructor, the
 * constructor does not return until the dialog has been closed.
 */
package com.teamdev.xpcom.mozilla.demo.components;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.jxbrowser.printing.WebBrowserPrinting;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the file to print the browser's page to, then prints it with the browser's current
 * print settings. The dialog is modal and shows at once.
 */
public class PrintDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  private final JTextField fileField = new JTextField(new File("page.ps").getAbsolutePath(), 30);

  public PrintDialog(JFrame owner, final WebBrowser browser) {
    super(owner, "Print", true);
    JPanel filePanel = new JPanel(new BorderLayout(5, 5));
    filePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
    filePanel.add(new JLabel("Print to file:"), BorderLayout.WEST);
    filePanel.add(fileField, BorderLayout.CENTER);
    filePanel.add(new JButton(new AbstractAction("Browse...") {
      public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        // The chooser opens on whatever path is typed, so browsing starts at the current target.
        chooser.setSelectedFile(new File(fileField.getText()));
        if (chooser.showSaveDialog(PrintDialog.this) == JFileChooser.APPROVE_OPTION) {
          fileField.setText(chooser.getSelectedFile().getAbsolutePath());
        }
      }
    }), BorderLayout.EAST);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton okButton = new JButton(new AbstractAction("OK") {
      public void actionPerformed(ActionEvent e) {
        // The dialog is disposed first, so it is gone before printing runs and before any error
        // box appears.
        dispose();
        WebBrowserPrinting printing = browser.getPrinting();
        // Only the output file is changed; every other setting is used as the browser currently
        // holds it.
        printing.getCurrentPrintSettings().setOutputFile(new File(fileField.getText()));
        try {
          printing.print();
        } catch (RuntimeException ex) {
          // A RuntimeException from printing is reported in an error box over the owner frame
          // rather than passed on.
          JOptionPane.showMessageDialog(getOwner(), "Cannot print: " + ex.getMessage(), "Print",
              JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    buttonPanel.add(okButton);
    buttonPanel.add(new JButton(new AbstractAction("Cancel") {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    }));

    getContentPane().add(filePanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    // Pressing Enter in the path field triggers OK.
    getRootPane().setDefaultButton(okButton);
    pack();
    setLocationRelativeTo(owner);
    setVisible(true);
  }
}
