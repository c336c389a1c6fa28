/*
 * Immutable event carrying a WebBrowser's current and maximum load progress, both fixed in the
 * constructor; getWebBrowser casts the source back.
 */
package com.teamdev.xpcom.mozilla.demo;

import com.teamdev.jxbrowser.WebBrowser;

import java.util.EventObject;

public class ProgressStateEvent extends EventObject {

    private int _currentProgressState;
    private int _maxProgressState;
    
    /**
     * Neither value is range-checked, so current may exceed max or either may be negative.
     */
    public ProgressStateEvent(WebBrowser source, int currentProgressState, int maxProgressState) {
        super(source);
        _currentProgressState = currentProgressState;
        _maxProgressState = maxProgressState;
    }
    
    public WebBrowser getWebBrowser() {
        return (WebBrowser) getSource();
    }
    
    public int getCurrentProgressState() {
        return _currentProgressState;
    }
    
    public int getMaxProgressState() {
        return _maxProgressState;
    }
}
