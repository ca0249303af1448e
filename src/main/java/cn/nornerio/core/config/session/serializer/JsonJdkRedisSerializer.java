/*
 * Redis value serializer that writes Serializable objects with JDK serialization and chooses the
 * reader by checking the stream header. Bytes starting with the Java stream magic go to the JDK
 * serializer; anything else goes to a Jackson serializer whose mapper embeds type info.
 * Non-Serializable objects are rejected while the static jsonAllowed flag is false, its starting
 * value. A null object writes as an empty array, and null or empty input reads back as null.
 */
package cn.nornerio.core.config.session.serializer;

import cn.nornerio.common.util.JsonUtil;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

@SuppressWarnings("all")
public class JsonJdkRedisSerializer implements RedisSerializer<Object> {
    private Jackson2JsonRedisSerializer<Object> jsonSerializer = new Jackson2JsonRedisSerializer(Object.class);
    private JdkSerializationRedisSerializer jdkSerializer=new JdkSerializationRedisSerializer();
    private static boolean jsonAllowed=false;
    public JsonJdkRedisSerializer(){
        configureMapper();
    }
    private void configureMapper() {
        ObjectMapper objectMapper=new ObjectMapper();
        JsonUtil.initMapper(objectMapper);
        // Default typing for non-final types stores the class name as a property, so JSON is read
        // back into its original type rather than a generic map.
        objectMapper.enableDefaultTyping(ObjectMapper.DefaultTyping.NON_FINAL, JsonTypeInfo.As.PROPERTY);
        jsonSerializer.setObjectMapper(objectMapper);
    }
    @Override
    public Object deserialize(byte[] bytes){
        if (isEmpty(bytes)) {
            return null;
        }
        Object object=null;
        try {
            // Example: a serialized String begins AC ED 00 05 and takes the JDK path, while JSON
            // text is ASCII and never begins with byte AC.
            if(isJavaSerialized(bytes)){
                object = jdkSerializer.deserialize(bytes);
            }else{
                object = jsonSerializer.deserialize(bytes);
            }
        } catch (Exception ex) {
            // A failure on either path reaches the caller as a SerializationException.
            throw new SerializationException("Cannot deserialize", ex);
        }
        return object;
    }

    @Override
    public byte[] serialize(Object o) {
        if (o == null) {
            // The empty array pairs with isEmpty in deserialize, so null round-trips as null.
            return EMPTY;
        }
        byte[] result=null;
        try {
            // Serializable takes priority, so JSON is only written for other types and only when
            // jsonAllowed is true.
            if(o instanceof Serializable){
                result = jdkSerializer.serialize(o);
            }else{
                if(jsonAllowed){
                    result = jsonSerializer.serialize(o);
                }else{
                    throw new IllegalArgumentException(getClass().getSimpleName()
                            + " requires a Serializable payload "
                            + "but received an object of type ["
                            + o.getClass().getName() + "]");
                }
            }
        } catch (Exception ex) {
            // The IllegalArgumentException above is also wrapped here, so callers see only
            // SerializationException.
            throw new SerializationException("Cannot serialize", ex);
        }
        return result;
    }


    private static final byte[] EMPTY = new byte[0];
    private static boolean isEmpty(byte[] data) {
        return (data == null || data.length == 0);
    }
    // Java序列化流头 AC ED 00 05
    private boolean isJavaSerialized(byte[] bytes){
        // The length check guards the index reads on one- to three-byte arrays, which isEmpty lets
        // through.
        return bytes.length >= 4 && bytes[0] == (byte)0xac && bytes[1] == (byte)0xed && bytes[2] == (byte)0x00 && bytes[3] == (byte)0x05;
    }
}
