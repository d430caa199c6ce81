/*
 * Parses a JSON text and returns the object under one top-level key as a map from each key to its
 * string value. A single instance is created on the first getInstance call and reused. Invalid
 * JSON throws JSONException from the JSONObject constructor.
 */
package com.games.sdk.base.json;

import com.games.sdk.base.Exception.SdkException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析类
 */

public class JsonMapParser {

    private static JsonMapParser instance;

    private JsonMapParser() {
    }

    public static JsonMapParser getInstance() {
        if (instance == null) {
            instance = new JsonMapParser();
        }
        return instance;
    }

    /**
     * 解析 rootKey 下的对象为 Map，不存在时返回 null
     */
    public Map<String, String> parseMap(String jsonData, String rootKey) throws JSONException, SdkException {
        Map<String, String> map = null;
        // 创建总的JSONObject对象
        JSONObject jsonObject = new JSONObject(jsonData);
        // 判断各个字段是否存在，存在则进行映射；否则就什么也不做
        if (jsonObject.has(rootKey)) {
            // 创建Map对象
            map = new HashMap<String, String>();
            // Throws JSONException when the value under rootKey is not a JSON object.
            JSONObject mapObject = jsonObject.getJSONObject(rootKey);
            Iterator<String> iterator = mapObject.keys();
            while (iterator.hasNext()) {
                String mapKey = iterator.next();
                // Each value must already be a JSON string; a number, boolean, nested object or
                // JSON null fails this cast with ClassCastException.
                String mapValue = (String) mapObject.get(mapKey);
                map.put(mapKey, mapValue);
            }
        }
        return map;
    }
}
