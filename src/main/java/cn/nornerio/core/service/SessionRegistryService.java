/*
 * Contract for tracking live HTTP sessions: add, update after an id change, remove, list and count
 * them. Listeners can register and deregister callbacks to be handed each removed session.
 */
package cn.nornerio.core.service;

import java.util.List;
import java.util.function.Consumer;

import javax.servlet.http.HttpSession;

public interface SessionRegistryService {

    void addSession(HttpSession session);

    void updateSessionId(HttpSession session, String oldSessionId);

    void removeSession(HttpSession session);

    List<HttpSession> getAllSessions();

    int getNumberOfSessions();

    /**
     * 销毁事件回调
     */
    void registerOnRemoveCallback(Consumer<HttpSession> consumer);

    /**
     * 取消销毁事件回调
     */
    void deregisterOnRemoveCallback(Consumer<HttpSession> consumer);

}
