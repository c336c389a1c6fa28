/*
 * Shows a modal options dialog that edits two groups of browser settings: content switches
 * (images, JavaScript, plugins, subframes, meta redirects) and the proxy configuration. The
 * content switches are read from user preferences once, when the class loads, into the shared
 * DOC_ATTR, and the checkboxes start from DOC_ATTR. The proxy controls are filled from
 * Services.getProxyConfiguration() in the constructor. Listeners on the mode radio buttons, the
 * share checkbox and the HTTP host and port then keep the other fields' enabled state and contents
 * in step. OK validates the input and writes both groups back (proxy setters, preferences and
 * DOC_ATTR) before disposing; Cancel, Escape and the window close button dispose without writing
 * anything. Port fields are digit-only wrappers whose verifier fills or trims the text before it
 * is parsed.
 */
package com.teamdev.xpcom.mozilla.demo.components;

import com.teamdev.jxbrowser.BrowserAttributes;
import com.teamdev.xpcom.ProxyConfiguration;
import com.teamdev.xpcom.Services;
import com.teamdev.xpcom.Xpcom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.InternationalFormatter;

import org.jdesktop.layout.GroupLayout;

/**
 * The setup methods must create every control before the constructor wires listeners and loads
 * values, because both of those steps dereference these fields directly.
 */
public class OptionsDialog extends JDialog {
    private static final long serialVersionUID = 1088003199678715423L;
    private JPanel _contentPanel;
    private JPanel _connectionSettingsPanel;
    private JButton _buttonOK;
    private JButton _buttonCancel;
    private JCheckBox _loadImagesChBox;
    private JCheckBox _enableJavascriptChBox;
    private JCheckBox _enablePluginsChBox;
    private JCheckBox _blockSubframesChBox;
    private JCheckBox _blockMetaredirectsChBox;

    private JRadioButton _directConnectionRadioButton;
    private JRadioButton _webProxyAutoDiscoveryRadioButton;
    private JRadioButton _manualProxyConfigurationRadioButton;
    private JRadioButton _automaticProxyConfigurationURLRadioButton;

    private JTextField _httpProxyTextField;
    private PortTextField _httpPortTextField;
    private JTextField _sslProxyTextField;
    private PortTextField _sslPortTextField;
    private JTextField _ftpProxyTextField;
    private PortTextField _ftpPortTextField;
    private JCheckBox _useThisProxyServerCheckBox;
    private JTextField _gopherProxyTextField;
    private PortTextField _gopherPortTextField;
    private JTextField _socksProxyTextField;
    private PortTextField _socksPortTextField;
    private JRadioButton _socksV4RadioButton;
    private JRadioButton _socksV5RadioButton;
    private JTextField _automaticProxyConfigurationURLTextField;
    private JTextField _noProxyTextField;
    private JPanel _manualProxyConfigurationPanel;

    /**
     * Preferences node for this class's package; the ALLOW_* keys below hold the strings "true" or
     * "false", written by onOK and parsed by the static block.
     */
    private final static Preferences _userBrowserContent = Preferences.userNodeForPackage(OptionsDialog.class);
    private static final String ALLOW_IMAGES = "ALLOW_IMAGES";
    private static final String ALLOW_JAVASCRIPT = "ALLOW_JAVASCRIPT";
    private static final String ALLOW_METAREDIRECTS = "ALLOW_METAREDIRECTS";
    private static final String ALLOW_PLUGINS = "ALLOW_PLUGINS";
    private static final String ALLOW_SUBFRAMES = "ALLOW_SUBFRAMES";

    /**
     * Shared, mutable content attributes: filled from preferences in the static block and updated
     * in place by onOK, so code that reads this same instance later sees the values chosen at the
     * last OK.
     */
    public final static BrowserAttributes DOC_ATTR = new BrowserAttributes();

    static {
        // A missing key falls back to "true". Boolean.parseBoolean yields true only for "true" in
        // any letter case, so any other stored text reads as false.
        DOC_ATTR.setAllowImages(Boolean.parseBoolean(_userBrowserContent.get(ALLOW_IMAGES, "true")));
        DOC_ATTR.setAllowJavascript(Boolean.parseBoolean(_userBrowserContent.get(ALLOW_JAVASCRIPT, "true")));
        DOC_ATTR.setAllowMetaRedirects(Boolean.parseBoolean(_userBrowserContent.get(ALLOW_METAREDIRECTS, "true")));
        DOC_ATTR.setAllowPlugins(Boolean.parseBoolean(_userBrowserContent.get(ALLOW_PLUGINS, "true")));
        DOC_ATTR.setAllowSubframes(Boolean.parseBoolean(_userBrowserContent.get(ALLOW_SUBFRAMES, "true")));
    }

