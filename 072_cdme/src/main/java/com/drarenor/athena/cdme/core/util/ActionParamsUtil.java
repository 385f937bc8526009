package com.drarenor.athena.cdme.core.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import java.util.List;

public final class ActionParamsUtil {

    private ActionParamsUtil() {
    }

    /**
     * 按数据映射解析消息: 每个映射项 {name, value} 把消息中 value 路径的值放到结果的 name 下;
     * 路径取到数组时按下标拆成多条结果
     */
    public static JSONArray parse(JSONArray actionParams, JSONObject message) {
        JSONArray results = new JSONArray();
        for (int i = 0; i < actionParams.size(); i++) {
            JSONObject param = actionParams.getJSONObject(i);
            String path = param.getString("value");
            Object value = StringUtil.isBlank(path) ? null : JSONPath.eval(message, path.startsWith("$") ? path : "$." + path);
            if (value instanceof List) {
                List<?> values = (List<?>) value;
                for (int j = 0; j < values.size(); j++) {
                    resultAt(results, j).put(param.getString("name"), values.get(j));
                }
            } else {
                resultAt(results, 0).put(param.getString("name"), value);
            }
        }
        return results;
    }

    private static JSONObject resultAt(JSONArray results, int index) {
        while (results.size() <= index) {
            results.add(new JSONObject());
        }
        return results.getJSONObject(index);
    }
}
