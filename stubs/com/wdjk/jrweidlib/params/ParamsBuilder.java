package com.wdjk.jrweidlib.params;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in (see util.ActivityStack): builds a JSON request body, keys in the order put.
 */
public class ParamsBuilder {
    private final JSONObject params = new JSONObject(true);

    public ParamsBuilder put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public String build() {
        return params.toJSONString();
    }
}
