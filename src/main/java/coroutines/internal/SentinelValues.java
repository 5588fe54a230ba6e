package coroutines.internal;

import a6.F_2;

/**
 * Shared marker objects; each is one instance reused wherever its state is signalled.
 */
public abstract class SentinelValues {
    public static final F_2 NULL_MARKER = new F_2("NULL");
    public static final F_2 UNINITIALIZED_MARKER = new F_2("UNINITIALIZED");
    public static final F_2 DONE_MARKER = new F_2("DONE");
}
