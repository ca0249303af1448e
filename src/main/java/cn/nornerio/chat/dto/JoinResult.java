package cn.nornerio.chat.dto;

/**
 * 加入会话结果: the joined session and the message announcing the join.
 */
public class JoinResult {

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
