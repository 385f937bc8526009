/*
 * Turns authorization expressions into values drawn from an intercepted method's arguments, joined
 * with ";". Each method drops the text through the first colon and splits the rest on "||". An
 * item equal to the tenant placeholder becomes the current tenant id from UserService.
 * getJSONValue reads an "index#JSONPath" item from the serialized argument. getVarValue takes a
 * bare argument index, or reads a "ClassName#field" item by reflection.
 */
package com.drarenor.athena.auth.util;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ReflectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONPath;
import com.drarenor.athena.auth.service.UserService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AuthHelper {

    @Autowired
    private UserService userService;

    public static final String TENANT_VAR = "$tenantId";

    public static final String VAR_PREFIX = "Var:";

    public static final String PRIMARY_PREFIX = "RelatePrimaryKey:";

    public static final String JSON_PREFIX = "Json:";

    public static final String SEPARATOR = "#";

    /**
     * The pipes are escaped because split takes a regular expression, so "a||b" splits into "a"
     * and "b".
     */
    public static final String OR_OPERATOR = "\\|\\|";

    /**
     * 通过Json获取参数值
     * 例如：Json:0#$.name.adress||1#$.dd
     */
    public String getJSONValue(String jsonVar, Object[] args) {
        // Keeps only the text after the first colon, so "Json:0#$.dd" becomes "0#$.dd".
        jsonVar = jsonVar.substring(jsonVar.indexOf(":") + 1, jsonVar.length());

        String[] jsonVarArray = jsonVar.split(OR_OPERATOR);
        StringBuilder result = new StringBuilder();
        for (String item : jsonVarArray) {
            if (TENANT_VAR.equals(item)) {//单一租戶替換
                result.append(userService.getTenantId()).append(";");
                continue;
            }
            // split[0] is the argument index and split[1] is the JSONPath, so an item without "#"
            // fails on split[1].
            String[] split = item.split(SEPARATOR);
            Integer paramIndex = Convert.toInt(split[0]);
            String path = split[1];

            // The argument is serialized to JSON first, so the path runs over its JSON form.
            Object node = JSONPath.read(JSON.toJSONString(args[paramIndex]), path);
            // A list result is flattened: a list [1,2] adds "1;2;".
            if (node instanceof List) {
                JSONArray jsonArray = JSON.parseArray(JSON.toJSONString(node));
                for (Object obj : jsonArray) {
                    result.append(obj).append(";");
                }
            } else {
                result.append(node).append(";");
            }
        }
        // Removes the final separator, so "a;b;" becomes "a;b".
        return result.deleteCharAt(result.length() - 1).toString();
    }


    /**
     * 通过切面的参数信息，获取鉴权需要的信息
     */
    public String getVarValue(Object[] args, String var) {
        String[] split = var.substring(var.indexOf(":") + 1, var.length()).split(AuthHelper.OR_OPERATOR);

        StringBuilder result = new StringBuilder();
        for (String item : split) {

            if (AuthHelper.TENANT_VAR.equals(item)) {//单一租戶替換
                result.append(userService.getTenantId()).append(";");
                continue;
            }

            String[] arr = item.split(AuthHelper.SEPARATOR);

            //普通类型
            if (arr.length == 1) {
                // With a bare index, a null argument adds the text "null".
                result.append(String.valueOf(args[Convert.toInt(arr[0])])).append(";");

            } else {//业务实体对象类型
                String clazz = arr[0];
                String field = arr[1];
                for (Object arg : args) {
                    // Each argument whose simple class name matches adds a value, so two matching
                    // arguments give two values.
                    if (arg != null && arg.getClass().getSimpleName().equals(clazz)) {
                        Object fieldValue = ReflectUtil.getFieldValue(arg, field);
                        result.append(fieldValue == null ? null : fieldValue.toString()).append(";");
                    }
                }
            }

        }

        // An empty result, such as when no class matched, returns "" instead of trimming a
        // separator.
        return result.length() == 0 ? "" : result.deleteCharAt(result.length() - 1).toString();
    }
}
