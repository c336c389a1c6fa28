/*
 * Hosts the native browser view in an AWT canvas: addNotify attaches the canvas to the host
 * toolkit under the AWT tree lock, and removeNotify detaches it unless dispose() was called first.
 * Resize events go to Xpcom.invokeLater, which later pushes the canvas size to the host and
 * repaints it. That deferred task is skipped once the canvas is disposed. The disposed flag is
 * shared by dispose(), removeNotify and the resize task.
 */
package com.teamdev.jxbrowser1.toolkit.impl.b;

import com.teamdev.jxbrowser1.toolkit.WindowToolkit;
import com.teamdev.jxbrowser1.toolkit.EventDispatchTarget;
import com.teamdev.xpcom.Xpcom;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * AWT canvas that hosts the native browser view and forwards size changes
 * to the toolkit.
 */
public class ToolkitCanvas extends Canvas implements EventDispatchTarget {

    private static final long serialVersionUID = 1L;

    private final WindowToolkit host;

    private boolean disposed;

    private ResizeListener resizeListener;

    public ToolkitCanvas(WindowToolkit host) {
        this.host = host;
        setMinimumSize(new Dimension(0, 0));
        setFocusable(true);
        // Paint messages from the operating system are ignored for this canvas, but paint() still
        // runs for repaints requested in software.
        setIgnoreRepaint(true);
        resizeListener = new ResizeListener();
        addComponentListener(resizeListener);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        synchronized (getTreeLock()) {
            host.attach(this);
        }
        addComponentListener(resizeListener);
    }

    @Override
    public void paint(Graphics g) {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public void dispose() {
        disposed = true;
    }

    @Override
    public void removeNotify() {
        removeComponentListener(resizeListener);
        // Once dispose() has been called, detaching skips host.detach() entirely.
        if (!disposed) {
            synchronized (getTreeLock()) {
                host.detach();
            }
        }
        super.removeNotify();
        setSize(0, 0);
    }

    public void onDispatchEvent(AWTEvent e) {
        // Component.processEvent is called directly, so events routed in through
        // EventDispatchTarget reach the listeners registered on this canvas.
        super.processEvent(e);
    }

    private class ResizeListener extends ComponentAdapter {
        @Override
        public void componentResized(ComponentEvent e) {
            Xpcom.invokeLater(new Runnable() {
                public void run() {
                    if (disposed) {
                        return;
                    }
                    // getSize() is read when the deferred task runs, not when the event fired, so
                    // after several quick resizes each queued task sends the newest size.
                    host.setSize(getSize());
                    host.repaint();
                }
            });
        }
    }
}
