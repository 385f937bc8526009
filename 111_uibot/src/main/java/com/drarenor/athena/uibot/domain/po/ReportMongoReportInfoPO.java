/*
 * Report information record that ties an application code and a node to a list of model parameter
 * maps, on top of the ReportMongoPO base fields.
 */
package com.drarenor.athena.uibot.domain.po;

import lombok.AllArgsConstructor;
import lombok.experimental.SuperBuilder;
import lombok.Data;
import lombok.NoArgsConstructor;
import java.util.List;
import java.util.Map;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ReportMongoReportInfoPO extends ReportMongoPO {
    private String applyCode;
    private String nodeCode;
    private Object nodeKey;
    private Object nodeName;
    private List<Map<String, Object>> reportModelParams;
    private Object uniqueKey;
    private Object version;
}
