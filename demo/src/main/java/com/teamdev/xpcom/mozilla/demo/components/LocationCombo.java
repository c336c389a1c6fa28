/*
 * Provides an editable combo box that serves as a browser address bar. Its editor pairs a site
 * icon with a text field. Pressing Enter in the field, or picking an entry with the mouse, calls
 * setLocation. That method tells every LocationListener to navigate and then refreshes the icon
 * from the field's text. Typed addresses are normalized and inserted at the top of the list if
 * they are new. Icons are cached per host in hostIcons, which the editor fills and the list
 * renderer reads.
 */
package com.teamdev.xpcom.mozilla.demo.components;

import com.teamdev.xpcom.mozilla.demo.LocationListener;
import com.teamdev.xpcom.mozilla.demo.components.icon.IconBuilder;
import com.teamdev.xpcom.mozilla.demo.components.icon.IconLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class LocationCombo extends JComboBox {

  private static final long serialVersionUID = -8346148454465688521L;

  /**
   * The image path is resolved relative to this class's package.
   */
  private static final Icon DEFAULT_ICON = new ImageIcon(
      LocationCombo.class.getResource("res/doc.gif"));

  private static final String HTTP_PROTOCOL_ID = "http://";

  private static final String DEFAULT_URL_PATTERN = "http://www.{0}.com";

  private static final String HTTP_URL_PATTERN = "http://{0}/";

  /**
   * Maps a host to its icon. loadIcon fills it and the renderer reads it. A host whose icon fails
   * to load is stored with DEFAULT_ICON, so the load is not tried again.
   */
  private Map<String, Icon> hostIcons = new HashMap<String, Icon>();

  /**
   * This field is initialized before the constructor body runs, so setEditor and the listener
   * wiring can use it.
   */
  private MyEditor myEditor = new MyEditor();

  public void addLocationListener(LocationListener locationListener) {
    // LocationListeners are kept in JComponent's listenerList under their own class key, so they
    // stay separate from the combo's ActionListeners.
    listenerList.add(LocationListener.class, locationListener);
  }

  public void removeLocationListener(LocationListener locationListener) {
    listenerList.remove(LocationListener.class, locationListener);
  }

  /**
   * "TEXT" means the address was typed, so it is also added to the list. "COMBO" means it was
   * picked from the list, where it already is. Any other value notifies no one but still reloads
   * the icon.
   */
  private void setLocation(String url, String parentComponent) {
    if (parentComponent.equals("TEXT")) {
      LocationListener[] listeners = listenerList.getListeners(LocationListener.class);
      for (LocationListener locationListener : listeners) {
        locationListener.browserNavigate(url);
      }
      addUrlToComboBox(url);
    } else if (parentComponent.equals("COMBO")) {
      LocationListener[] listeners = listenerList.getListeners(LocationListener.class);
      for (LocationListener locationListener : listeners) {
        locationListener.browserNavigate(url);
      }
    }
    // loadIcon reads the text field, not url, so the icon follows whatever the editor is showing.
    myEditor.loadIcon();
  }

  private void addUrlToComboBox(String url) {
    final String newUrl;
    if (url.startsWith(HTTP_PROTOCOL_ID)) {
      newUrl = url;
    } else if (!url.startsWith(HTTP_PROTOCOL_ID) && !url.startsWith("https://") &&
        !url.startsWith("ftp://")) {
      newUrl = MessageFormat.format(HTTP_URL_PATTERN, url);
    } else {
      newUrl = url;
    }
    ComboBoxModel comboBoxModel = getModel();
    boolean existUrl = false;
    for (int i = 0; i < comboBoxModel.getSize(); i++) {
      String elementComboBox = (String) comboBoxModel.getElementAt(i);
      if (elementComboBox.equals(newUrl) || elementComboBox.equals(url)) {
        existUrl = true;
        break;
      }
    }
    if (!existUrl) {
        // A new entry goes to the top and is selected, so the most recent address comes first.
        insertItemAt(newUrl, 0);
        setSelectedIndex(0);
    }
  }
  
  public LocationCombo() {
    setRenderer(new MyCellRenderer());
    setEditor(myEditor);
    setEditable(true);
    myEditor.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Enter in the text field fires the field's action listeners, and the raw text is sent on
        // as a typed location.
        setLocation(myEditor.getInputBox().getText(), "TEXT");
      }
    });
    addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Navigation happens only when the change event carries a nonzero modifier mask, as a
        // mouse pick in the list does. Selection changes without modifiers do not navigate.
        if (event.getActionCommand().equals("comboBoxChanged") && event.getModifiers() > 0) {
          String selectedItem = (String) getSelectedItem();
          // A null or empty selection is ignored.
          if (selectedItem != null && !selectedItem.equals("")) {
            setLocation((String) getSelectedItem(), "COMBO");
          }
        }
      }
    });
  }
  
  public MyEditor getMyEditor() {
    return myEditor;
  }

  public void setURLText(String uri) {
    myEditor.setText(uri);
  }

  /**
   * Returns "" when the text cannot be parsed as a URL. The renderer then looks up "" in
   * hostIcons, which normally yields no icon.
   */
  private static String getHost(String url) {
    String result = "";
    try {
      result = new URL(url).getHost();
    } catch (MalformedURLException e) {
    }
    return result;
  }

  /**
   * Focus goes straight to the editor's text field instead of to the combo itself.
   */
  public void requestFocus() {
    myEditor.requestFocus();
  }

  /**
   * Acts as the combo's editor: a panel with the icon on the left and the text field filling the
   * rest. Action listeners are attached to the text field, so Enter in the field is what triggers
   * them.
   */
  public class MyEditor extends JPanel implements ComboBoxEditor {

    /**
     * These are the state codes for setFocusAndSelectedText. STATE_FOCUS_GAINED has no branch
     * there, so passing it does nothing.
     */
    public static final int STATE_END_LOADING = 0;
    public static final int STATE_FOCUS_GAINED = 1;
    public static final int STATE_FOCUS_LOST = 2;
    public static final int STATE_TAB_CHANGED = 3;

    private Object oldValue;
    private JTextField inputBox;
    private JLabel icon;
    private LocationPopupMenu popupMenu;

    private IconBuilder iconBuilder = IconBuilder.createBuilder();

    public MyEditor() {
      inputBox = new JTextField();
      icon = new JLabel();
      init();
    }

    private void init() {
      setBorder(null);
      setLayout(new BorderLayout());
      setBackground(inputBox.getBackground());
      // This replaces the label created in the constructor. The earlier label is never added to
      // the panel.
      icon = new JLabel(DEFAULT_ICON);
      // A fixed 20x20 size keeps the text field from shifting when icons of different sizes are
      // swapped in.
      icon.setPreferredSize(new Dimension(20, 20));
      inputBox.setBorder(null);
      String ctrlDownKey = "CTRL_ENTER";
      inputBox.getInputMap()
          .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK), ctrlDownKey);
      inputBox.getActionMap().put(ctrlDownKey, new AbstractAction() {
        
        private static final long serialVersionUID = -2314835413235590418L;

        public void actionPerformed(ActionEvent e) {
          String text = inputBox.getText();
          String newURL = null;
          if (!text.startsWith(HTTP_PROTOCOL_ID) && !text.startsWith("https://") &&
              !text.startsWith("ftp://")) {
            newURL = MessageFormat.format(DEFAULT_URL_PATTERN, text);
          } else {
            newURL = text;
          }
          inputBox.setText(newURL);
          inputBox.postActionEvent();
        }
      });
      add(icon, BorderLayout.WEST);
      add(inputBox, BorderLayout.CENTER);
      popupMenu = new LocationPopupMenu(inputBox);
      inputBox.setComponentPopupMenu(popupMenu.getMenu());
      inputBox.addMouseListener(new MouseAdapter() {

        // Set when the mouse enters an unfocused field, so the first click into it selects the
        // whole address instead of placing the caret.
        private boolean firstClicked;

        public void mouseEntered(MouseEvent e) {
          firstClicked = !inputBox.isFocusOwner();
        }

        public void mousePressed(MouseEvent e) {
          // This branch runs only for presses without BUTTON1 in the modifiers. It refreshes which
          // popup items are enabled before the context menu appears.
          if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0 &&
              (e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            String selectedText = inputBox.getSelectedText();
            if (selectedText == null && firstClicked) {
              inputBox.selectAll();
            }
            firstClicked = false;
            popupMenu.createMenu();
          }
        }

        public void mouseReleased(MouseEvent e) {
          // On a release without BUTTON3, the first click into the field selects all the text if
          // nothing is already selected. The flag is then cleared, so later clicks place the caret
          // normally.
          if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == 0) {
            String selectedText = inputBox.getSelectedText();
            if (selectedText == null && firstClicked) {
              inputBox.selectAll();
            }
            firstClicked = false;
          }
        }
      });
      inputBox.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent event) {
          // The selection is cleared on focus loss, except when the loss is temporary and focus
          // goes to a JRootPane.
          if ((!event.isTemporary()) || !(event.getOppositeComponent() instanceof JRootPane)) {
            setFocusAndSelectedText(STATE_FOCUS_LOST);
          }
        }
      });
    }
    
    /**
     * The tab-changed and end-of-loading states are deferred with invokeLater, so they run after
     * the events already queued. The tab-changed state selects the text only when the field shows
     * "about:blank" and already owns focus. The focus-lost state simply collapses any selection.
     */
    public void setFocusAndSelectedText(int state) {
      if (state == STATE_FOCUS_LOST) {
        if (inputBox.getSelectedText() != null) {
          inputBox.select(0, 0);
        }
      }else if (state == STATE_TAB_CHANGED) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if (inputBox.getText().equals("about:blank") &&
                inputBox.isFocusOwner()) {
              inputBox.selectAll();
              inputBox.requestFocusInWindow();
            }
          }
        });
      }else if (state == STATE_END_LOADING) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            inputBox.selectAll();
            inputBox.requestFocusInWindow();
          }
        });
      }
    }

    public JTextField getInputBox() {
      return inputBox;
    }

    /**
     * Text that java.net.URL cannot parse shows DEFAULT_ICON and is not cached. For a parsable
     * address, a cached host reuses its icon. Otherwise the icon is fetched, and a null result or
     * any exception falls back to DEFAULT_ICON, which is stored for that host.
     */
    void loadIcon() {
      try {
        URL inputURL = new URL(inputBox.getText());
        String host = inputURL.getHost();
        if (hostIcons.containsKey(host)) {
          icon.setIcon(hostIcons.get(host));
        } else {
          try {
            Icon newIcon = loadIcon(inputURL.toString());
            newIcon = newIcon != null ? newIcon : DEFAULT_ICON;
            icon.setIcon(newIcon);
            hostIcons.put(host, newIcon);
          } catch (Exception e) {
            icon.setIcon(DEFAULT_ICON);
            hostIcons.put(host, DEFAULT_ICON);
          }
        }
        icon.repaint();
      } catch (MalformedURLException e) {
        icon.setIcon(DEFAULT_ICON);
        icon.repaint();
      }
    }

    /**
     * This is what setURLText reaches. Unlike setItem, it also refreshes the icon for the new
     * text.
     */
    void setText(String text) {
      inputBox.setText(text);
      loadIcon();
    }

    /**
     * A new IconLoader is made on each call. Any exception it throws is handled by the caller's
     * fallback to DEFAULT_ICON.
     */
    private Icon loadIcon(String url) throws Exception {
      IconLoader iconLoader = iconBuilder.newIconLoader();
      return iconLoader.loadFromURL(url);
    }

    public void requestFocus() {
      inputBox.requestFocusInWindow();
    }
    
    public void addActionListener(ActionListener l) {
      inputBox.addActionListener(l);
    }

    public Component getEditorComponent() {
      return this;
    }

    /**
     * When the last item set was not a String, this tries to return an object of the same type. If
     * the text is unchanged, it returns that object itself. Otherwise it calls the class's
     * valueOf(String) by reflection, so an Integer 5 with text "7" gives Integer.valueOf("7"). If
     * that fails, the plain text is returned.
     */
    public Object getItem() {
      Object newValue = inputBox.getText();
      if (oldValue != null && !(oldValue instanceof String)) {
        if (newValue.equals(oldValue.toString())) {
          return oldValue;
        } else {
          Class cls = oldValue.getClass();
          try {
            Method method = cls.getMethod("valueOf", String.class);
            newValue = method.invoke(oldValue, inputBox.getText());
          } catch (Exception ex) {
          }
        }
      }
      return newValue;
    }

    public void removeActionListener(ActionListener l) {
      inputBox.removeActionListener(l);
    }

    public void selectAll() {
      inputBox.selectAll();
    }

    /**
     * A null item shows "about:blank" and leaves oldValue as it was.
     */
    public void setItem(Object anObject) {
      if (anObject != null) {
        inputBox.setText(anObject.toString());
        oldValue = anObject;
      } else {
        inputBox.setText("about:blank");
      }
    }
  }

  /**
   * Renders each list entry as one label that shows the address text and, when cached, the icon
   * for its host.
   */
  private class MyCellRenderer extends JPanel implements ListCellRenderer {
    private static final long serialVersionUID = -2274314133433245087L;
    JLabel icon;

    MyCellRenderer() {
      setBorder(null);
      icon = new JLabel();
      icon.setBorder(new EmptyBorder(1, 4, 1, 0));
      setLayout(new BorderLayout());
      add(icon, BorderLayout.WEST);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus) {
      // value must be non-null, since toString is called on it directly.
      String text = value.toString();
      icon.setText(text);
      // JComboBox passes index -1 for the closed box. There only the text is updated, and the icon
      // and colours are left unchanged.
      if (index != -1) {
        // A host with no cached icon gets null, so the entry shows no icon.
        icon.setIcon(hostIcons.get(getHost(text)));
        if (isSelected) {
          icon.setForeground(list.getSelectionForeground());
          setBackground(list.getSelectionBackground());
        } else {
          icon.setForeground(list.getForeground());
          setBackground(list.getBackground());
        }
      }
      return this;
    }
  }
  
}
