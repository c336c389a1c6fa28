/*
 * Lays out print preview controls: Print, a page spinner with an "of N" label, portrait and
 * landscape radio buttons, a paper size box, a backgrounds checkbox and Close at the right. Each
 * control reports through an adaptor that forwards its Swing event to a pluggable
 * ToolBarActionHandler when one is set and otherwise ignores it. The owner sets the handlers,
 * calls setPageCount whenever the preview's page count changes and uses setEnabled to lock the
 * controls while the preview is not ready. Orientation clicks arrive wrapped in OrientationAction,
 * which carries the chosen orientation.
 */
package com.teamdev.xpcom.mozilla.demo.components;

import com.teamdev.jxbrowser.printing.PaperSize;
import com.teamdev.jxbrowser.printing.PrintSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PrintPreviewToolBar extends JPanel {

  private static final long serialVersionUID = -960576875823621036L;

  /**
   * ActionEvent that also carries the picked orientation; source, id and command are copied from
   * the radio button's event unchanged.
   */
  public class OrientationAction extends ActionEvent {
    private final PrintSettings.PageOrientation orientation;

    private static final long serialVersionUID = -5054016618201294279L;

    public OrientationAction(Object source, int id, String command, PrintSettings.PageOrientation orientation) {
      super(source, id, command);
      this.orientation = orientation;
    }

    public PrintSettings.PageOrientation getOrientation() {
      return orientation;
    }
  }

  /**
   * Callback for one toolbar control, typed by the event it receives: ActionEvent, ChangeEvent or
   * OrientationAction for the controls here.
   */
  public interface ToolBarActionHandler<T extends EventObject> {
    void performed(T event);
  }

  /**
   * All handlers start null; a null handler makes its control do nothing.
   */
  private ToolBarActionHandler<ActionEvent> printBtnHandler;
  private ToolBarActionHandler<ChangeEvent> scrollPageHandler;
  private ToolBarActionHandler<OrientationAction> orientationChangedHandler;
  private ToolBarActionHandler<ActionEvent> paperSizeChangedHandler;
  private ToolBarActionHandler<ActionEvent> backgroudsFlagChangedHandler;
  private ToolBarActionHandler<ActionEvent> closeBtnHandler;

  private JPanel controlPanel;
  private JButton printBtn;
  private JSpinner scrollerSpinner;
  /**
   * Model behind the page spinner; its maximum is the page count and its value the shown page,
   * both starting at 1.
   */
  private SpinnerNumberModel pageScroller;
  private JLabel pageCount;
  private JRadioButton portraitRBtn;
  private JRadioButton landscapeRBtn;
  private JComboBox paperSizeCb;
  private JCheckBox backgroundsCb;

  private JButton closeBtn;

  private class PrintAdaptor extends AbstractAction {

    private static final long serialVersionUID = -3346435676939151726L;

    PrintAdaptor() {
      super("Print...");
    }

    public void actionPerformed(ActionEvent e) {
      if (null != printBtnHandler) {
        printBtnHandler.performed(e);
      }
    }
  }

  /**
   * Runs on every change of the page model, including those caused by setPageCount, not only on
   * user clicks.
   */
  private class ScrollPageAdaptor implements ChangeListener {

    public void stateChanged(ChangeEvent e) {
      if (null != scrollPageHandler) {
        scrollPageHandler.performed(e);
      }
    }

  }

  private class ChangeOrientationAdaptor implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (null != orientationChangedHandler) {
        // Both radio buttons share this listener, so the orientation is chosen by identity: the
        // portrait button gives Portrait, any other source Landscape.
        orientationChangedHandler.performed(new OrientationAction(e.getSource(), e.getID(),
            e.getActionCommand(), ((e.getSource() == portraitRBtn) ? PrintSettings.PageOrientation.Portrait : PrintSettings.PageOrientation.Landscape)));
      }
    }
  }

  private class ChangePageSizeAdaptor implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (null != paperSizeChangedHandler) {
        paperSizeChangedHandler.performed(e);
      }
    }
  }

  /**
   * A JCheckBox built from this action fires it on each toggle; the handler reads the box's state
   * from the event source.
   */
  private class BackgroundsAdaptor extends AbstractAction {

    private static final long serialVersionUID = -8500945920267768938L;

    BackgroundsAdaptor() {
      super("Print backgrounds");
      putValue(SHORT_DESCRIPTION, "Print background colors and images");
    }

    public void actionPerformed(ActionEvent e) {
      if (null != backgroudsFlagChangedHandler) {
        backgroudsFlagChangedHandler.performed(e);
      }
    }
  }

  private class CloseAdaptor extends AbstractAction {

    private static final long serialVersionUID = -24289919366646003L;

    CloseAdaptor() {
      super("Close");
    }

    public void actionPerformed(ActionEvent e) {
      if (null != closeBtnHandler) {
        closeBtnHandler.performed(e);
      }
    }
  }

  PrintPreviewToolBar() {
    setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EmptyBorder(0, 3, 0, 3)));
    // Shared preferred size of the Print and Close buttons.
    Dimension btnPreferredSize = new Dimension(100, 24);

    controlPanel = new JPanel();

    printBtn = new JButton(new PrintAdaptor());
    printBtn.setPreferredSize(btnPreferredSize);

    // Starts with value, minimum and maximum all 1, so page 1 is the only page until setPageCount.
    // Next and previous are swapped: the up arrow lowers the page number and the down arrow raises
    // it, e.g. at page 3 of 5 up gives 2 and down gives 4; at page 1 up yields null from the base
    // model, so the value stays.
    pageScroller = new SpinnerNumberModel(1, 1, 1, 1) {
      @Override
      public Object getNextValue() {
        return super.getPreviousValue();
      }

      @Override
      public Object getPreviousValue() {
        return super.getNextValue();
      }
    };

    pageScroller.addChangeListener(new ScrollPageAdaptor());
    scrollerSpinner = new JSpinner(pageScroller);
    scrollerSpinner.setPreferredSize(new Dimension(50, 24));
    pageCount = new JLabel("of 1");

    portraitRBtn = new JRadioButton();
    landscapeRBtn = new JRadioButton();

    // Icons are looked up relative to this class's package under res, so those images must be on
    // the classpath.
    portraitRBtn.setIcon(new ImageIcon(getClass().getResource("res/portrait.png")));
    portraitRBtn.setSelectedIcon(new ImageIcon(getClass().getResource("res/portrait_sel.png")));
    // Portrait starts selected; the ButtonGroup below keeps one of the two buttons selected at a
    // time.
    portraitRBtn.setSelected(true);
    portraitRBtn.setToolTipText("Portrait");

    landscapeRBtn.setIcon(new ImageIcon(getClass().getResource("res/landscape.png")));
    landscapeRBtn.setSelectedIcon(new ImageIcon(getClass().getResource("res/landscape_sel.png")));
    landscapeRBtn.setToolTipText("Landscape");

    ChangeOrientationAdaptor orientationAdatptor = new ChangeOrientationAdaptor();
    portraitRBtn.addActionListener(orientationAdatptor);
    landscapeRBtn.addActionListener(orientationAdatptor);
    ButtonGroup group = new ButtonGroup();
    group.add(portraitRBtn);
    group.add(landscapeRBtn);

    // Only A4, A3 and A5 are offered; A4 comes first and is the initial selection.
    Vector<PaperSize> paperNames = new Vector<PaperSize>();
    paperNames.add(PaperSize.A4);
    paperNames.add(PaperSize.A3);
    paperNames.add(PaperSize.A5);
    paperSizeCb = new JComboBox(new DefaultComboBoxModel(paperNames));
    // The handler reads the selected PaperSize from the combo box given as the event source.
    paperSizeCb.addActionListener(new ChangePageSizeAdaptor());

    closeBtn = new JButton(new CloseAdaptor());
    closeBtn.setPreferredSize(btnPreferredSize);

    backgroundsCb = new JCheckBox(new BackgroundsAdaptor());

    setLayout(new BorderLayout());
    controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    controlPanel.add(printBtn);
    controlPanel.add(new JLabel("Pages"));
    controlPanel.add(scrollerSpinner);
    controlPanel.add(pageCount);
    controlPanel.add(new JSeparator(SwingConstants.VERTICAL));

    // Vertical separator given a 2x25 preferred size; the first, plain separator keeps its default
    // size.
    class MySeparator extends JSeparator {
      public MySeparator() {
        super(SwingConstants.VERTICAL);
        setPreferredSize(new Dimension(2, 25));
      }
    }
    controlPanel.add(new MySeparator());

    controlPanel.add(portraitRBtn);
    controlPanel.add(landscapeRBtn);
    controlPanel.add(new MySeparator());
    controlPanel.add(new JLabel("Paper size:"));
    controlPanel.add(paperSizeCb);
    controlPanel.add(new MySeparator());
    controlPanel.add(backgroundsCb);

    // Controls sit at the west; the close panel fills the centre with a right-aligned flow, so
    // Close lands at the right edge.
    add(controlPanel, BorderLayout.WEST);
    JPanel closePanel = new JPanel();
    closePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 7));
    closePanel.add(closeBtn);
    closePanel.setMinimumSize(new Dimension(105, 24));
    add(closePanel, BorderLayout.CENTER);
  }

  /*
   * @see java.awt.Component#setEnabled(boolean)
   */
  @Override
  public void setEnabled(boolean enabled) {
    // Switches every control except Close, so the panel can still be closed while its preview is
    // being prepared.
    printBtn.setEnabled(enabled);
    scrollerSpinner.setEnabled(enabled);
    pageCount.setEnabled(enabled);
    portraitRBtn.setEnabled(enabled);
    landscapeRBtn.setEnabled(enabled);
    paperSizeCb.setEnabled(enabled);
    backgroundsCb.setEnabled(enabled);
  }

  public void setPageCount(int count) {
    // Both steps notify the spinner's listeners when they change something, so the scroll handler
    // runs: at page 3 of 5 with a new count of 7, setMaximum fires with value 3, then setValue
    // fires with 1. If the count is unchanged and the value is already 1, nothing fires.
    pageScroller.setMaximum(count);
    pageScroller.setValue(1);
    pageCount.setText("of " + count);
    repaint();
  }

  /**
   * @return the printBtnHandler
   */
  public ToolBarActionHandler<ActionEvent> getPrintBtnHandler() {
    return printBtnHandler;
  }

  /**
   * @param printBtnHandler the printBtnHandler to set
   */
  public void setPrintBtnHandler(ToolBarActionHandler<ActionEvent> printBtnHandler) {
    this.printBtnHandler = printBtnHandler;
  }

  /**
   * @return the scrollPageHandler
   */
  public ToolBarActionHandler<ChangeEvent> getScrollPageHandler() {
    return scrollPageHandler;
  }

  /**
   * @param scrollPageHandler the scrollPageHandler to set
   */
  public void setScrollPageHandler(ToolBarActionHandler<ChangeEvent> scrollPageHandler) {
    this.scrollPageHandler = scrollPageHandler;
  }

  /**
   * @return the orientationChangedHandler
   */
  public ToolBarActionHandler<OrientationAction> getOrientationChangedHandler() {
    return orientationChangedHandler;
  }

  /**
   * @param orientationChangedHandler the orientationChangedHandler to set
   */
  public void setOrientationChangedHandler(ToolBarActionHandler<OrientationAction> orientationChangedHandler) {
    this.orientationChangedHandler = orientationChangedHandler;
  }

  /**
   * @return the paperSizeChangedHandler
   */
  public ToolBarActionHandler<ActionEvent> getPaperSizeChangedHandler() {
    return paperSizeChangedHandler;
  }

  /**
   * @param paperSizeChangedHandler the paperSizeChangedHandler to set
   */
  public void setPaperSizeChangedHandler(ToolBarActionHandler<ActionEvent> paperSizeChangedHandler) {
    this.paperSizeChangedHandler = paperSizeChangedHandler;
  }

  /**
   * @return the closeBtnHandler
   */
  public ToolBarActionHandler<ActionEvent> getCloseBtnHandler() {
    return closeBtnHandler;
  }

  /**
   * @param closeBtnHandler the closeBtnHandler to set
   */
  public void setCloseBtnHandler(ToolBarActionHandler<ActionEvent> closeBtnHandler) {
    this.closeBtnHandler = closeBtnHandler;
  }

  /**
   * @return the backgroudsFlagChangedHandler
   */
  public ToolBarActionHandler<ActionEvent> getBackgroudsFlagChangedHandler() {
    return backgroudsFlagChangedHandler;
  }

  /**
   * @param backgroudsFlagChangedHandler the backgroudsFlagChangedHandler to set
   */
  public void setBackgroudsFlagChangedHandler(ToolBarActionHandler<ActionEvent> backgroudsFlagChangedHandler) {
    this.backgroudsFlagChangedHandler = backgroudsFlagChangedHandler;
  }
}
