/*
 * Keeps a static registry from each W3C DOM interface to the Mozilla XPCOM interfaces that
 * implement it, filled once in the static initializer. createDomObjectProxy probes an XPCOM object
 * against every registered Mozilla interface. It builds a java.lang.reflect.Proxy that implements
 * each matching W3C interface plus DomProxy, backed by a DOMInvocationHandler.
 * getRegisteredInterfaces gives the handler the reverse lookup, from the W3C interface a called
 * method belongs to back to the Mozilla interfaces to invoke. The map is written only during class
 * initialization and only read afterwards.
 */
package com.teamdev.jxbrowser1.impl.dom;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.mozilla.interfaces.nsIDOM3Node;
import org.mozilla.interfaces.nsIDOMNode;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.XPCOMException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.events.UIEvent;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLAppletElement;
import org.w3c.dom.html.HTMLAreaElement;
import org.w3c.dom.html.HTMLBRElement;
import org.w3c.dom.html.HTMLBaseElement;
import org.w3c.dom.html.HTMLBaseFontElement;
import org.w3c.dom.html.HTMLBodyElement;
import org.w3c.dom.html.HTMLButtonElement;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLDListElement;
import org.w3c.dom.html.HTMLDirectoryElement;
import org.w3c.dom.html.HTMLDivElement;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLFieldSetElement;
import org.w3c.dom.html.HTMLFontElement;
import org.w3c.dom.html.HTMLFormElement;
import org.w3c.dom.html.HTMLFrameElement;
import org.w3c.dom.html.HTMLFrameSetElement;
import org.w3c.dom.html.HTMLHRElement;
import org.w3c.dom.html.HTMLHeadElement;
import org.w3c.dom.html.HTMLHeadingElement;
import org.w3c.dom.html.HTMLHtmlElement;
import org.w3c.dom.html.HTMLIFrameElement;
import org.w3c.dom.html.HTMLImageElement;
import org.w3c.dom.html.HTMLInputElement;
import org.w3c.dom.html.HTMLIsIndexElement;
import org.w3c.dom.html.HTMLLIElement;
import org.w3c.dom.html.HTMLLabelElement;
import org.w3c.dom.html.HTMLLegendElement;
import org.w3c.dom.html.HTMLLinkElement;
import org.w3c.dom.html.HTMLMapElement;
import org.w3c.dom.html.HTMLMenuElement;
import org.w3c.dom.html.HTMLMetaElement;
import org.w3c.dom.html.HTMLModElement;
import org.w3c.dom.html.HTMLOListElement;
import org.w3c.dom.html.HTMLObjectElement;
import org.w3c.dom.html.HTMLOptGroupElement;
import org.w3c.dom.html.HTMLOptionElement;
import org.w3c.dom.html.HTMLParagraphElement;
import org.w3c.dom.html.HTMLParamElement;
import org.w3c.dom.html.HTMLPreElement;
import org.w3c.dom.html.HTMLQuoteElement;
import org.w3c.dom.html.HTMLScriptElement;
import org.w3c.dom.html.HTMLSelectElement;
import org.w3c.dom.html.HTMLStyleElement;
import org.w3c.dom.html.HTMLTableCaptionElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableColElement;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTableRowElement;
import org.w3c.dom.html.HTMLTableSectionElement;
import org.w3c.dom.html.HTMLTextAreaElement;
import org.w3c.dom.html.HTMLTitleElement;
import org.w3c.dom.html.HTMLUListElement;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;

public final class DomProxyFactory {
  private static final Logger logger =
    LoggerFactory.getLogger(DomProxyFactory.class);

  /**
   * Keys are W3C interface classes and values are sets of Mozilla interface classes, for example
   * Element to {nsIDOMElement} and Node to {nsIDOMNode, nsIDOM3Node}.
   */
  private static final Map<Class, Set<Class>> domInterfaces =
    new HashMap<Class, Set<Class>>();

  static {
    /* DOM CORE */
    register(Attr.class);
    register(CDATASection.class);
    register(CharacterData.class);
    register(Comment.class);
    register(Document.class);
    register(DocumentFragment.class);
    register(DocumentType.class);
    register(DOMImplementation.class);
    register(Element.class);
    register(Entity.class);
    register(EntityReference.class);
    register(NamedNodeMap.class);
    // Node is added directly with two Mozilla interfaces rather than through register, which maps
    // a type to just one name-derived interface.
    addInterfaces(Node.class, nsIDOMNode.class, nsIDOM3Node.class);
    register(NodeList.class);
    register(Notation.class);
    register(ProcessingInstruction.class);
    register(Text.class);
    /* DOM EVENTS */
    register(DocumentEvent.class);
    register(Event.class);
    register(EventListener.class);
    register(EventTarget.class);
    register(MouseEvent.class);
    register(MutationEvent.class);
    register(UIEvent.class);

    /* HTML DOM */
    register(HTMLAnchorElement.class);
    register(HTMLAppletElement.class);
    register(HTMLAreaElement.class);
    register(HTMLBaseElement.class);
    register(HTMLBaseFontElement.class);
    register(HTMLBodyElement.class);
    register(HTMLBRElement.class);
    register(HTMLButtonElement.class);
    register(HTMLCollection.class);
    register(HTMLDirectoryElement.class);
    register(HTMLDivElement.class);
    register(HTMLDListElement.class);
    register(HTMLDocument.class);
    register(HTMLElement.class);
    register(HTMLFieldSetElement.class);
    register(HTMLFontElement.class);
    register(HTMLFormElement.class);
    register(HTMLFrameElement.class);
    register(HTMLFrameSetElement.class);
    register(HTMLHeadElement.class);
    register(HTMLHeadingElement.class);
    register(HTMLHRElement.class);
    register(HTMLHtmlElement.class);
    register(HTMLIFrameElement.class);
    register(HTMLImageElement.class);
    register(HTMLInputElement.class);
    register(HTMLIsIndexElement.class);
    register(HTMLLabelElement.class);
    register(HTMLLegendElement.class);
    register(HTMLLIElement.class);
    register(HTMLLinkElement.class);
    register(HTMLMapElement.class);
    register(HTMLMenuElement.class);
    register(HTMLMetaElement.class);
    register(HTMLModElement.class);
    register(HTMLObjectElement.class);
    register(HTMLOListElement.class);
    register(HTMLOptGroupElement.class);
    register(HTMLOptionElement.class);
    register(HTMLParagraphElement.class);
    register(HTMLParamElement.class);
    register(HTMLPreElement.class);
    register(HTMLQuoteElement.class);
    register(HTMLScriptElement.class);
    register(HTMLSelectElement.class);
    register(HTMLStyleElement.class);
    register(HTMLTableCaptionElement.class);
    register(HTMLTableCellElement.class);
    register(HTMLTableColElement.class);
    register(HTMLTableElement.class);
    register(HTMLTableRowElement.class);
    register(HTMLTableSectionElement.class);
    register(HTMLTextAreaElement.class);
    register(HTMLTitleElement.class);
    register(HTMLUListElement.class);

    /* DOM RANGES */
    register(DocumentRange.class);
    register(Range.class);
  }

