/*
 * Dictionary option: code, type and name, plus lang as a map from field to locale to text.
 */
package com.drarenor.athena.knowledgegraph.vo;

import lombok.Data;

import java.util.Map;

@Data
public class SemcDictOption {
    private String code;
    private String type;
    private String name;
    private Map<String, Map<String, String>> lang;
}
