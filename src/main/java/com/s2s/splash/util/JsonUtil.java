/*
 * Parses JSON into any given Type with one shared Gson instance; malformed input throws
 * JsonSyntaxException to the caller.
 */
package com.s2s.splash.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public final class JsonUtil
{
    private static Gson gson = new Gson();

    public static <T> T fromJson(String json, Type type) throws JsonSyntaxException
    {
        return gson.fromJson(json, type);
    }
}
