package cn.nornerio.chat.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天会话: a chat opened by one user and joined by another.
 */
public class ChatSession {

    private long sessionId;

    /**
     * 创建者用户ID
     */
    private String creatorId;

    /**
     * 加入者用户ID, null while the session is pending
     */
    private String joinerId;

    /**
     * 消息记录
     */
    private List<ChatMessage> messages = new ArrayList<>();

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getJoinerId() {
        return joinerId;
    }

    public void setJoinerId(String joinerId) {
        this.joinerId = joinerId;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
    }
}
