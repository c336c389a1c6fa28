/*
 * Serves as the dynamic-proxy handler that makes a wrapped XPCOM object look like W3C DOM
 * interfaces. For a W3C method it finds the matching Mozilla interface through DomProxyFactory's
 * registry and then the matching method on it. On the Mozilla thread it queries the object for
 * that interface, unwraps or adapts arguments, invokes the method, wraps XPCOM results in new
 * proxies and coerces numbers. Results and exceptions travel back through arrays and are rethrown
 * on the caller's thread.
 */
package com.teamdev.jxbrowser1.impl.dom;

import com.teamdev.xpcom.Xpcom;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.mozilla.interfaces.nsIDOMEvent;
import org.mozilla.interfaces.nsIDOMEventListener;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.XPCOMException;
import org.w3c.dom.DOMException;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

public class DOMInvocationHandler implements InvocationHandler {
  private final nsISupports target;

  public DOMInvocationHandler(nsISupports target) {
    this.target = target;
  }

  public Object invoke(final Object proxy, final Method method,
                       final Object[] args) throws Throwable {
    final Class declaringClass = method.getDeclaringClass();
    if (declaringClass.equals(Object.class)) {
      // equals, hashCode and toString run on the wrapped XPCOM object itself, without going
      // through the Mozilla thread.
      return method.invoke(target, args);
    }

    if (declaringClass.equals(DomProxyFactory.DomProxy.class)) {
      // DomProxy declares only getImplementingEntity, so any call from it yields the wrapped
      // object; convertArguments relies on this to unwrap proxies passed as arguments.
      return target;
    }

    final Class<?> proxyInterface = findProxyInterface(method, declaringClass);

    final Method targetMethod = findMethod(method, proxyInterface);

    // One-element arrays let the Runnable hand back the result, the exception thrown by the target
    // method and any other failure; they are read only after invokeAndWait returns.
    final Object[] result = new Object[1];
    final Throwable[] targetException = new Throwable[1];
    final Throwable[] failure = new Throwable[1];

    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        try {
          // The object is queried for the chosen Mozilla interface so that targetMethod, declared
          // on that interface, can be invoked on the returned reference.
          final nsISupports targetObject = target.queryInterface(Mozilla.getInterfaceIID(proxyInterface));
          final Object[] convertedArgs = convertArguments(args, targetMethod);
          try {
              result[0] = targetMethod.invoke(targetObject, convertedArgs);
          } catch (InvocationTargetException ite) {
             targetException[0] = ite.getTargetException();
          }


          if (result[0] instanceof nsISupports) {
            nsISupports returned = (nsISupports) result[0];
            result[0] = DomProxyFactory.createDomObjectProxy(returned);
          }

          // coerce numeric results to the return type declared by the proxied interface
          if (result[0] instanceof Number) {
            Number number = (Number) result[0];
            // For example, a Long 5 for a W3C method declared int becomes Integer 5, and becomes
            // "5" when the declared type is String; narrowing takes only the low bits, as intValue
            // does.
            Class returnType = method.getReturnType();

            if (returnType.equals(Integer.class) || returnType.equals(int.class)) {
                result[0] = (number instanceof Integer) ? (Integer) number : new Integer(number.intValue());
            } else if (returnType.equals(Long.class) || returnType.equals(long.class)) {
                result[0] = (number instanceof Long) ? (Long) number : new Long(number.longValue());
            } else if (returnType.equals(Short.class) || returnType.equals(short.class)) {
                result[0] = (number instanceof Short) ? (Short) number : new Short(number.shortValue());
            } else if (returnType.equals(Byte.class) || returnType.equals(byte.class)) {
                result[0] = (number instanceof Byte) ? (Byte) number : new Byte(number.byteValue());
            } else if (returnType.equals(Float.class) || returnType.equals(float.class)) {
                result[0] = (number instanceof Float) ? (Float) number : new Float(number.floatValue());
            } else if (returnType.equals(Double.class) || returnType.equals(double.class)) {
                result[0] = (number instanceof Double) ? (Double) number : new Double(number.doubleValue());
            } else if (returnType.equals(String.class)) {
                result[0] = number.toString();
            }
          }

          // a null string result becomes an empty string
          if (result[0] == null) {
              Class returnType = targetMethod.getReturnType();
              if (returnType.equals(String.class)) {
                  result[0] = "";
              }
          }
        } catch (Throwable t) {
          failure[0] = t;
        }
      }
    });

    if (targetException[0] != null) {
        if (targetException[0] instanceof XPCOMException) {
                XPCOMException xpcomException = (XPCOMException) targetException[0];
                // errors of the DOM module are reported as DOMException with the low 16 bits as code
                if ((xpcomException.errorcode & ~0xffffL) == 2152923136L) {
                    short code = (short) (xpcomException.errorcode & 0xffff);
                    throw new DOMException(code, "Mozilla DOM Error: " + code);
                }
        }
        // Every other target exception is rethrown unwrapped from InvocationTargetException and
        // takes precedence over a failure.
        throw targetException[0];
    }
    if (failure[0] != null) {
      throw failure[0];
    }
    return result[0];
  }

  /**
   * Searches the Mozilla interfaces registered for the W3C type and returns the first that has a
   * method of the same name, matching by name only; for Node this lets methods present only on
   * nsIDOM3Node resolve. An unregistered type makes getRegisteredInterfaces throw.
   */
  private Class<?> findProxyInterface(final Method method,
                                             final Class<?> declaringClass) {
    for (Class<?> proxyInterface : DomProxyFactory.getRegisteredInterfaces(declaringClass)) {
      for (Method m : proxyInterface.getMethods()) {
        if (method.getName().equals(m.getName()) &&
          nsISupports.class.isAssignableFrom(proxyInterface)) {
          return proxyInterface;
        }
      }
    }
    throw new UnsupportedOperationException(
      "Cannot find method: " + method + " in class: " + declaringClass.getName());
  }

  /**
   * Converts proxied objects into native XPCOM objects.
   * This method should be called only on Mozilla thread.
   */
  private Object[] convertArguments(Object[] args, Method method) throws
    NoSuchFieldException, IllegalAccessException {
    if (args == null) {
      return null;
    }
    Object[] target = new Object[args.length];
    for (int i = 0; i < args.length; i++) {
      Object arg = args[i];
      Class argType = method.getParameterTypes()[i];
      // Only parameters of an XPCOM interface type are converted: proxies are unwrapped and
      // queried for that type, and Java EventListeners get an adapter that proxies each incoming
      // event. Any other object for such a parameter is rejected, while nulls, strings and
      // primitives pass through.
      if (arg != null && nsISupports.class.isAssignableFrom(argType)) {
        if (arg instanceof DomProxyFactory.DomProxy) {
          target[i] = ((DomProxyFactory.DomProxy) arg).getImplementingEntity().
            queryInterface(Mozilla.getInterfaceIID(argType));
        } else if (arg instanceof EventListener) {
          final EventListener listener = (EventListener) arg;
          target[i] = new nsIDOMEventListener() {

            public void handleEvent(nsIDOMEvent aEvt) {
              final Event event = (Event) DomProxyFactory.createDomObjectProxy(aEvt);
              listener.handleEvent(event);
            }

            public nsISupports queryInterface(String uuid) {
              return Mozilla.queryInterface(this, uuid);
            }
          };
        } else {
          throw new UnsupportedOperationException("Cannot convert " + arg + " to " + argType);
        }
      } else {
        target[i] = arg;
      }
    }
    return target;
  }

  /**
   * Tries to find XPCOM method in implementing class for the given interface
   * method.
   */
  private Method findMethod(Method m, Class target) throws NoSuchMethodException {
    // The exact lookup fails when W3C and Mozilla parameter types differ, so the fallback takes
    // the first public method with the same name and parameter count, or rethrows the original
    // exception.
    String methodName = m.getName();
    try {
      return target.getMethod(methodName, m.getParameterTypes());
    } catch (NoSuchMethodException e) {
      Method[] methods = target.getMethods();
      for (Method method : methods) {
        int interfaceParamsNum = m.getParameterTypes().length;
        int methodParamsNum = method.getParameterTypes().length;
        if (methodName.equals(method.getName()) &&
            interfaceParamsNum == methodParamsNum) {
          return method;
        }
      }
      throw e;
    }
  }
}
