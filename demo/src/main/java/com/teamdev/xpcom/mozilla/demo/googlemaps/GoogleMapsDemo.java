/*
 * Runs a Swing window that drives a Google Maps page in an embedded browser. The country and city
 * choices in the left panel are written into the page's search form as the place, and each
 * category radio button fills the query and submits it. main initializes Xpcom and then, on the
 * Swing event thread, calls the constructor, initBL and initUI in that order, since the listeners
 * and the layout use components the constructor creates. The request listener sets the shared
 * mutex flag when a network document load finishes, and waitUtilDone blocks on that flag for up to
 * a second after each navigation or submit.
 */
package com.teamdev.xpcom.mozilla.demo.googlemaps;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.jxbrowser.WebBrowserFactory;
import com.teamdev.jxbrowser.event.ProgressEvent;
import com.teamdev.jxbrowser.event.RequestAdapter;
import com.teamdev.jxbrowser.event.StateEvent;
import com.teamdev.jxbrowser.event.StatusEvent;
import com.teamdev.xpcom.Xpcom;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class GoogleMapsDemo extends JFrame {

    private static final String GOOGLE_MAPS = "http://maps.google.com/maps?f=l";
    private static final String TEAMDEV_LOC = "http://maps.google.com/maps?f=l&hl=en&geocode=&q=Acme&near=Springfield&ie=UTF8&ll=0.000000,0.000000&spn=0.004817,0.009398&t=h&z=17";
    /**
     * Double quote that wraps form values as JavaScript string literals in the evaluateScript
     * calls.
     */
    private static final char JSC_DEL = '"';

    JComboBox countryCB;
    JComboBox cityCB;
    JRadioButton hotel;
    JRadioButton pizza;
    JRadioButton gaz;
    JRadioButton airport;
    JButton teamdevLocation;

    JProgressBar progressBar;
    JLabel statusStr;
    WebBrowser browser;

    /**
     * One city model per country, swapped into cityCB by the country listener; they are picked by
     * index, so their order must match the order of the country list.
     */
    DefaultComboBoxModel austriaCBM;
    DefaultComboBoxModel germanyCBM;
    DefaultComboBoxModel switzerlandCBM;
    DefaultComboBoxModel ukraineCBM;
    DefaultComboBoxModel usaCBM;
    DefaultComboBoxModel indiaCBM;
    DefaultComboBoxModel italyCBM;
    DefaultComboBoxModel russiaCBM;

    /**
     * Bridges browser events to the UI: progress and status updates are posted to the event
     * thread, and the end of a page load wakes waitUtilDone.
     */
    private class BrowserRequestListener extends RequestAdapter {
        public void progressChanged(ProgressEvent e) {
            // invokeLater runnables run after the current event-thread task, so ones posted while
            // the constructor is still waiting run only once progressBar and statusStr exist.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    progressBar.setMaximum((int)e.getMaxTotalProgress());
                    progressBar.setValue((int)e.getCurTotalProgress());
                }
            });
        }


        public void stateChanged(StateEvent e) {
            // Only a network state event saying the document is no longer loading counts as done;
            // other state changes leave the flag untouched.
            if (!e.isLoadingDocument() && e.isNetwork()) {
                synchronized (mutex) {
                    // Setting the flag before notifyAll lets a caller that has not yet started
                    // waiting see the completion instead of sleeping the full second.
                    mutex.set(true);
                    mutex.notifyAll();
                }
            }
        }

        public void statusChanged(StatusEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    statusStr.setText(e.getMessage());
                }
            });
        }
    }

    GoogleMapsDemo() {
        browser = WebBrowserFactory.getInstance().createBrowser();
        browser.navigate(GOOGLE_MAPS);

        countryCB = new JComboBox();
        Vector<String> countries = new Vector<String>();
        countries.add("Austria");
        countries.add("Germany");
        countries.add("Switzerland");
        countries.add("Ukraine");
        countries.add("USA");
        countries.add("Indea");
        countries.add("Italy");
        countries.add("Russia");
        countryCB.setModel(new DefaultComboBoxModel(countries));

        cityCB = new JComboBox();
        Vector<String> citiesAustria = new Vector<String>();
        citiesAustria.add("Wien");
        citiesAustria.add("Graz");
        austriaCBM = new DefaultComboBoxModel(citiesAustria);

        Vector<String> citiesGermany = new Vector<String>();
        citiesGermany.add("Berlin");
        citiesGermany.add("Munchen");
        germanyCBM = new DefaultComboBoxModel(citiesGermany);

        Vector<String> citiesSwitzerland = new Vector<String>();
        citiesSwitzerland.add("Bern");
        citiesSwitzerland.add("Zurich");
        switzerlandCBM = new DefaultComboBoxModel(citiesSwitzerland);

        Vector<String> citiesUkraine = new Vector<String>();
        citiesUkraine.add("Kiev");
        citiesUkraine.add("Kharkov");
        ukraineCBM = new DefaultComboBoxModel(citiesUkraine);

        Vector<String> citiesUSA = new Vector<String>();
        citiesUSA.add("Washington city");
        citiesUSA.add("New-York city");
        usaCBM = new DefaultComboBoxModel(citiesUSA);

        Vector<String> citiesIndea = new Vector<String>();
        citiesIndea.add("New Delhi");
        citiesIndea.add("Mumbai");
        indiaCBM = new DefaultComboBoxModel(citiesIndea);

        Vector<String> citiesItaly = new Vector<String>();
        citiesItaly.add("Roma");
        citiesItaly.add("Milano");
        italyCBM = new DefaultComboBoxModel(citiesItaly);

        Vector<String> citiesRussia = new Vector<String>();
        citiesRussia.add("Moscow");
        citiesRussia.add("St. Peterburg");
        russiaCBM = new DefaultComboBoxModel(citiesRussia);

        cityCB.setModel(austriaCBM);
        // Registered before the second navigate so that this load's completion reaches
        // waitUtilDone.
        browser.addRequestListener(new BrowserRequestListener());

        browser.navigate(GOOGLE_MAPS);
        // Gives the page up to one second to finish loading before the rest of the window is
        // built.
        waitUtilDone();

        hotel = new JRadioButton("Hotels");
        pizza = new JRadioButton("Pizza");
        gaz = new JRadioButton("Gas stations");
        airport = new JRadioButton("Airports");

        ButtonGroup group = new ButtonGroup();
        group.add(hotel);
        group.add(pizza);
        group.add(gaz);
        group.add(airport);

        teamdevLocation = new JButton("Acme ltd.");

        progressBar = new JProgressBar();

        statusStr = new JLabel();
    }

    void initBL() {

        // Each branch swaps in the matching city model and writes the new place into the page; the
        // case indices follow the order in which the countries were added in the constructor.
        countryCB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                switch (countryCB.getSelectedIndex()) {
                    case 0:
                        cityCB.setModel(austriaCBM);
                        fillWhereFild(countryCB.getSelectedItem(), cityCB.getSelectedItem());
                        break;
                    case 1:
                        cityCB.setModel(germanyCBM);
                        fillWhereFild(countryCB.getSelectedItem(), cityCB.getSelectedItem());
                        break;
                    case 2:
                        cityCB.setModel(switzerlandCBM);
                        fillWhereFild(countryCB.getSelectedItem(), cityCB.getSelectedItem());
                        break;
                    case 3:
                        cityCB.setModel(ukraineCBM);
                        fillWhereFild(countryCB.getSelectedItem(), cityCB.getSelectedItem());
                        break;
                    case 4:
                        cityCB.setModel(usaCBM);
                        fillWhereFild(countryCB.getSelectedItem(), cityCB.getSelectedItem());
                        break;
                    case 5:
                        cityCB.setModel(indiaCBM);
                        fillWhereFild(countryCB.getSelectedItem(), cityCB.getSelectedItem());
                        break;
                    case 6:
                        cityCB.setModel(italyCBM);
                        fillWhereFild(countryCB.getSelectedItem(), cityCB.getSelectedItem());
                        break;
                    case 7:
                        cityCB.setModel(russiaCBM);
                        fillWhereFild(countryCB.getSelectedItem(), cityCB.getSelectedItem());
                        break;
                    default:
                        break;
                }
            }
        });

        // Picking a city rewrites the place together with the current country, e.g. Germany and
        // Munchen give "Germany, Munchen".
        cityCB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                fillWhereFild(countryCB.getSelectedItem(), cityCB.getSelectedItem());
            }
        });

        // Each category button puts its own search term into the query field and submits the
        // search.
        hotel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fillWhatFild("Hotel");
            }
        });

        pizza.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fillWhatFild("Pizza");
            }
        });

        gaz.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fillWhatFild("Gas station");
            }
        });
        airport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fillWhatFild("Airport");
            }
        });

        // Clears the flag first so the wait ends on this navigation's completion and not on an
        // earlier one.
        teamdevLocation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mutex.set(false);
                browser.navigate(TEAMDEV_LOC);
                waitUtilDone();
            }
        });

    }

    private void fillWhereFild(Object country, Object city) {
        // Sets the near field of the page's second form, e.g. Austria and Wien produce
        // document.forms[1].near.value="Austria, Wien".
        browser.evaluateScript("document.forms[1].near.value=" + JSC_DEL + (String)country + ", " + (String)city + JSC_DEL);
    }

    /**
     * Sets the q field, then clicks btnG; the flag is cleared between the two steps so only the
     * load started by the click can end the wait.
     */
    private void fillWhatFild(Object what) {
        browser.evaluateScript("document.forms[1].q.value=" + JSC_DEL + (String)what + JSC_DEL);
        mutex.set(false);
        browser.evaluateScript("document.forms[1].btnG.click();");
        waitUtilDone();
    }


    /**
     * Serves as both the completion flag and the monitor for wait and notifyAll; the request
     * listener sets it, and callers clear it before starting a load.
     */
    final AtomicBoolean mutex = new AtomicBoolean(false);

    // Waits up to one second for the browser to report that loading has finished.
    private void waitUtilDone() {
        // Waiting only while the flag is false means a load that has already finished returns at
        // once; a missing completion just lets the timed wait lapse.
        synchronized (mutex) {
            if (!mutex.get()) {
                try {
                    // Swing callers run on the event thread, so repaints and the queued progress
                    // updates stall until this returns.
                    mutex.wait(1000);
                } catch (InterruptedException e) {
                }
            }
        }
        // Reset so the next call waits for a fresh completion; a completion that comes after a
        // timed-out wait is cleared when the next load starts.
        mutex.set(false);
    }

    /**
     * Places the form controls in a west panel, the progress bar and status along the bottom, and
     * the browser component in the center.
     */
    void initUI() {
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLayout(new BorderLayout());

        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        statusPanel.add(progressBar);
        statusPanel.add(statusStr);
        add(statusPanel, BorderLayout.SOUTH);

        JPanel toolPanel = new JPanel();
        toolPanel.setLayout(new BorderLayout());
        toolPanel.setBorder(new EmptyBorder(9, 9, 9, 9));

        {
            JPanel wherePanel = new JPanel();
            wherePanel.setLayout(new GridLayout(2, 2));
            wherePanel.setBorder(new TitledBorder("Where"));
            wherePanel.add(new JLabel(" Country"));
            wherePanel.add(countryCB);
            wherePanel.add(new JLabel(" City"));
            wherePanel.add(cityCB);

            toolPanel.add(wherePanel, BorderLayout.NORTH);

            JPanel whatPanel = new JPanel();
            whatPanel.setBorder(new TitledBorder("What"));
            whatPanel.setLayout(new BoxLayout(whatPanel, BoxLayout.PAGE_AXIS));
            whatPanel.add(hotel);
            whatPanel.add(pizza);
            whatPanel.add(gaz);
            whatPanel.add(airport);

            toolPanel.add(whatPanel, BorderLayout.CENTER);
            toolPanel.add(teamdevLocation, BorderLayout.PAGE_END);
        }

        add(toolPanel, BorderLayout.WEST);

        add(browser.getComponent(), BorderLayout.CENTER);

        setLocationByPlatform(false);

        setTitle("JxBrowser demo for Google Maps");
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(dim.width, dim.height - 27);
        setVisible(true);
    }

    public static void main(String[] args) {
        // Must run before the constructor creates the browser.
        Xpcom.initialize(Xpcom.AWT);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                GoogleMapsDemo sample = new GoogleMapsDemo();
                sample.initBL();
                sample.initUI();
            }
        });
    }
}
