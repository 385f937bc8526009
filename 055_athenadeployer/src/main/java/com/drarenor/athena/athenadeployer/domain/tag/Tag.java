/*
 * Tag bean that can be made through the Lombok builder, either constructor, or chained setters. It
 * carries identity, category, a scope array, status, a language map and relation data.
 */
package com.drarenor.athena.athenadeployer.domain.tag;

import com.alibaba.fastjson.annotation.JSONField;
import com.drarenor.athena.athenadeployer.domain.base.RelationTable;
import java.util.List;
import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class Tag {
    private String name;
    private String category;
    private String code;
    private Long id;
    /**
     * fastjson maps this field to the JSON key labels.
     */
    @JSONField(name = "labels")
    private List<String> actionLabels;
    private List<RelationTable> relationTable;
    private String tenantId;
    private String[] scope;
    /**
     * A primitive int, so it reads as 0 when never set, including through the builder.
     */
    private int status;
    private Map<String, Object> lang;
}
