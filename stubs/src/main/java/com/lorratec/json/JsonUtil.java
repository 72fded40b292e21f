package com.lorratec.json;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the maker's JSON utility: hands the parsing on to Jackson.
 */
public final class JsonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static <T> T fromJson(String json, Class<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }
}
