package com.dalneRen.update;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 解析封装类。
 * <p>
 * 简化 JSONObject 的创建和键值查询操作。
 */
public class JsonWrapper {
    /** 内部维护的 JSONObject 对象。 */
    private JSONObject json = new JSONObject();

    /**
     * 通过 JSON 字符串构造实例。
     *
     * @param jsonString JSON 格式的字符串
     */
    public JsonWrapper(String jsonString) {
        parseJson(jsonString);
    }

    /**
     * 通过已有的 JSONObject 构造实例。
     *
     * @param json 已解析的 JSONObject 对象
     */
    public JsonWrapper(JSONObject json) {
        this.json = json;
    }

    /**
     * 无参构造，创建空 JSON 实例。
     */
    public JsonWrapper() {
        parseJson("{}");
    }

    /**
     * 根据键名获取对应的字符串值。
     *
     * @param key 键名
     * @return 对应的字符串值，不存在或解析失败时返回空字符串
     */
    public String getValue(String key) {
        String value = "";

        try {
            value = json.getString(key);
        } catch (JSONException e) {
            e.toString();
        }

        return value;
    }

    /**
     * 检查是否包含指定键名。
     *
     * @param key 要检查的键名
     * @return 包含返回 true，否则返回 false
     */
    public boolean hasKey(String key) {
        return json.has(key);
    }

    /**
     * 解析 JSON 字符串并更新内部 JSONObject。
     *
     * @param objectString JSON 格式的字符串
     */
    public void parseJson(String objectString) {
        try {
            json = new JSONObject(objectString);
        } catch (JSONException e) {
            e.toString();
        }
    }

    @Override
    public String toString() {
        return this.json.toString();
    }
}
