/*
 * Holds one language's resource entries for a commodity.
 */
package com.drarenor.athena.dto.assembly.goods;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 商品多语言资源：language 与其字段内容
 */
@Data
public class MultiLanguageResource {
    private String language;
    private List<Map<String, Object>> data;
}
