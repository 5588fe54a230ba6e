package coroutines.internal;

import java.util.concurrent.CancellationException;

/**
 * Thrown to stop collecting a flow early. It carries the collector that aborted and
 * records no stack trace.
 */
public final class FlowAbortException extends CancellationException {
    /**
     * Collector that threw this; FlowAborts.checkOwner rethrows it when a different collector
     * catches it.
     */
    public final transient kotlinx.coroutines.flow.FlowCollector owner;

    public FlowAbortException(kotlinx.coroutines.flow.FlowCollector owner) {
        super("Flow was aborted, no more elements needed");
        this.owner = owner;
    }

    @Override
    public Throwable fillInStackTrace() {
        // No stack is captured, which keeps throwing this control-flow signal cheap.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
