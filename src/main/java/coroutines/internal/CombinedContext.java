/*
 * Pairs a coroutine context with a Throwable kept in a public field. Every context operation
 * forwards to the wrapped context, so the failure is seen only through that field.
 */
package coroutines.internal;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class CombinedContext implements CoroutineContext {
    private final CoroutineContext delegate;

    public final Throwable failure;

    public CombinedContext(Throwable failure, CoroutineContext context) {
        this.failure = failure;
        this.delegate = context;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return this.delegate.fold(initial, operation);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return this.delegate.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return this.delegate.minusKey(key);
    }

    /**
     * The result is the delegate's own context, not a CombinedContext, so the failure is dropped.
     * minusKey above does the same.
     */
    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return this.delegate.plus(context);
    }
}
