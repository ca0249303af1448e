/*
 * Pairs a newly created chat session with its message. Both fields start null, and the setters
 * store what they get without checks.
 */
package cn.nornerio.chat.dto;

/**
 * 创建会话结果: the new session and the message announcing it.
 */
public class CreateResult {

    private ChatSession session;

    private ChatMessage message;

    public ChatSession getSession() {
        return session;
    }

    public void setSession(ChatSession session) {
        this.session = session;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }
}