  /**
   * Derives the Mozilla interface by name: Attr becomes org.mozilla.interfaces.nsIDOMAttr and
   * HTMLBRElement becomes org.mozilla.interfaces.nsIDOMHTMLBRElement. If that class cannot be
   * loaded, the error is logged and the type stays unregistered, so it never appears on a proxy
   * and getRegisteredInterfaces throws for it.
   */
  private static void register(Class type) {
    String simpleName = getSimpleClassName(type);
    String interfaceName = "org.mozilla.interfaces.nsIDOM" + simpleName;
    try {
      Class interfaceClass = Class.forName(interfaceName);
      addInterfaces(type, interfaceClass);
    } catch (ClassNotFoundException e) {
      logger.error("Cannot find & register an appropriate DOM Mozilla interface", e);
    }
  }

  /**
   * The set is created on first use for a type, so repeated calls for the same type add to one
   * set.
   */
  private static void addInterfaces(Class type, Class... interfaces) {
    if (!domInterfaces.containsKey(type)) {
      domInterfaces.put(type, new HashSet<Class>());
    }
    for (Class anInterface : interfaces) {
      domInterfaces.get(type).add(anInterface);
    }
  }

  /**
   * For example, org.w3c.dom.html.HTMLBRElement yields HTMLBRElement; a name without a dot is
   * returned whole.
   */
  private static String getSimpleClassName(Class type) {
    String name = type.getName();
    int dotIndex = name.lastIndexOf(".");
    return dotIndex > 0 ? name.substring(dotIndex + 1) : name;
  }

  /**
   * Each call builds a new proxy with a new handler; the interfaces must be visible from this
   * class's class loader.
   */
  public static Object createDomObjectProxy(nsISupports supports) {
    Class[] interfaces = getProxyInterfaces(supports);
    ClassLoader classLoader = DomProxyFactory.class.getClassLoader();
    InvocationHandler invocationHandler =
      new DOMInvocationHandler(supports);
    return Proxy.
      newProxyInstance(classLoader, interfaces, invocationHandler);
  }

  private static Class[] getProxyInterfaces(nsISupports supports) {
    Set<Class> interfaces = findSupportedInterfaces(supports);
    // An object that answers no registered Mozilla interface cannot be proxied, so this fails with
    // a RuntimeException.
    if (interfaces.isEmpty()) {
      throw new RuntimeException("No interfaces found for: " + supports);
    }
    // DomProxy is added to every proxy so that callers and DOMInvocationHandler can get back to
    // the wrapped XPCOM object.
    interfaces.add(DomProxy.class);
    return interfaces.toArray(new Class[interfaces.size()]);
  }

  /**
   * @param supports
   * @return set of public interfaces that corresponds to
   *  DOM objects supported by <code>supports</code>
   */
  private static Set<Class> findSupportedInterfaces(nsISupports supports)
    throws XPCOMException {
    Set<Class> result = new HashSet<Class>();
    // Each registered Mozilla interface is probed with one queryInterface; a success adds its W3C
    // key, so an object answering both nsIDOMText and nsIDOMNode gets both Text and Node, and a
    // key with two interfaces is added if either answers.
    for (Map.Entry<Class, Set<Class>> entry : domInterfaces.entrySet()) {
      for (Class<?> domInterface : entry.getValue()) {
        String interfaceIID = Mozilla.getInterfaceIID(domInterface);
        try {
          supports.queryInterface(interfaceIID);
          result.add(entry.getKey());
        } catch (XPCOMException e) {
          // "no interface" errors are ignored
          if (e.errorcode == Mozilla.NS_NOINTERFACE) {
            continue;
          }
          // Errors other than "no interface" propagate and abort building the proxy.
          throw e;
        }
      }
    }
    return result;
  }

  /**
   * Returns the registry's own set for the type; an unregistered type throws instead of returning
   * an empty set.
   */
  static Set<Class> getRegisteredInterfaces(Class type) {
    if (domInterfaces.containsKey(type)) {
      return domInterfaces.get(type);
    }
    throw new RuntimeException("No implementation found for: " + type);
  }

  /**
   * An interface which can be used to obtain implementing entity of
   * the proxied object.
   */
  public interface DomProxy {
    /**
     * DOMInvocationHandler answers this method with the wrapped object itself, without calling
     * into XPCOM.
     */
    nsISupports getImplementingEntity();
  }
}
