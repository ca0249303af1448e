package cn.nornerio.common.util;

import cn.nornerio.common.annotation.KeepPublic;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * JSON conversion with one shared ObjectMapper, configured like InfrastructureConfig.objectMapper
 * and tolerant of unknown properties.
 */
@KeepPublic
public class JsonUtil {
    private static final ObjectMapper mapper = initMapper(new ObjectMapper());

    private static final TypeReference<LinkedHashMap<String, Object>> MAP_TYPE =
            new TypeReference<LinkedHashMap<String, Object>>() {
            };

    /**
     * Applies the project's standard Jackson settings to the mapper and returns it: modules from
     * the class path, dates as yyyy-MM-dd HH:mm:ss text, unknown properties ignored.
     */
    public static ObjectMapper initMapper(ObjectMapper objectMapper) {
        objectMapper.findAndRegisterModules();
        objectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        objectMapper.configure(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        return objectMapper;
    }

    /**
     * Writes the object as JSON.
     */
    public static String toJson(Object o) {
        try {
            return mapper.writeValueAsString(o);
        } catch (IOException e) {
            ExceptionUtil.rethrow(e);
            return null;
        }
    }

    /**
     * Reads a JSON object into a map; nested objects become maps and arrays lists. Never null:
     * null, blank text and the JSON literal null give an empty map.
     */
    public static Map<String, Object> getMapByJson(String json) {
        if (StringUtils.isBlank(json)) {
            return new LinkedHashMap<>();
        }
        Map<String, Object> map = null;
        try {
            map = mapper.readValue(json, MAP_TYPE);
        } catch (IOException e) {
            ExceptionUtil.rethrow(e);
        }
        return map == null ? new LinkedHashMap<String, Object>() : map;
    }

    /**
     * Reads JSON into an instance of the type; null or blank text gives null.
     */
    public static <T> T getObjectByJson(String json, Class<T> type) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return mapper.readValue(json, type);
        } catch (IOException e) {
            ExceptionUtil.rethrow(e);
            return null;
        }
    }
}
