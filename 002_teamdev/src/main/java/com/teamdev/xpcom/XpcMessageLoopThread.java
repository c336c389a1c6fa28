package com.teamdev.xpcom;

import com.teamdev.xpcom.util.ProxyManager;

import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.mozilla.interfaces.nsIRunnable;
import org.mozilla.xpcom.IAppFileLocProvider;

class XpcMessageLoopThread implements c {

    private final Semaphore semaphore;
    private final Thread thread;
    private final AtomicBoolean alive = new AtomicBoolean(false);

    public XpcMessageLoopThread(final IAppFileLocProvider locationProvider) {
        // Starts with no permits and is fair. The constructor blocks on it until the loop thread
        // releases one.
        semaphore = new Semaphore(0, true);

        thread = new Thread("XpcMessageLoop") {

            @Override
            public void run() {
                XulRunnerInitializer initLocker =
                        new XulRunnerInitializer(locationProvider);
                try {
                    initLocker.initialize();
                } finally {
                    // In finally, so the constructor is released even if initialization throws. In
                    // that case the thread ends without running the loop.
                    alive.set(true);
                    unlock();
                }
                // Run XPCOM loop ...
                XpcMessageLoop.getInstance().getAppShell().run();
                // On termination notify profile
                initLocker.notifyProfile();
            }
        };
        // Daemon, so the XPCOM thread never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
        //Await until XULRunner started
        while (!isAlive()) {
            lock();
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEventDispatchThread() {
        return java.lang.Thread.currentThread().getId() == thread.getId();
    }

    /**
     * {@inheritDoc}
     */
    public void lock() {
        // The permit can only be released from the loop thread, so blocking that thread here would
        // never return.
        if (isEventDispatchThread()) {
            throw new IllegalStateException("lock must be called only" +
                    " outside XPCOM message loop thread");
        }
        semaphore.acquireUninterruptibly(1);
    }

    /**
     * {@inheritDoc}
     */
    public void unlock() {
        if (isEventDispatchThread()) {
            semaphore.release(1);
        } else {
            throw new IllegalStateException("unlock must be called only" +
                    " in XPCOM message loop thread");
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isAlive() {
        return alive.get();
    }

    /**
     * {@inheritDoc}
     */
    public void terminate() {
        if (isEventDispatchThread()) {
            throw new IllegalStateException("terminate cannot be called inside" +
                    " XPCOM message loop thread");
        }

        // Close all other loops properly
        int nestLvl = XpcMessageLoop.getInstance().getNestingLevel();
        // Post-decrement calls exit() nesting level + 1 times. Level 0 exits once; level 2 exits
        // three times, including the outermost loop.
        while (0 <= nestLvl--) {
            XpcMessageLoop.getInstance().exit();
        }

        //Join XPCOM thread
        try {
            thread.join();
        } catch (InterruptedException e) {
            // If interrupted, the flag is restored and the method returns without waiting for the
            // thread to end.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void invokeAndWait(Runnable runnable) {
        if (!isEventDispatchThread()) {
            // The synchronous proxy blocks until the callback has run on the loop thread. Any
            // error it captured is rethrown here in the caller's thread.
            final MozillaCallback cb = new MozillaCallback(runnable);
            ProxyManager.getInstance().proxyForObject(
                    cb, nsIRunnable.class, true).run();
            if (cb.hasError()) {
                throw new RuntimeException(cb.removeError());
            }
        } else {
            // On the loop thread the runnable runs directly, because proxying to itself and
            // waiting would block.
            runnable.run();
        }
    }

    /**
     * {@inheritDoc}
     */
    public <T> T invokeAndReturn(final Callable<T> callable) {
        if (!isEventDispatchThread()) {
            final AtomicReference<T> ref = new AtomicReference<T>();
            final MozillaCallback cb = new MozillaCallback(new Runnable() {
                public void run() {
                    try {
                        ref.set(callable.call());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            ProxyManager.getInstance().proxyForObject(
                    cb, nsIRunnable.class, true).run();
            if (cb.hasError()) {
                throw new RuntimeException(cb.removeError());
            }
            T result = ref.get();
            ref.set(null);
            return result;
        } else {
            try {
                return callable.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void invokeLater(Runnable runnable) {
        if (!isEventDispatchThread()) {
            ProxyManager instance = ProxyManager.getInstance();
            final MozillaCallback cb = new MozillaCallback(runnable);
            // Nobody waits for an asynchronous call, so its errors are not kept.
            cb.setRememberError(false);
            nsIRunnable proxy = instance.proxyForObject(cb, nsIRunnable.class, false);
            proxy.run();
        } else {
            // On the loop thread the runnable runs immediately rather than being queued.
            runnable.run();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void invokeAtAWTAndWait(final Runnable runnable) {
        if (!isEventDispatchThread()) {
            throw new IllegalStateException(
                    "This method must be called only from XPC Message loop thread!");
        }
        // Instead of blocking, the XPCOM thread pumps nested loops, so requests from the AWT
        // runnable can still be served. exit() in finally ends the nested run. The done flag
        // covers a nested run that ended for another reason.
        final AtomicBoolean done = new AtomicBoolean(false);
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.set(true);
                    XpcMessageLoop.getInstance().exit();
                }
            }
        });
        while (!done.get()) {
            XpcMessageLoop.getInstance().run();
        }
    }

}
