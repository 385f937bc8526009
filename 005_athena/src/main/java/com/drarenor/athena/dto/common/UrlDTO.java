/*
 * Holds a URL with its query parameters and path parameters, and turns either list into an
 * insertion-ordered map. Both public builders delegate to toMap, which passes values flagged as
 * variables through a function the caller supplies.
 */
package com.drarenor.athena.dto.common;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lombok.Data;

@Data
public class UrlDTO {

    private String url;
    /**
     * Query参数
     */
    private List<UrlParamDTO> params;
    /**
     * Url路径中的参数
     */
    private List<UrlParamDTO> pathParams;

    public Map<String, Object> toParamMap(Function<String, String> varNameWrapper) {
        return toMap(params, varNameWrapper);
    }

    public Map<String, Object> buildPathParam(Function<String, String> varNameWrapper) {
        return toMap(pathParams, varNameWrapper);
    }

    /**
     * A null list gives an empty map. A repeated key overwrites the earlier value but keeps its
     * first position, and only variable == TRUE applies the wrapper, so a null flag counts as
     * false. For example, key id with value orderId, variable true and wrapper v -> "{" + v + "}"
     * gives id={orderId}.
     */
    private static Map<String, Object> toMap(List<UrlParamDTO> list, Function<String, String> varNameWrapper) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (list == null) {
            return map;
        }
        for (UrlParamDTO param : list) {
            map.put(param.getKey(), Boolean.TRUE.equals(param.getVariable()) ? varNameWrapper.apply(param.getValue()) : param.getValue());
        }
        return map;
    }

    @Data
    public static class UrlParamDTO {
        private String key;
        private String value;
        /**
         * value 为变量名
         */
        private Boolean variable;
    }
}
