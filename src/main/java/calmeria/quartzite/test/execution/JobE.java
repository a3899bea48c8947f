/*
 * A Quartz Job whose behaviour comes from Clojure functions at run time: the static initializer
 * interns five private vars in the calmeria.quartzite.test.execution namespace, then loads that
 * namespace's source, which may bind them. Each overridden method reads its var on every call and
 * invokes the bound function with this and any argument. If the var holds no function, the method
 * falls back to Object's behaviour, except execute, which throws.
 */
package calmeria.quartzite.test.execution;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

public class JobE implements Job {
  private static final Var executeVar;
  private static final Var equalsVar;
  private static final Var toStringVar;
  private static final Var hashCodeVar;
  private static final Var cloneVar;

  static {
    executeVar = Var.internPrivate("calmeria.quartzite.test.execution","case5-execute");
    equalsVar = Var.internPrivate("calmeria.quartzite.test.execution","case5-equals");
    toStringVar = Var.internPrivate("calmeria.quartzite.test.execution","case5-toString");
    hashCodeVar = Var.internPrivate("calmeria.quartzite.test.execution","case5-hashCode");
    cloneVar = Var.internPrivate("calmeria.quartzite.test.execution","case5-clone");
    // Interning first means the vars already exist when the loaded code defines them.
    RT.var("clojure.core", "load")
      .invoke("/calmeria/quartzite/test/execution");
  }

  public Object clone () {
    try {
      // The catch is needed because super.clone declares a checked exception; rethrow passes it on
      // unwrapped.
      IFn fn = (IFn) (cloneVar.isBound() ? cloneVar.get() : null);
      if (fn != null) {
        return fn.invoke(this);
      } else {
        return super.clone();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public int hashCode () {
    IFn fn = (IFn) (hashCodeVar.isBound() ? hashCodeVar.get() : null);
    if (fn != null) {
      // The result must be a Number and is narrowed by intValue, so a long of 4294967301 becomes
      // 5.
      return ((Number) fn.invoke(this)).intValue();
    } else {
      return super.hashCode();
    }
  }

  public String toString () {
    IFn fn = (IFn) (toStringVar.isBound() ? toStringVar.get() : null);
    if (fn != null) {
      return (String) fn.invoke(this);
    } else {
      return super.toString();
    }
  }

  public boolean equals (Object other) {
    IFn fn = (IFn) (equalsVar.isBound() ? equalsVar.get() : null);
    if (fn != null) {
      // A null or non-Boolean result fails at this cast.
      return ((Boolean) fn.invoke(this, other)).booleanValue();
    } else {
      return super.equals(other);
    }
  }

  public void execute (JobExecutionContext context) {
    IFn fn = (IFn) (executeVar.isBound() ? executeVar.get() : null);
    if (fn != null) {
      fn.invoke(this, context);
      return;
    }

    // Reached when the var is unbound or holds null.
    throw new UnsupportedOperationException(
      "execute (calmeria.quartzite.test.execution/case5-execute not defined?)");

  }

  // Rethrows any throwable unchecked, without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable propagates unchanged and the
    // RuntimeException return is never produced; it only lets callers write throw rethrow(t).
    throw (T) thrown;
  }
}
