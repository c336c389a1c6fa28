/*
 * Wraps the Cocoa widget so events routed through EventDispatchTarget reach its ordinary AWT
 * processEvent handling.
 */
package com.teamdev.jxbrowser1.toolkit.impl.mac;

import com.teamdev.awtinteraction.AWTNativeWidget;
import com.teamdev.jxbrowser1.toolkit.EventDispatchTarget;

import java.awt.AWTEvent;

public class AWTCocoaAdapter extends AWTNativeWidget implements EventDispatchTarget {

    public void onDispatchEvent(AWTEvent e) {
        super.processEvent(e);
    }
}
