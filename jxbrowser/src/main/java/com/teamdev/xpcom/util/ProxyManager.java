package com.teamdev.xpcom.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.mozilla.interfaces.nsIEventTarget;
import org.mozilla.interfaces.nsIRunnable;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.interfaces.nsIThreadManager;
import org.mozilla.xpcom.Mozilla;

/**
 * Makes XPCOM objects callable from any thread: each call on a proxy is dispatched to the XPCOM
 * thread, either waiting for its result or not.
 */
public final class ProxyManager {
  private static final ProxyManager instance = new ProxyManager();

  private nsIEventTarget mainThread;

  private ProxyManager() {
  }

  public static ProxyManager getInstance() {
    return instance;
  }

  private synchronized nsIEventTarget getMainThread() {
    if (mainThread == null) {
      mainThread = ((nsIThreadManager) Mozilla.getInstance().getServiceManager().getServiceByContractID(
          "@mozilla.org/thread-manager;1", Mozilla.getInterfaceIID(nsIThreadManager.class))).getMainThread();
    }
    return mainThread;
  }

  /**
   * A synchronous proxy returns what the call returned and throws what it threw; an
   * asynchronous one returns at once, and its calls must not return values.
   */
  public <T extends nsISupports> T proxyForObject(final Object object, Class<T> type, final boolean sync) {
    final nsIEventTarget target = getMainThread();
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
      public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
        if (method.getDeclaringClass().equals(Object.class)) {
          return method.invoke(object, args);
        }
        final Object[] result = new Object[1];
        final Throwable[] failure = new Throwable[1];
        target.dispatch(new nsIRunnable() {
          public void run() {
            try {
              result[0] = method.invoke(object, args);
            } catch (InvocationTargetException e) {
              failure[0] = e.getTargetException();
            } catch (IllegalAccessException e) {
              failure[0] = e;
            }
            if (failure[0] != null && !sync) {
              throw new RuntimeException(failure[0]);
            }
          }

          public nsISupports queryInterface(String uuid) {
            return Mozilla.queryInterface(this, uuid);
          }
        }, sync ? nsIEventTarget.DISPATCH_SYNC : nsIEventTarget.DISPATCH_NORMAL);
        if (failure[0] != null) {
          throw failure[0];
        }
        return result[0];
      }
    }));
  }

  /**
   * The service with that contract ID, called through a synchronous proxy.
   */
  public <T extends nsISupports> T proxyForService(final String contractID, final Class<T> type) {
    final nsISupports[] service = new nsISupports[1];
    getMainThread().dispatch(new nsIRunnable() {
      public void run() {
        service[0] = Mozilla.getInstance().getServiceManager()
            .getServiceByContractID(contractID, Mozilla.getInterfaceIID(type));
      }

      public nsISupports queryInterface(String uuid) {
        return Mozilla.queryInterface(this, uuid);
      }
    }, nsIEventTarget.DISPATCH_SYNC);
    return proxyForObject(service[0], type, true);
  }
}
