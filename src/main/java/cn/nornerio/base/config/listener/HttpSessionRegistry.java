package cn.nornerio.base.config.listener;

import cn.nornerio.core.service.SessionRegistryService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Session注册表: the container's HTTP sessions by id, fed by SessionListener.
 * <p>
 * Kept outside the service packages so that TransactionAspect opens no transaction per session
 * event.
 */
@Component
public class HttpSessionRegistry implements SessionRegistryService {

    private static final Logger logger = LogManager.getLogger();

    /**
     * sessionId->session
     */
    private final Map<String, HttpSession> sessions = new ConcurrentHashMap<>();

    /**
     * 销毁事件回调; a callback may register or deregister callbacks while being called.
     */
    private final Set<Consumer<HttpSession>> removeCallbacks = new CopyOnWriteArraySet<>();

    @Override
    public void addSession(HttpSession session) {
        if (session == null) {
            return;
        }
        sessions.put(session.getId(), session);
    }

    @Override
    public void updateSessionId(HttpSession session, String oldSessionId) {
        if (session == null) {
            return;
        }
        // The new id goes in first, so the session is never missing from the registry.
        sessions.put(session.getId(), session);
        if (oldSessionId != null && !oldSessionId.equals(session.getId())) {
            sessions.remove(oldSessionId);
        }
    }

    @Override
    public void removeSession(HttpSession session) {
        if (session == null) {
            return;
        }
        sessions.remove(session.getId());
        for (Consumer<HttpSession> callback : removeCallbacks) {
            try {
                callback.accept(session);
            } catch (RuntimeException e) {
                // One failing callback must not keep the others from running.
                logger.error("Session remove callback failed for session " + session.getId(), e);
            }
        }
    }

    @Override
    public List<HttpSession> getAllSessions() {
        // A copy, so later changes to the registry do not show in it.
        return new ArrayList<>(sessions.values());
    }

    @Override
    public int getNumberOfSessions() {
        return sessions.size();
    }

    @Override
    public void registerOnRemoveCallback(Consumer<HttpSession> consumer) {
        if (consumer != null) {
            removeCallbacks.add(consumer);
        }
    }

    @Override
    public void deregisterOnRemoveCallback(Consumer<HttpSession> consumer) {
        if (consumer != null) {
            removeCallbacks.remove(consumer);
        }
    }
}
