/*
 * Opens a single 640 by 480 window holding one browser and loads a start page in it. main
 * initializes XPCOM on the launching thread, then queues the window's construction on the Swing
 * event thread, where any construction failure is printed rather than thrown.
 */
package com.teamdev.xpcom.mozilla.demo;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.jxbrowser.WebBrowserFactory;
import com.teamdev.xpcom.Xpcom;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Minimal window showing a single browser.
 */
public class HelloWorld {
    
    /**
     * Static, so each construction replaces the browser that other code reaches.
     */
    public static WebBrowser browser;

    public HelloWorld() throws Exception {
        browser = WebBrowserFactory.getInstance().createBrowser();
        
        JFrame frame = new JFrame("Hello world");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setLayout(new BorderLayout());
        frame.add(browser.getComponent(), BorderLayout.CENTER);
        frame.setSize(640,480); 
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        
        browser.navigate("http://www.google.com/");

        Thread.sleep(500);
    }

    public static void main(final String[] args) {
	Xpcom.initialize();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
		    new HelloWorld();
        	} catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