    /**
     * Builds the controls through setupUI and places them in a BorderLayout (content north,
     * connection settings centre, buttons south). It wires the handlers and only then loads the
     * proxy values, so the item and document listeners already fire while those values are being
     * set.
     */
    public OptionsDialog(Frame owner) {
        super(owner, "Options");
        setResizable(false);
        setLayout(new BorderLayout());

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        _buttonOK = new JButton();
        _buttonOK.setText("OK");
        Dimension preferedSize;
        // Mac OS X and Linux get wider buttons, 100 by 23 instead of 80 by 23; both buttons share
        // the one Dimension, so they always stay the same size.
        if (Xpcom.isMacOSX() || Xpcom.isLinux()) {
            preferedSize = new Dimension(100, 23);
        } else {
            preferedSize = new Dimension(80, 23);
        }
        _buttonOK.setPreferredSize(preferedSize);
        buttonPanel.add(_buttonOK);
        _buttonCancel = new JButton();
        _buttonCancel.setText("Cancel");
        _buttonCancel.setPreferredSize(preferedSize);
        buttonPanel.add(_buttonCancel);

        // Must run before the add calls and listener registrations that follow, since they
        // dereference the panels and controls it creates.
        setupUI();

        add(_contentPanel, BorderLayout.NORTH);
        add(buttonPanel, BorderLayout.SOUTH);
        add(_connectionSettingsPanel, BorderLayout.CENTER);
        setModal(true);
        // Enter anywhere in the dialog activates OK through the root pane's default button.
        getRootPane().setDefaultButton(_buttonOK);

        _buttonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOK();
            }
        });

        _buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });


// call onCancel() when cross is clicked
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onCancel();
            }
        });

