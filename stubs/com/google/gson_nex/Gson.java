package com.google.gson_nex;

/**
 * Stand-in for the engine's bundled copy of Gson: hands on to com.google.gson.Gson.
 */
public class Gson {
    private final com.google.gson.Gson mGson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return mGson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return mGson.fromJson(json, classOfT);
    }
}
