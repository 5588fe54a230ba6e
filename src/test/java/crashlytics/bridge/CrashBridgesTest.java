/*
 * Exercises the bridges that hold Crashlytics calls until a Deferred delivers the real component.
 * LaterDeferred stands in for that Deferred and runs its queued handlers when provide is called,
 * and FakeNative records the sessions it is asked to open. Each test checks what a bridge answers
 * before the value arrives and what it forwards afterwards.
 */
package crashlytics.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashBridgesTest {
    /** A Deferred that holds its handlers until the test provides the value. */
    static class LaterDeferred<T> implements Deferred<T> {
        private final List<DeferredHandler<T>> handlers = new ArrayList<>();
        private Provider<T> provider;

        /**
         * Runs the handler at once when a value is already provided; otherwise keeps it for
         * provide.
         */
        @Override
        public void whenAvailable(DeferredHandler<T> handler) {
            if (provider != null) handler.handle(provider);
            else handlers.add(handler);
        }

        void provide(T value) {
            provider = () -> value;
            // Handlers queued before provide run here, in the order whenAvailable received them.
            for (DeferredHandler<T> h : handlers) h.handle(provider);
        }
    }

    static class FakeNative implements NativeBridge {
        final List<String> opened = new ArrayList<>();
        /**
         * Built from a bridge whose Deferred never provides, so it is just a distinct object whose
         * identity the first test compares.
         */
        final SessionFileProvider files = new DeferredNativeBridge(new LaterDeferred<>()).getSessionFiles("x");

        public SessionFileProvider getSessionFiles(String id) { return files; }
        public boolean isAvailable() { return true; }
        public void openSession(String id, String generator, long started, StaticSessionData data) { opened.add(id); }
        public boolean hasCrashData(String id) { return id.equals("crashed"); }
    }

    /** J40: queries are empty and sessions wait until the Deferred provides the native component. */
    @Test
    public void deferredBridgeForwardsOnceNativeArrives() {
        LaterDeferred<NativeBridge> deferred = new LaterDeferred<>();
        DeferredNativeBridge bridge = new DeferredNativeBridge(deferred);
        // Opened before the native component exists, so the bridge must keep this call and replay
        // it after provide.
        bridge.openSession("s1", "gen", 1L, new StaticSessionData());

        assertFalse(bridge.isAvailable());
        assertFalse(bridge.hasCrashData("crashed"));
        // Until the component arrives, these queries answer empty: not available, no crash data,
        // no minidump file.
        assertNull(bridge.getSessionFiles("s1").getMinidumpFile());

        FakeNative nativeBridge = new FakeNative();
        deferred.provide(nativeBridge);

        // The session opened earlier reached the native component exactly once.
        assertEquals(List.of("s1"), nativeBridge.opened);
        assertTrue(bridge.isAvailable());
        assertTrue(bridge.hasCrashData("crashed"));
        assertSame(nativeBridge.files, bridge.getSessionFiles("s1"));
    }

    /** J40: the rollouts subscriber reaches its registry when the Deferred is ready; null only warns. */
    @Test
    public void registrarRegistersSubscriberWhenReady() {
        LaterDeferred<Consumer<RolloutEvent>> deferred = new LaterDeferred<>();
        List<RolloutEvent> registered = new ArrayList<>();
        RolloutsRegistrar registrar = new RolloutsRegistrar(deferred);
        UserMetadata metadata = new UserMetadata();

        // The null call registers nothing: after provide only one event arrives, and it carries
        // the non-null metadata.
        registrar.registerWithUserMetadata(null);
        registrar.registerWithUserMetadata(metadata);
        assertTrue(registered.isEmpty());

        // The list's add method serves as the subscriber, so each registration shows up as one
        // event in the list.
        deferred.provide(registered::add);
        assertEquals(1, registered.size());
        assertSame(metadata, registered.get(0).userMetadata);
    }
}
