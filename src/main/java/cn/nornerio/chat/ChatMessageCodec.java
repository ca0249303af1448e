package cn.nornerio.chat;

import cn.nornerio.chat.dto.ChatMessage;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.websocket.DecodeException;
import javax.websocket.Decoder;
import javax.websocket.EncodeException;
import javax.websocket.Encoder;
import javax.websocket.EndpointConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChatMessageCodec implements Decoder.BinaryStream<ChatMessage>, Encoder.BinaryStream<ChatMessage> {
    private static final Logger logger = LogManager.getLogger();
    private static final ObjectMapper objectMapper = new ObjectMapper();


    static {
        objectMapper.findAndRegisterModules();
        objectMapper.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);
    }

    /**
     * @param chatMessage the message to encode (write)
     * @param stream      the {@link OutputStream} to write to
     * @throws EncodeException if there is a non-recoverable error in the message encoding process
     * @throws IOException     from I/O problems
     */
    public void writeMessage(ChatMessage chatMessage, OutputStream stream) throws EncodeException, IOException {
        logger.traceEntry();
        try {
            objectMapper.writeValue(stream, chatMessage);
        } catch (JsonGenerationException | JsonMappingException e) {
            throw new EncodeException(chatMessage, e.getMessage(), e);
        } finally {
            logger.traceExit();
        }
    }

    /**
     * @param inputStream the {@link InputStream} to read
     * @return the new chatMessage whose data has been read from the {@link InputStream}
     * @throws DecodeException if there is a non-recoverable error in the message decoding process
     * @throws IOException     from I/O problems
     */
    public ChatMessage readMessage(InputStream inputStream) throws DecodeException, IOException {
        logger.traceEntry();
        try {
            return objectMapper.readValue(inputStream, ChatMessage.class);
        } catch (JsonParseException | JsonMappingException e) {
            throw new DecodeException((String) null, e.getMessage(), e);
        } finally {
            logger.traceExit();
        }

    }

    @Override
    public void init(EndpointConfig config) {
    }

    @Override
    public void destroy() {
    }


    @Override
    public void encode(ChatMessage object, OutputStream os) throws EncodeException, IOException {
        writeMessage(object, os);

    }

    @Override
    public ChatMessage decode(InputStream is) throws DecodeException, IOException {
        return readMessage(is);
    }

}
