/*
 * Carries one chat event or line of text with its kind, sender, body and time, as plain bean
 * properties without checks.
 */
package cn.nornerio.chat.dto;

import java.util.Date;

/**
 * 聊天消息, sent between the participants of a chat session as JSON.
 */
public class ChatMessage {

    /**
     * 消息类型
     */
    public enum Type {
        STARTED, JOINED, TEXT, LEFT, ERROR
    }

    /**
     * Null until set; there is no default type.
     */
    private Type type;

    /**
     * 发送者用户ID
     */
    private String userId;

    /**
     * 消息内容
     */
    private String content;

    /**
     * Written as yyyy-MM-dd HH:mm:ss text when serialised with a mapper set up by
     * JsonUtil.initMapper.
     */
    private Date timestamp;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
