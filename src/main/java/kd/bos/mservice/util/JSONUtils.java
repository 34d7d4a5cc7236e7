package kd.bos.mservice.util;

import java.io.IOException;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON over Jackson. With ignoreNull, null values are left out: not written by toString, and not
 * set by cast, so the bean keeps its own default.
 */
public class JSONUtils {
    private static final ObjectMapper mapper = new ObjectMapper();
    private static final ObjectMapper ignoreNullMapper = new ObjectMapper()
        .setSerializationInclusion(JsonInclude.Include.NON_NULL)
        .setDefaultSetterInfo(JsonSetter.Value.forValueNulls(Nulls.SKIP));

    public static String toString(Object obj, boolean ignoreNull) throws IOException {
        return getMapper(ignoreNull).writeValueAsString(obj);
    }

    public static <T> T cast(String json, boolean ignoreNull, Class<T> clazz) throws IOException {
        return getMapper(ignoreNull).readValue(json, clazz);
    }

    private static ObjectMapper getMapper(boolean ignoreNull) {
        return ignoreNull ? ignoreNullMapper : mapper;
    }
}
