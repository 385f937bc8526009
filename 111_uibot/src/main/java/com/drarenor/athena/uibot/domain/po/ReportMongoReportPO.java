/*
 * Report definition record with application, category, node, report code and version data, an
 * originalId, and an untyped reportInfo map, on top of the ReportMongoPO base fields.
 */
package com.drarenor.athena.uibot.domain.po;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.experimental.SuperBuilder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ReportMongoReportPO extends ReportMongoPO {
    private Object applyCode;
    private Object applyName;
    private Object categoryCode;
    private Object categoryName;
    private Object createDate;
    private Object env;
    /**
     * Primitive boolean named isSys, so Lombok generates isSys() and setSys() rather than
     * getIsSys().
     */
    private boolean isSys;
    private String sysNode;
    private Object lagCode;
    private Object lagName;
    private Object modifyDate;
    private String nodeCode;
    private Object nodeKey;
    private Object nodeName;
    private String originalId;
    private String reportCode;
    private Map reportInfo;
    private Object reportName;
    private String uniqueKey;
    private Object updateUser;
    private Object version;
}
