/*
 * Defines a handler called with a Throwable. UserSupplied passes that throwable to a wrapped
 * Function1, and its toString shows the function's simple class name and this object's hex
 * address.
 */
package unnamed;

public interface CancelHandler extends NotCompleted {

  void invoke(Throwable th);

  final class UserSupplied implements CancelHandler {

    public final Function1 handler;

    public UserSupplied(Function1 handler) {
      super();
      this.handler = handler;
    }

    @Override
    public void invoke(Throwable cause) {
      handler.invoke(cause);
    }

    @Override
    public String toString() {
      return "CancelHandler.UserSupplied[" + DebugStringsKt.getClassSimpleName(handler) + '@' + DebugStringsKt.getHexAddress(this) + ']';
    }
  }
}
