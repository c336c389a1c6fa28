package com.jniwrapper.awtembeding;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.Timer;

/**
 * Stand-in for the native-call library's X11/XEmbed windowing, emulated in Java. A native window
 * is a surface with a handle and a size that its owner paints images into. Embedding it into an
 * AWT canvas draws the surface into the canvas (after each update, and on a short timer since the
 * canvas paints itself white) and hands the canvas's mouse and key input to the surface's input
 * listener; a press gives the canvas the keyboard focus, as XEmbed does.
 */
public final class AWT_X11 {
  private static final Map<Long, NativeWindow> windows = new ConcurrentHashMap<Long, NativeWindow>();
  private static final AtomicLong lastHandle = new AtomicLong(0x2000000L);

  private AWT_X11() {
  }

  /**
   * The emulated windowing needs no set-up.
   */
  public static void initializeXEmbedProtocol() {
  }

  public static long createWindow(int width, int height) {
    NativeWindow window = new NativeWindow(lastHandle.incrementAndGet());
    window.setSize(width, height);
    windows.put(window.handle, window);
    return window.handle;
  }

  public static NativeWindow getWindow(long handle) {
    return windows.get(handle);
  }

  /**
   * A copy of what the window shows, as XGetImage gives it.
   */
  public static BufferedImage captureWindow(long handle) {
    BufferedImage shown = windows.get(handle).image;
    BufferedImage copy = new BufferedImage(shown.getWidth(), shown.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics g = copy.getGraphics();
    g.drawImage(shown, 0, 0, null);
    g.dispose();
    return copy;
  }

  /**
   * A native window: its size, what it shows and who takes its input.
   */
  public static final class NativeWindow implements MouseListener, MouseMotionListener,
      MouseWheelListener, KeyListener {
    private final long handle;
    private final Timer timer;
    private volatile Dimension size = new Dimension();
    private volatile BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    private volatile AWTEventListener inputListener;
    private volatile Canvas canvas;

    private NativeWindow(long handle) {
      this.handle = handle;
      timer = new Timer(250, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          draw();
        }
      });
    }

    public long getHandle() {
      return handle;
    }

    public void setSize(int width, int height) {
      size = new Dimension(Math.max(width, 1), Math.max(height, 1));
    }

    public Dimension getSize() {
      return size;
    }

    public void setInputListener(AWTEventListener listener) {
      inputListener = listener;
    }

    public void update(BufferedImage shown) {
      image = shown;
      repaint();
    }

    public void repaint() {
      EventQueue.invokeLater(new Runnable() {
        public void run() {
          draw();
        }
      });
    }

    public void embed(Canvas host) {
      unembed();
      canvas = host;
      host.addMouseListener(this);
      host.addMouseMotionListener(this);
      host.addMouseWheelListener(this);
      host.addKeyListener(this);
      timer.start();
      repaint();
    }

    public void unembed() {
      Canvas host = canvas;
      if (host != null) {
        timer.stop();
        host.removeMouseListener(this);
        host.removeMouseMotionListener(this);
        host.removeMouseWheelListener(this);
        host.removeKeyListener(this);
        canvas = null;
      }
    }

    private void draw() {
      Canvas host = canvas;
      if (host != null && !host.isDisplayable()) {
        timer.stop();
      }
      Graphics g = host != null && host.isDisplayable() ? host.getGraphics() : null;
      if (g != null) {
        g.drawImage(image, 0, 0, null);
        g.dispose();
      }
    }

    private void forward(AWTEvent e) {
      AWTEventListener listener = inputListener;
      if (listener != null) {
        listener.eventDispatched(e);
      }
    }

    public void mousePressed(MouseEvent e) {
      e.getComponent().requestFocusInWindow();
      forward(e);
    }

    public void mouseReleased(MouseEvent e) {
      forward(e);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
      forward(e);
    }

    public void mouseDragged(MouseEvent e) {
      forward(e);
    }

    public void mouseMoved(MouseEvent e) {
      forward(e);
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
      forward(e);
    }

    public void keyTyped(KeyEvent e) {
      forward(e);
    }

    public void keyPressed(KeyEvent e) {
      forward(e);
    }

    public void keyReleased(KeyEvent e) {
    }
  }
}
