package com.drarenor.athena.uibot.domain.po;

import org.bson.Document;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReportMongoReportPO {
    private Object applyCode;
    private Object applyName;
    private Object categoryCode;
    private Object categoryName;
    private Object createDate;
    private Object createUser;
    private Object effective;
    private Object env;
    private Boolean isSys;
    private Object lagCode;
    private Object lagName;
    private Object modifyDate;
    private Object nodeCode;
    private Object nodeKey;
    private Object nodeName;
    private Object originalId;
    private String reportCode;
    private Document reportInfo;
    private Object reportName;
    private Object status;
    private Long uniqueId;
    private String uniqueKey;
    private Object updateUser;
    private Object version;
}
