/*
 * Builder-capable bean that ties a tenant id and an id to a list of action labels and
 * RelationTable rows.
 */
package com.drarenor.athena.athenadeployer.domain.tag;

import com.alibaba.fastjson.annotation.JSONField;
import com.drarenor.athena.athenadeployer.domain.base.RelationTable;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RelatedObject {
    private String tenantId;
    /**
     * fastjson reads and writes this field under the JSON key labels, not actionLabels.
     */
    @JSONField(name = "labels")
    private List<String> actionLabels;
    private List<RelationTable> relationTable;
    private String id;
}
