/*
 * Names a locale entry with an id, labels and relations. Lombok generates a builder plus no-args
 * and all-args constructors.
 */
package com.drarenor.athena.athenadeployer.domain.base;

import com.alibaba.fastjson.annotation.JSONField;
import java.util.List;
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
public class Language {
    private String name;
    private String locale;
    private Long id;
    /**
     * fastjson reads and writes this field under the JSON key labels, not actionLabels.
     */
    @JSONField(name = "labels")
    private List<String> actionLabels;
    private List<RelationTable> relationTable;
}
