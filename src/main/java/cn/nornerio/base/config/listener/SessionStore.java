/*
 * Process-wide registry of live Spring sessions, keyed by ID, with callbacks that run when a
 * session is removed. SessionEventListener adds and removes entries. Readers get a copied list or
 * a count. Listener registration and removal callbacks share one lock, so a listener cannot be
 * added while removal callbacks are running on another thread.
 */
package cn.nornerio.base.config.listener;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.springframework.session.ExpiringSession;

/**
 * Session管理器存储
 */
public class SessionStore {

    /**
     * key->session
     */
    private final Map<String, ExpiringSession> sessions = new Hashtable<>();

    private final Set<Consumer<ExpiringSession>> listeners = new HashSet<>();
    /**
     * Emptied at the start of each removal, so it only holds listeners added while that removal's
     * callbacks run.
     */
    private final Set<Consumer<ExpiringSession>> pendingListeners = new HashSet<>();

    private static SessionStore instance = new SessionStore();

    private SessionStore() {

    }

    public static SessionStore getInstance() {
        return instance;
    }

    public void putSession(ExpiringSession session) {
        // Null sessions are ignored here and in removeSession.
        if (session == null) {
            return;
        }
        sessions.put(session.getId(), session);
    }

    public void replaceSession(ExpiringSession session, String oldSessionId) {
        // Holding the Hashtable's own lock makes the remove and put a single step for other map
        // calls.
        synchronized (sessions) {
            sessions.remove(oldSessionId);
            putSession(session);
        }
    }

    public void removeSession(ExpiringSession session) {
        if (session == null) {
            return;
        }
        sessions.remove(session.getId());
        synchronized (this.listeners) {
            this.pendingListeners.clear();
            // Each listener is called on the thread that removes the session, while the listener
            // lock is held.
            this.listeners.forEach(action -> action.accept(session));
            try {
                // Runs the listeners registered during the first pass. A
                // ConcurrentModificationException from this pass is dropped.
                this.pendingListeners.forEach(action -> action.accept(session));
            } catch (ConcurrentModificationException ignored) {

            }
        }
    }

    public List<ExpiringSession> getSessions() {
        // Returns a copy, so callers can iterate while sessions are added or removed.
        return new ArrayList<>(sessions.values());
    }

    public int sessionCount() {
        return this.sessions.size();
    }

    public void addListener(Consumer<ExpiringSession> listener) {
        synchronized (this.listeners) {
            this.pendingListeners.add(listener);
            this.listeners.add(listener);
        }
    }

    public void removeListener(Consumer<ExpiringSession> listener) {
        synchronized (this.listeners) {
            // Only the main set is touched. pendingListeners is cleared at the next removal
            // anyway.
            this.listeners.remove(listener);
        }
    }
}
