/*
 * Holds the modules section of a GMC commodity update.
 */
package com.drarenor.athena.dto.assembly.goods;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 商品模组信息
 */
@Data
public class ModulesInfo {
    private String name;
    private String appToken;
    private List<Map<String, Object>> modules;
}
