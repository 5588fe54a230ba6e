/*
 * Checks small coroutine helpers from Java. FlowAborts.checkOwner uses collector identity to
 * decide whether an abort is swallowed or rethrown. CombinedContext holds a failure while it
 * answers lookups through the context it wraps. EmptyContinuation and SentinelValues are checked
 * as fixed singletons.
 */
package coroutines.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.FlowCollector;

import org.junit.Test;

public class FlowHelpersTest {
    /**
     * Two separate lambdas that are never invoked; only their identity matters, as the owner an
     * abort is compared against.
     */
    private final FlowCollector<Object> mine = (value, continuation) -> null;
    private final FlowCollector<Object> other = (value, continuation) -> null;

    /** J39: an abort of this collector is swallowed, another collector's abort is rethrown. */
    @Test
    public void checkOwnerRethrowsForeignAbort() {
        FlowAborts.checkOwner(new FlowAbortException(mine), mine);
        FlowAbortException foreign = new FlowAbortException(other);
        try {
            FlowAborts.checkOwner(foreign, mine);
            fail("a foreign abort must be rethrown");
        } catch (FlowAbortException e) {
            assertSame(foreign, e);
            // The abort that comes back is the same object, and it has an empty stack trace.
            assertEquals(0, e.getStackTrace().length);
        }
    }

    /** CombinedContext carries the failure and answers through the context it wraps. */
    @Test
    public void combinedContextDelegatesAndCarriesFailure() {
        Throwable failure = new IllegalStateException("downstream");
        CoroutineContext wrapped = Dispatchers.getIO();
        CombinedContext context = new CombinedContext(failure, wrapped);
        assertSame(failure, context.failure);
        assertSame(wrapped.get(kotlinx.coroutines.CoroutineDispatcher.Key), context.get(kotlinx.coroutines.CoroutineDispatcher.Key));
        // Dispatchers.IO is a single context element, so removing its own key leaves the empty
        // context, and the wrapper hands that same instance back.
        assertSame(EmptyCoroutineContext.INSTANCE, context.minusKey(kotlinx.coroutines.CoroutineDispatcher.Key));
    }

    @Test
    public void emptyContinuationAndSentinels() {
        assertSame(EmptyCoroutineContext.INSTANCE, EmptyContinuation.INSTANCE.getContext());
        // Resuming with any value must return without throwing.
        EmptyContinuation.INSTANCE.resumeWith("ignored");
        assertNotSame(SentinelValues.NULL_MARKER, SentinelValues.DONE_MARKER);
    }
}
