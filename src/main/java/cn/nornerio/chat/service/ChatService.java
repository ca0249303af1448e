/*
 * Declares the chat session contract: creating and joining sessions by user id, leaving with a
 * SessionState reason, logging messages to a session, and listing pending sessions.
 */
package cn.nornerio.chat.service;

import cn.nornerio.chat.dto.ChatMessage;
import cn.nornerio.chat.dto.ChatSession;
import cn.nornerio.chat.dto.CreateResult;
import cn.nornerio.chat.dto.JoinResult;

import java.util.List;

public interface ChatService {
    enum SessionState {
        NORMAL, LOGGED_OUT, ERROR
    }

    CreateResult createSession(String userId);

    JoinResult joinSession(long sessionId, String userId);

    /**
     * Leaving takes the reason as a SessionState and gives back a ChatMessage.
     */
    ChatMessage leaveSession(ChatSession session, String userId, SessionState state);

    void logMessage(ChatSession session, ChatMessage message);

    List<ChatSession> getPendingSessions();
}
