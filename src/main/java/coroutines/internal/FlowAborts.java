/*
 * Returns normally when the abort came from the given collector (same reference) and rethrows it
 * otherwise.
 */
package coroutines.internal;

public abstract class FlowAborts {
    public static final void checkOwner(FlowAbortException exception, kotlinx.coroutines.flow.FlowCollector owner) {
        if (exception.owner != owner) {
            throw exception;
        }
    }
}
