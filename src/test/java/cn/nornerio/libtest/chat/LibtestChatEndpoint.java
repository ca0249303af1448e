package cn.nornerio.libtest.chat;

import cn.nornerio.chat.ChatMessageCodec;
import cn.nornerio.chat.dto.ChatMessage;

import java.util.Date;

import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

/**
 * A chat endpoint of the library tests, added to the server container by the test: answers each
 * message with an echo and each undecodable one with an ERROR message naming the exception.
 */
@ServerEndpoint(value = "/libtest/chat", encoders = ChatMessageCodec.class, decoders = ChatMessageCodec.class)
public class LibtestChatEndpoint {

    @OnMessage
    public ChatMessage onMessage(ChatMessage message) {
        ChatMessage echo = new ChatMessage();
        echo.setType(ChatMessage.Type.TEXT);
        echo.setUserId(message.getUserId());
        echo.setContent("echo:" + message.getContent());
        echo.setTimestamp(message.getTimestamp());
        return echo;
    }

    @OnError
    public void onError(Session session, Throwable error) throws Exception {
        ChatMessage message = new ChatMessage();
        message.setType(ChatMessage.Type.ERROR);
        message.setContent(error.getClass().getSimpleName());
        message.setTimestamp(new Date());
        session.getBasicRemote().sendObject(message);
    }
}
