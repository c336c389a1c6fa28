/*
 * Scripts run in Rhino, not SpiderMonkey, in a fresh scope on each evaluate call. Globals a script
 * sets are gone for the next call, unlike a Gecko window's. There is no window object, and a
 * script error is only logged.
 */
package org.mozilla.xpcom.browser;

import org.mozilla.interfaces.nsIPromptService;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.xpcom.Mozilla;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Part of the browser engine of the Mozilla runtime stand-in: runs script given to a browser in
 * Rhino. The page is bound only as far as such scripts use it: document.forms[i], a form's fields
 * by name with their value and click(), and alert() and confirm() through the registered prompt
 * service.
 */
final class ScriptHost {
  private static final Logger LOG = LoggerFactory.getLogger(ScriptHost.class);

  private ScriptHost() {
  }

  static void evaluate(final WebBrowser browser, String script) {
    Context context = Context.enter();
    try {
      final ScriptableObject scope = context.initStandardObjects();
      ScriptableObject.putProperty(scope, "document", new DocumentObject(browser.getDocument(), scope));
      ScriptableObject.putProperty(scope, "alert", new BaseFunction() {
        @Override
        public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
          prompts().alert(browser.getWindow(), "[JavaScript Application]", Context.toString(args[0]));
          return Undefined.instance;
        }
      });
      ScriptableObject.putProperty(scope, "confirm", new BaseFunction() {
        @Override
        public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
          return prompts().confirm(browser.getWindow(), "[JavaScript Application]", Context.toString(args[0]));
        }
      });
      context.evaluateString(scope, script, browser.getDocument().getURL(), 1, null);
    } catch (RhinoException e) {
      LOG.warn("Script error: " + e.getMessage());
    } finally {
      Context.exit();
    }
  }

  private static nsIPromptService prompts() {
    return (nsIPromptService) Mozilla.getInstance().getServiceManager().getServiceByContractID(
        "@mozilla.org/embedcomp/prompt-service;1", Mozilla.getInterfaceIID(nsIPromptService.class));
  }

  private static final class DocumentObject extends ScriptableObject {
    private static final long serialVersionUID = 1L;

    private final transient Dom.Document document;

    DocumentObject(Dom.Document document, Scriptable scope) {
      this.document = document;
      setParentScope(scope);
    }

    @Override
    public String getClassName() {
      return "HTMLDocument";
    }

    @Override
    public Object get(String name, Scriptable start) {
      // The forms array is rebuilt on each read, so it is a snapshot rather than Gecko's live
      // collection.
      if (name.equals("forms")) {
        Object[] forms = new Object[document.getForms().size()];
        for (int i = 0; i < forms.length; i++) {
          forms[i] = new FormObject(document.getForms().get(i), getParentScope());
        }
        return Context.getCurrentContext().newArray(getParentScope(), forms);
      }
      return super.get(name, start);
    }
  }

  private static final class FormObject extends ScriptableObject {
    private static final long serialVersionUID = 1L;

    private final transient Dom.Form form;

    FormObject(Dom.Form form, Scriptable scope) {
      this.form = form;
      setParentScope(scope);
    }

    @Override
    public String getClassName() {
      return "HTMLFormElement";
    }

    @Override
    public Object get(String name, Scriptable start) {
      Dom.Field field = form.field(name);
      if (field == null) {
        return super.get(name, start);
      }
      return new FieldObject(field, getParentScope());
    }
  }

  /**
   * A form field: its value, and click().
   */
  private static final class FieldObject extends ScriptableObject {
    private static final long serialVersionUID = 1L;

    private final transient Dom.Field field;

    FieldObject(Dom.Field field, Scriptable scope) {
      this.field = field;
      setParentScope(scope);
    }

    @Override
    public String getClassName() {
      return "HTMLInputElement";
    }

    @Override
    public Object get(String name, Scriptable start) {
      if (name.equals("value")) {
        return field.getValue();
      } else if (name.equals("click") && field instanceof Dom.Input) {
        return new BaseFunction() {
          @Override
          public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
            ((Dom.Input) field).click();
            return Undefined.instance;
          }
        };
      }
      return super.get(name, start);
    }

    @Override
    public void put(String name, Scriptable start, Object value) {
      if (name.equals("value")) {
        field.setValue(Context.toString(value));
      } else {
        super.put(name, start, value);
      }
    }
  }
}