// call onCancel() on ESCAPE
        buttonPanel.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // The same Escape binding is registered on all three panels because
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT only fires while focus is inside the panel that owns
        // the binding.
        _contentPanel.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        _connectionSettingsPanel.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // The four mode buttons share a ButtonGroup, so leaving manual mode also fires this
        // listener, with a deselect event, and the manual fields get disabled again.
        _manualProxyConfigurationRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateManualProxyConfiguration();
            }
        });
        // Selecting or leaving the PAC URL mode toggles only the URL field's enabled state.
        _automaticProxyConfigurationURLRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateAutomaticProxyConfiguration();
            }
        });

        // Ticking the share box copies the HTTP host and port into the other protocols at once and
        // disables their fields; unticking re-enables them with the copied text still in place.
        _useThisProxyServerCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateManualProxyConfiguration();
            }
        });
        // Listeners sit only on the HTTP host and port documents, so the setText calls that copy
        // into the SSL, FTP, Gopher and SOCKS fields never re-enter
        // updateManualProxyConfiguration.
        _httpProxyTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                updateManualProxyConfiguration();
            }

            public void removeUpdate(DocumentEvent e) {
                updateManualProxyConfiguration();
            }

            public void changedUpdate(DocumentEvent e) {
                updateManualProxyConfiguration();
            }
        });
        _httpPortTextField.getTextField().getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                updateManualProxyConfiguration();
            }

            public void removeUpdate(DocumentEvent e) {
                updateManualProxyConfiguration();
            }

            public void changedUpdate(DocumentEvent e) {
                updateManualProxyConfiguration();
            }
        });

        // Loading starts only after all listeners are attached. With sharing on, each setText on
        // the HTTP fields copies into the other protocols, the SSL to SOCKS setText calls that
        // follow overwrite those with their stored values, and the final
        // updateManualProxyConfiguration call copies the HTTP values over them again.
        final ProxyConfiguration proxyConfiguration = Services.getProxyConfiguration();
        final int proxyType = proxyConfiguration.getType();
        // proxy types: 0 - direct, 1 - manual, 2 - autoconfig URL, 4 - auto-detect
        _directConnectionRadioButton.setSelected(proxyType == 0);
        // Type codes 4, 1 and 2 select auto-detect, manual and PAC URL; the ButtonGroup set up
        // earlier makes a true selection clear the previous one.
        _webProxyAutoDiscoveryRadioButton.setSelected(proxyType == 4);
        _manualProxyConfigurationRadioButton.setSelected(proxyType == 1);
        _automaticProxyConfigurationURLRadioButton.setSelected(proxyType == 2);
        // Set before the host texts, so the document listeners triggered by the HTTP setText calls
        // already see the stored sharing state.
        _useThisProxyServerCheckBox.setSelected(proxyConfiguration.getShareProxySettings());

        _httpProxyTextField.setText(proxyConfiguration.getHttpHost());
        _httpPortTextField.setText(String.valueOf(proxyConfiguration.getHttpPort()));
        _sslProxyTextField.setText(proxyConfiguration.getSslHost());
        _sslPortTextField.setText(String.valueOf(proxyConfiguration.getSslPort()));
        _ftpProxyTextField.setText(proxyConfiguration.getFtpHost());
        _ftpPortTextField.setText(String.valueOf(proxyConfiguration.getFtpPort()));
        _gopherProxyTextField.setText(proxyConfiguration.getGopherHost());
        _gopherPortTextField.setText(String.valueOf(proxyConfiguration.getGopherPort()));
        _socksProxyTextField.setText(proxyConfiguration.getSocksHost());
        _socksPortTextField.setText(String.valueOf(proxyConfiguration.getSocksPort()));
        // A stored SOCKS version other than 4 or 5 leaves both buttons unselected; onOK then saves
        // version 5, because it only tests the v4 button.
        _socksV4RadioButton.setSelected(proxyConfiguration.getSocksVersion() == 4);
        _socksV5RadioButton.setSelected(proxyConfiguration.getSocksVersion() == 5);
        _noProxyTextField.setText(proxyConfiguration.getSkipProxyFor());
        final String autoconfigUrl = proxyConfiguration.getAutoconfigUrl();
        // A null autoconfig URL is shown as empty text, so onOK later reads "" rather than null.
        if (autoconfigUrl != null) {
            _automaticProxyConfigurationURLTextField.setText(autoconfigUrl);
        } else {
            _automaticProxyConfigurationURLTextField.setText("");
        }
        // Final sync of enabled states and, when sharing, of the copied HTTP values; the PAC URL
        // field is handled by the next call.
        updateManualProxyConfiguration();
        updateAutomaticProxyConfiguration();
    }

    /**
     * Enables the PAC URL field only while its radio button is selected; the text is kept either
     * way and onOK still saves it.
     */
    private void updateAutomaticProxyConfiguration() {
        _automaticProxyConfigurationURLTextField.setEnabled(_automaticProxyConfigurationURLRadioButton.isSelected());
    }

    /**
     * HTTP host, HTTP port and the share box follow the manual radio button; the SSL, FTP, Gopher
     * and SOCKS host and port fields need manual mode and the share box unticked. For example,
     * manual mode with sharing ticked leaves only the HTTP row and the checkbox editable.
     */
    private void updateManualProxyConfiguration() {
        boolean manualConfigEnabled = _manualProxyConfigurationRadioButton.isSelected();
        _httpProxyTextField.setEnabled(manualConfigEnabled);
        _httpPortTextField.setEnabled(manualConfigEnabled);
        _useThisProxyServerCheckBox.setEnabled(manualConfigEnabled);
        boolean bothControlSelected = !_useThisProxyServerCheckBox.isSelected() && manualConfigEnabled;
        _sslProxyTextField.setEnabled(bothControlSelected);
        _ftpProxyTextField.setEnabled(bothControlSelected);
        _gopherProxyTextField.setEnabled(bothControlSelected);
        _socksProxyTextField.setEnabled(bothControlSelected);
        _sslPortTextField.setEnabled(bothControlSelected);
        _ftpPortTextField.setEnabled(bothControlSelected);
        _gopherPortTextField.setEnabled(bothControlSelected);
        _socksPortTextField.setEnabled(bothControlSelected);
        final String httpProxy = _httpProxyTextField.getText();
        final String httpPort = _httpPortTextField.getText();
        // This runs on every HTTP edit and once at the end of the constructor. When sharing, the
        // SSL, FTP, Gopher and SOCKS values are replaced with the HTTP host and port; otherwise
        // the loaded or typed values stay.
        if (_useThisProxyServerCheckBox.isSelected()) {
            // The copy tests only the share box, not manual mode, so it also runs from the
            // constructor while the fields are disabled.
            _ftpProxyTextField.setText(httpProxy);
            _sslProxyTextField.setText(httpProxy);
            _gopherProxyTextField.setText(httpProxy);
            _socksProxyTextField.setText(httpProxy);
            _ftpPortTextField.setText(httpPort);
            _sslPortTextField.setText(httpPort);
            _gopherPortTextField.setText(httpPort);
            _socksPortTextField.setText(httpPort);
        }
    }


    /**
     * Maps the selected radio button to a proxy type code (auto-detect 4, manual 1, PAC URL 2,
     * otherwise 0). It rejects a manual setup with no host, then writes every proxy field, the
     * content preferences and DOC_ATTR before closing.
     */
    private void onOK() {
        final ProxyConfiguration proxyConfiguration = Services.getProxyConfiguration();
        final int proxyType;
        if (_webProxyAutoDiscoveryRadioButton.isSelected()) {
            proxyType = 4;
        } else if (_manualProxyConfigurationRadioButton.isSelected()) {
            proxyType = 1;
            // Only the HTTP, FTP and SSL hosts are tested, so a manual setup that fills in only a
            // Gopher or SOCKS host still gets this error. With sharing ticked those three hold the
            // same text, so the test reduces to the HTTP host.
            if (_httpProxyTextField.getText().equals("") && _ftpProxyTextField.getText().equals("") && _sslProxyTextField.getText().equals("")) {
                JOptionPane.showMessageDialog(this, "Please specify proxy configuration!", "Manual configuration error", JOptionPane.ERROR_MESSAGE);
                // Returning here leaves the dialog open, with nothing written yet.
                return;
            }
        } else if (_automaticProxyConfigurationURLRadioButton.isSelected()) {
            proxyType = 2;
        } else {
            proxyType = 0;
        }
        // A port left empty or too long, as when Enter presses OK before focus leaves it, is
        // settled by its verifier first.
        for (PortTextField port : new PortTextField[]{_httpPortTextField, _sslPortTextField,
                _ftpPortTextField, _gopherPortTextField, _socksPortTextField}) {
            // Called for its effect on the text: an empty field becomes "0" and one longer than
            // nine characters is cut to nine, which keeps each Integer.parseInt below within int
            // range, at most 999999999.
            port.getTextField().getInputVerifier().verify(port.getTextField());
        }
        // The type is written only after validation passes. All host and port fields are saved
        // whatever the mode, including disabled ones.
        proxyConfiguration.setType(proxyType);
        proxyConfiguration.setShareProxySettings(_useThisProxyServerCheckBox.isSelected());

        proxyConfiguration.setHttpHost(_httpProxyTextField.getText());
        // Parsing relies on the filter and verifier leaving 1 to 9 digits; for example "8080"
        // gives 8080.
        proxyConfiguration.setHttpPort(Integer.parseInt(_httpPortTextField.getText()));
        proxyConfiguration.setSslHost(_sslProxyTextField.getText());
        proxyConfiguration.setSslPort(Integer.parseInt(_sslPortTextField.getText()));
        proxyConfiguration.setFtpHost(_ftpProxyTextField.getText());
        proxyConfiguration.setFtpPort(Integer.parseInt(_ftpPortTextField.getText()));
        proxyConfiguration.setGopherHost(_gopherProxyTextField.getText());
        proxyConfiguration.setGopherPort(Integer.parseInt(_gopherPortTextField.getText()));
        proxyConfiguration.setSocksHost(_socksProxyTextField.getText());
        proxyConfiguration.setSocksPort(Integer.parseInt(_socksPortTextField.getText()));
        // Anything other than a selected v4 button, including neither button selected, saves
        // version 5.
        if (_socksV4RadioButton.isSelected()) {
            proxyConfiguration.setSocksVersion(4);
        } else {
            proxyConfiguration.setSocksVersion(5);
        }
        // The no-proxy list is saved as typed, with no parsing or splitting here.
        proxyConfiguration.setSkipProxyFor(_noProxyTextField.getText());

        String textUrl = _automaticProxyConfigurationURLTextField.getText();
        try {
            new URL(textUrl);
        } catch (MalformedURLException e) {
            if (textUrl != null && !textUrl.trim().equals("")) {
                textUrl = "http://" + textUrl.trim() + "/";
            }
        }
        proxyConfiguration.setAutoconfigUrl(textUrl);

        // Stored as "true"/"false" strings to match the parsing in the static block. The two Block
        // checkboxes are inverted, so ticking Block subframes stores ALLOW_SUBFRAMES as "false".
        _userBrowserContent.put(ALLOW_IMAGES, String.valueOf(_loadImagesChBox.isSelected()));
        _userBrowserContent.put(ALLOW_JAVASCRIPT, String.valueOf(_enableJavascriptChBox.isSelected()));
        _userBrowserContent.put(ALLOW_METAREDIRECTS, String.valueOf(!_blockMetaredirectsChBox.isSelected()));
        _userBrowserContent.put(ALLOW_PLUGINS, String.valueOf(_enablePluginsChBox.isSelected()));
        _userBrowserContent.put(ALLOW_SUBFRAMES, String.valueOf(!_blockSubframesChBox.isSelected()));

        // DOC_ATTR is updated in place as well, so the new flags take effect in this run without
        // re-reading preferences.
        DOC_ATTR.setAllowImages(_loadImagesChBox.isSelected());
        DOC_ATTR.setAllowJavascript(_enableJavascriptChBox.isSelected());
        DOC_ATTR.setAllowMetaRedirects(!_blockMetaredirectsChBox.isSelected());
        DOC_ATTR.setAllowSubframes(!_blockSubframesChBox.isSelected());
        DOC_ATTR.setAllowPlugins(_enablePluginsChBox.isSelected());

        dispose();
    }

    /**
     * Discards all edits; within this class only onOK writes to the proxy configuration, the
     * preferences or DOC_ATTR.
     */
    private void onCancel() {
        dispose();
    }

    /**
     * Base constraints for the PAC URL panel: column 1, horizontal fill, weights 0.87 and 1. Each
     * caller then overrides the cell and the weights it needs.
     */
    private GridBagConstraints getEditGBC() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0.87d;
        gbc.weighty = 1d;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        return gbc;
    }

    /**
     * Draws a title and an etched rule, a gray line with a white line one pixel below it, across
     * the top of the connection settings panel; the 17-pixel top inset reserves space under the
     * drawing.
     */
    private class CustomBorder implements Border {
        String title;

        CustomBorder(String title) {
            this.title = title;
        }

        public Insets getBorderInsets(Component c) {
            return new Insets(17, 0, 0, 0);
        }

        public boolean isBorderOpaque() {
            return false;
        }

        /**
         * Ignores x, y, width and height and paints in the component's own coordinates, so inside
         * the CompoundBorder the drawing lands in the outer EmptyBorder's margin. The rule starts
         * at x 120 (150 on Mac OS X and Linux), ends 10 pixels before the right edge, and the
         * title baseline is y 18.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            Graphics2D g2d = (Graphics2D) g;
            if (!Xpcom.isMacOSX() && !Xpcom.isLinux()) {
                g2d.setColor(Color.GRAY);
                g2d.drawLine(120, 15, c.getWidth() - 10, 15);
                g2d.setColor(Color.WHITE);
                g2d.drawLine(120, 16, c.getWidth() - 10, 16);
                g2d.setColor(Color.BLACK);
                g.drawString(title, 15, 18);
            } else {
                g2d.setColor(Color.GRAY);
                g2d.drawLine(150, 15, c.getWidth() - 10, 15);
                g2d.setColor(Color.WHITE);
                g2d.drawLine(150, 16, c.getWidth() - 10, 16);
                g2d.setColor(Color.BLACK);
                g.drawString(title, 12, 18);
            }
        }

    }

    /**
     * Content panel first, then connection settings; the constructor needs both panels and every
     * control to exist before it registers listeners.
     */
    private void setupUI() {
        setupContentPanel();
        setupConnectionSettingsPanel();
    }


    /**
     * Checkbox states come from DOC_ATTR, and the two Block boxes show the negation of their allow
     * flags.
     */
    private void setupContentPanel() {
        _loadImagesChBox = new JCheckBox("Automatically load images", DOC_ATTR.isAllowImages());
        _enableJavascriptChBox = new JCheckBox("Enable javascript", DOC_ATTR.isAllowJavascript());
        _enablePluginsChBox = new JCheckBox("Enable plugins", DOC_ATTR.isAllowPlugins());
        _blockSubframesChBox = new JCheckBox("Block subframes", !DOC_ATTR.isAllowSubframes());
        _blockMetaredirectsChBox = new JCheckBox("Block meta redirects", !DOC_ATTR.isAllowMetaRedirects());


        _contentPanel = new JPanel();
        // The 25-pixel outer top margin is the area where ContentPanelBorder paints its title,
        // above the checkboxes.
        _contentPanel.setBorder(new CompoundBorder(new EmptyBorder(25, 10, 0, 15), new ContentPanelBorder("Content")));
        _contentPanel.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        GroupLayout panelLayout = new GroupLayout(_contentPanel);
        _contentPanel.setLayout(panelLayout);
        // Three columns: images over JavaScript, plugins over block subframes, then block meta
        // redirects alone, with 5-pixel gaps. The vertical group puts them in two rows.
        panelLayout.setHorizontalGroup(panelLayout.createSequentialGroup()
                .add(panelLayout.createParallelGroup()
                        .add(_loadImagesChBox)
                        .add(_enableJavascriptChBox))
                .add(5, 5, 5)
                .add(panelLayout.createParallelGroup()
                        .add(_enablePluginsChBox)
                        .add(_blockSubframesChBox))
                .add(5, 5, 5)
                .add(_blockMetaredirectsChBox));

        panelLayout.setVerticalGroup(panelLayout.createSequentialGroup()
                .add(panelLayout.createParallelGroup()
                        .add(_loadImagesChBox)
                        .add(_enablePluginsChBox)
                        .add(_blockMetaredirectsChBox))
                .add(panelLayout.createParallelGroup()
                        .add(_enableJavascriptChBox)
                        .add(_blockSubframesChBox)));
    }

    /**
     * Stacks three areas: the mode radio buttons, the manual proxy grid and the PAC URL row.
     * setupManualProxyConfigurationPanel must run before the layout adds its panel and before the
     * SOCKS buttons are grouped.
     */
    private void setupConnectionSettingsPanel() {
        ButtonGroup buttonGroup;

        _connectionSettingsPanel = new JPanel();
        _connectionSettingsPanel.setLayout(new BoxLayout(_connectionSettingsPanel, BoxLayout.PAGE_AXIS));
        _connectionSettingsPanel.setBorder(new CompoundBorder(new EmptyBorder(11, 10, 0, 10), new CustomBorder("Connection settings")));

        JPanel configTypePanel = new JPanel();
        configTypePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        configTypePanel.setLayout(new BoxLayout(configTypePanel, BoxLayout.Y_AXIS));


        _directConnectionRadioButton = new JRadioButton();
        // Direct starts selected; the constructor then changes the selection to match the stored
        // proxy type.
        _directConnectionRadioButton.setSelected(true);
        _directConnectionRadioButton.setText("Direct connection to the Internet");
        _directConnectionRadioButton.setMnemonic('D');
        _directConnectionRadioButton.setDisplayedMnemonicIndex(0);
        configTypePanel.add(_directConnectionRadioButton);
        _webProxyAutoDiscoveryRadioButton = new JRadioButton();
        _webProxyAutoDiscoveryRadioButton.setText("Auto-detect proxy settings for this network");
        _webProxyAutoDiscoveryRadioButton.setMnemonic('A');
        _webProxyAutoDiscoveryRadioButton.setDisplayedMnemonicIndex(0);
        configTypePanel.add(_webProxyAutoDiscoveryRadioButton);

        _manualProxyConfigurationRadioButton = new JRadioButton();
        _manualProxyConfigurationRadioButton.setText("Manual proxy configuration:");
        _manualProxyConfigurationRadioButton.setMnemonic('M');
        _manualProxyConfigurationRadioButton.setDisplayedMnemonicIndex(0);
        configTypePanel.add(_manualProxyConfigurationRadioButton);

        setupManualProxyConfigurationPanel();

        final JPanel automaticURLPanel = new JPanel();
        automaticURLPanel.setBorder(new EmptyBorder(0, 0, 7, 0));
        automaticURLPanel.setLayout(new GridBagLayout());
        _automaticProxyConfigurationURLRadioButton = new JRadioButton();
        _automaticProxyConfigurationURLRadioButton.setText("Automatic proxy configuration URL");
        _automaticProxyConfigurationURLRadioButton.setMnemonic('U');
        // Index 30 of "Automatic proxy configuration URL" is the U of "URL", matching the
        // mnemonic.
        _automaticProxyConfigurationURLRadioButton.setDisplayedMnemonicIndex(30);

        _automaticProxyConfigurationURLTextField = new JTextField();

        // Row 0 holds the radio button with weighty 0.6, and row 1 holds the URL field.
        GridBagConstraints gbc = getEditGBC();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1d;
        gbc.weighty = 0.6d;
        automaticURLPanel.add(_automaticProxyConfigurationURLRadioButton, gbc);

        gbc = getEditGBC();
        gbc.gridx = 0;
        gbc.gridy = 1;
        // The 20-pixel left inset indents the URL field relative to its radio button.
        gbc.insets = new Insets(0, 20, 0, 0);
        automaticURLPanel.add(_automaticProxyConfigurationURLTextField, gbc);

        GroupLayout contentPanelLayout = new GroupLayout(_connectionSettingsPanel);
        _connectionSettingsPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(contentPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(configTypePanel).add(_manualProxyConfigurationPanel).add(automaticURLPanel));
        contentPanelLayout.setVerticalGroup(contentPanelLayout.createSequentialGroup()
                .add(configTypePanel).add(_manualProxyConfigurationPanel).add(automaticURLPanel));

        // Two separate groups: SOCKS v4/v5, and the four connection modes, so selecting one mode
        // deselects the others and fires their item listeners.
        buttonGroup = new ButtonGroup();
        buttonGroup.add(_socksV4RadioButton);
        buttonGroup.add(_socksV5RadioButton);

        buttonGroup = new ButtonGroup();
        buttonGroup.add(_directConnectionRadioButton);
        buttonGroup.add(_webProxyAutoDiscoveryRadioButton);
        buttonGroup.add(_manualProxyConfigurationRadioButton);
        buttonGroup.add(_automaticProxyConfigurationURLRadioButton);
    }

    /**
     * Builds the manual proxy grid: right-aligned labels, a host column, Port labels and a port
     * column. The share checkbox sits under the HTTP row, the SOCKS version buttons under SOCKS,
     * and the No proxy field spans the host and port columns at the bottom.
     */
    private void setupManualProxyConfigurationPanel() {
        _httpProxyTextField = new JTextField();
        _httpPortTextField = new PortTextField();
        _useThisProxyServerCheckBox = new JCheckBox("Use this proxy server for all protocols");
        _useThisProxyServerCheckBox.setMnemonic('T');
        // Index 4 is the t of "this", matching mnemonic T.
        _useThisProxyServerCheckBox.setDisplayedMnemonicIndex(4);
        _sslProxyTextField = new JTextField();
        _sslPortTextField = new PortTextField();
        _ftpProxyTextField = new JTextField();
        _ftpPortTextField = new PortTextField();
        _gopherProxyTextField = new JTextField();
        _gopherPortTextField = new PortTextField();
        _socksProxyTextField = new JTextField();
        _socksPortTextField = new PortTextField();
        _socksV4RadioButton = new JRadioButton("SOCKS v4");
        _socksV4RadioButton.setMnemonic('4');
        // Index 7 is the version digit in both "SOCKS v4" and "SOCKS v5".
        _socksV4RadioButton.setDisplayedMnemonicIndex(7);
        _socksV5RadioButton = new JRadioButton("SOCKS v5");
        _socksV5RadioButton.setMnemonic('5');
        _socksV5RadioButton.setDisplayedMnemonicIndex(7);
        _noProxyTextField = new JTextField();
        final JLabel httpProxyLb = new JLabel("HTTP Proxy:");
        final JLabel sslProxyLb = new JLabel("SSL Proxy:");
        final JLabel ftpProxyLb = new JLabel("FTP Proxy:");
        final JLabel gopherProxyLb = new JLabel("Gopher Proxy:");
        final JLabel socksProxyLb = new JLabel("SOCKS Proxy:");
        final JLabel noProxyLb = new JLabel("No proxy for:");

        final JLabel httpPortLb = new JLabel("Port:");
        final JLabel sslPortLb = new JLabel("Port:");
        final JLabel ftpPortLb = new JLabel("Port:");
        final JLabel gopherPortLb = new JLabel("Port:");
        final JLabel socksPortLb = new JLabel("Port:");

        _manualProxyConfigurationPanel = new JPanel();
        GroupLayout panelLayout = new GroupLayout(_manualProxyConfigurationPanel);
        _manualProxyConfigurationPanel.setLayout(panelLayout);

        // Port fields are added through getTextField because PortTextField is a wrapper and not
        // itself a component.
        panelLayout.setHorizontalGroup(
                panelLayout.createSequentialGroup()
                        .add(5, 5, 5)
                        .add(panelLayout.createParallelGroup(GroupLayout.TRAILING)
                                .add(httpProxyLb)
                                .add(sslProxyLb)
                                .add(ftpProxyLb)
                                .add(gopherProxyLb)
                                .add(socksProxyLb)
                                .add(noProxyLb)
                        )
                        .add(3, 3, 3)
                        .add(panelLayout.createParallelGroup(GroupLayout.LEADING)

                                .add(panelLayout.createSequentialGroup()

                                        .add(panelLayout.createParallelGroup(GroupLayout.LEADING)
                                                .add(_httpProxyTextField)
                                                .add(_useThisProxyServerCheckBox)
                                                .add(_sslProxyTextField)
                                                .add(_ftpProxyTextField)
                                                .add(_gopherProxyTextField)
                                                .add(_socksProxyTextField)
                                                .add(panelLayout.createSequentialGroup()
                                                        .add(_socksV4RadioButton)
                                                        .add(5, 5, 5)
                                                        .add(_socksV5RadioButton)
                                                )
                                        )
                                        .add(10, 10, 10)
                                        .add(panelLayout.createParallelGroup(GroupLayout.LEADING)
                                                .add(httpPortLb)
                                                .add(sslPortLb)
                                                .add(ftpPortLb)
                                                .add(gopherPortLb)
                                                .add(socksPortLb)
                                        )
                                        .add(3, 3, 3)
                                        .add(panelLayout.createParallelGroup(GroupLayout.LEADING)
                                                .add(_httpPortTextField.getTextField())
                                                .add(_sslPortTextField.getTextField())
                                                .add(_ftpPortTextField.getTextField())
                                                .add(_gopherPortTextField.getTextField())
                                                .add(_socksPortTextField.getTextField())
                                        )
                                )
                                .add(_noProxyTextField)
                        )
        );
        // Each protocol row is baseline-aligned across label, host field, Port label and port
        // field, with 2-pixel gaps between rows and 5 pixels at the bottom.
        panelLayout.setVerticalGroup(panelLayout.createSequentialGroup()
                .add(panelLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(httpProxyLb)
                        .add(_httpProxyTextField)
                        .add(httpPortLb)
                        .add(_httpPortTextField.getTextField()))
                .add(2, 2, 2)
                .add(_useThisProxyServerCheckBox)
                .add(2, 2, 2)
                .add(panelLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(sslProxyLb)
                        .add(_sslProxyTextField)
                        .add(sslPortLb)
                        .add(_sslPortTextField.getTextField()))
                .add(2, 2, 2)
                .add(panelLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(ftpProxyLb)
                        .add(_ftpProxyTextField)
                        .add(ftpPortLb)
                        .add(_ftpPortTextField.getTextField()))
                .add(2, 2, 2)
                .add(panelLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(gopherProxyLb)
                        .add(_gopherProxyTextField)
                        .add(gopherPortLb)
                        .add(_gopherPortTextField.getTextField()))
                .add(2, 2, 2)
                .add(panelLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(socksProxyLb)
                        .add(_socksProxyTextField)
                        .add(socksPortLb)
                        .add(_socksPortTextField.getTextField()))
                .add(2, 2, 2)
                .add(panelLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(_socksV4RadioButton)
                        .add(_socksV5RadioButton))
                .add(2, 2, 2)
                .add(panelLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(noProxyLb)
                        .add(_noProxyTextField))
                .add(5, 5, 5));
    }

    /**
     * Same etched-title style as CustomBorder, for the Content panel: a 5-pixel inset, the rule at
     * y 16 and 17 starting at x 65 (75 on Mac OS X and Linux), and the title baseline at y 20.
     */
    private class ContentPanelBorder implements Border {

        private String title;

        ContentPanelBorder(String title) {
            this.title = title;
        }

        public Insets getBorderInsets(Component c) {
            return new Insets(5, 0, 0, 0);
        }

        public boolean isBorderOpaque() {
            return false;
        }

        /**
         * Also paints in component coordinates, so the title falls in the 25-pixel EmptyBorder
         * margin set in setupContentPanel.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            Graphics2D g2d = (Graphics2D) g;
            if (!Xpcom.isMacOSX() && !Xpcom.isLinux()) {
                g2d.setColor(Color.GRAY);
                g2d.drawLine(65, 16, c.getWidth() - 10, 16);
                g2d.setColor(Color.WHITE);
                g2d.drawLine(65, 17, c.getWidth() - 10, 17);
                g2d.setColor(Color.BLACK);
                g.drawString(title, 15, 20);
            } else {
                g2d.setColor(Color.GRAY);
                g2d.drawLine(75, 16, c.getWidth() - 10, 16);
                g2d.setColor(Color.WHITE);
                g2d.drawLine(75, 17, c.getWidth() - 10, 17);
                g2d.setColor(Color.BLACK);
                g.drawString(title, 12, 20);
            }
        }
    }

    /**
     * Text field wrapper used for port input
     */
    private class PortTextField {
        /**
         * The wrapped field; layouts and document listeners reach it through getTextField, and
         * getText and setText pass straight through to it.
         */
        private JTextField field;
        private final Color bgColorEnabled = Color.WHITE;
        private final Color bgColorDisable;

        /**
         * The disabled background is fixed per platform at construction. The formatter hands Swing
         * the IntFilter, so every insert and replace in the field is stripped to digits.
         */
        public PortTextField() {
            if (!Xpcom.isMacOSX() && !Xpcom.isLinux()) {
                //fixed gray background for the disabled state
                bgColorDisable = new Color(0xd4, 0xd0, 0xc8);
            } else {
                //default text field background
                bgColorDisable = new JTextField().getBackground();
            }
            // Overriding getDocumentFilter is how InternationalFormatter installs IntFilter on the
            // field's document; each formatter keeps one filter instance.
            field = new JFormattedTextField(new InternationalFormatter() {
                private DocumentFilter filter = new IntFilter();

                protected DocumentFilter getDocumentFilter() {
                    return filter;
                }
            });
            // Swing runs the verifier when focus tries to leave the field, and onOK also calls it
            // directly.
            field.setInputVerifier(new PortVerifier());

        }

        public String getText() {
            return field.getText();
        }

        public void setText(String text) {
            field.setText(text);
        }

        public JTextField getTextField() {
            return field;
        }

        /**
         * Sets the background before enabling: white when enabled, the platform disabled colour
         * otherwise. updateManualProxyConfiguration calls this method rather than the component's
         * own setEnabled.
         */
        public void setEnabled(boolean enabled) {
            if (enabled) {
                field.setBackground(bgColorEnabled);
            } else {
                field.setBackground(bgColorDisable);
            }
            field.setEnabled(enabled);
        }
    }

    /**
     * Verify integer data in field
     */
    private class PortVerifier extends InputVerifier {
        //maximum number of characters kept in the field
        private final int stringLenth = 9;

        /**
         * Casts without checking, so it only fits JFormattedTextField components. Empty text
         * becomes "0", and text longer than nine characters is cut to its first nine, for example
         * "1234567890" to "123456789". The result is the field's isEditValid.
         */
        @Override
        public boolean verify(JComponent component) {
            JFormattedTextField field = (JFormattedTextField) component;
            String text = field.getText();
            if (text == null || text.equals("")) {
                field.setText("0");
            } else if (text.length() > stringLenth) {
                field.setText(text.substring(0, stringLenth));
            }
            return field.isEditValid();
        }
    }

    /**
     * Removes non-digit characters from the input string
     */
    private class IntFilter extends DocumentFilter {

        /**
         * Typed or pasted text is stripped of non-digits before it reaches the document, so
         * pasting "80:80" inserts "8080".
         */
        @Override
        public void insertString(DocumentFilter.FilterBypass fb,
                                 int offset, String string,
                                 AttributeSet attr) throws BadLocationException {
            StringBuilder builder = filtering(string);
            super.insertString(fb, offset, builder.toString(), attr);
        }

        @Override
        public void replace(DocumentFilter.FilterBypass fb,
                            int offset, int length,
                            String string,
                            AttributeSet attr) throws BadLocationException {
            // A null string means a pure removal and is passed through unchanged.
            if (string != null) {
                StringBuilder builder = filtering(string);
                string = builder.toString();
            }
            super.replace(fb, offset, length, string, attr);
        }

        /**
         * Walks backwards, so deleting a character never shifts the indices still to be visited;
         * for example "8a0" is scanned as 0, a, 8 and returns "80".
         */
        private StringBuilder filtering(String string) {
            StringBuilder builder = new StringBuilder(string);
            for (int i = builder.length() - 1; i >= 0; i--) {
                int cp = builder.codePointAt(i);
                // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0 to 9.
                if (!Character.isDigit(cp)) {
                    builder.deleteCharAt(i);
                    //Handle surrogate pair.
                    if (Character.isSupplementaryCodePoint(cp)) {
                        i--;
                        builder.deleteCharAt(i);
                    }
                }
            }
            return builder;
        }
    }
}
