/*
 * Carries the state of four browser navigation buttons (back, forward, refresh and stop) from a
 * WebBrowser to listeners. Each button has two flags: one saying the event concerns that button
 * and one saying whether it is enabled. The constructor only records the source, so every flag
 * starts false and is filled in afterwards through the paired setters. A button whose setter is
 * never called reads as not concerned and disabled. getBrowser returns the source cast back to
 * WebBrowser, and toString prints all eight flags.
 */
package com.teamdev.xpcom.mozilla.demo;

import com.teamdev.jxbrowser.WebBrowser;

import java.util.EventObject;

public class CommandStateChangeEvent extends EventObject {

    private boolean _isBackButton;
    private boolean _backButtonEnabled;
    private boolean _isForwardButton;
    private boolean _forwardButtonEnabled;
    private boolean _isStopButton;
    private boolean _stopButtonEnabled;
    private boolean _isRefreshButton;
    private boolean _refreshButtonEnabled;

    public CommandStateChangeEvent(WebBrowser source) {
        super(source);
    }

    /**
     * Each setter writes both flags of one button together, so a caller sets the concern flag and
     * the enabled flag in one step, and calling it again overwrites both.
     */
    public void setBackButton(boolean isBackButton, boolean backButtonEnabled) {
        _isBackButton = isBackButton;
        _backButtonEnabled = backButtonEnabled;
    }

    public void setForwardButton(boolean isForwardButton, boolean forwardButtonEnabled) {
        _isForwardButton = isForwardButton;
        _forwardButtonEnabled = forwardButtonEnabled;
    }

    public void setRefreshButton(boolean isRefreshButton, boolean refreshButtonEnabled) {
        _isRefreshButton = isRefreshButton;
        _refreshButtonEnabled = refreshButtonEnabled;
    }

    public void setStopButton(boolean isStopButton, boolean stopButtonEnabled) {
        _isStopButton = isStopButton;
        _stopButtonEnabled = stopButtonEnabled;
    }

    /**
     * The cast holds because the only constructor takes a WebBrowser as the source.
     */
    public WebBrowser getBrowser() {
        return (WebBrowser) getSource();
    }

    public boolean isBackButton() {
        return _isBackButton;
    }

    public boolean isForvardButton() {
        return _isForwardButton;
    }

    public boolean isRefreshButton() {
        return _isRefreshButton;
    }

    public boolean isStopButton() {
        return _isStopButton;
    }

    public boolean isBackButtonEnabled() {
        return _backButtonEnabled;
    }

    public boolean isForwardButtonEnabled() {
        return _forwardButtonEnabled;
    }

    public boolean isRefreshButtonEnabled() {
        return _refreshButtonEnabled;
    }

    public boolean isStopButtonEnabled() {
        return _stopButtonEnabled;
    }

    @Override
    public String toString() {
	StringBuilder result = new StringBuilder();
	result.append("CommandStateChangeEvent: ");

	result.append("_isBackButton=" + _isBackButton);
	result.append("; ");
	result.append("_backButtonEnabled=" + _backButtonEnabled);
	result.append("; ");
	result.append("_isForwardButton=" + _isForwardButton);
	result.append("; ");
	result.append("_forwardButtonEnabled=" + _forwardButtonEnabled);
	result.append("; ");
	result.append("_isRefreshButton=" + _isRefreshButton);
	result.append("; ");
	result.append("_refreshButtonEnabled=" + _refreshButtonEnabled);
	result.append("; ");
	result.append("_isStopButton=" + _isStopButton);
	result.append("; ");
	result.append("_stopButtonEnabled=" + _stopButtonEnabled);

	return result.toString();
    }

}
