/*
 * A dialog that reports each error it handles, with its context, and returns true to mark the
 * error handled.
 */
package unnamed;

public class ErrorDialog extends BaseDialog {

    public ErrorDialog(CoroutineContext context, boolean shown) {
        super(context, true, shown);
    }

    @Override
    public boolean handleError(Throwable error) {
        ErrorReporter.report(getContext(), error);
        return true;
    }
}
