package com.drarenor.athena.uibot.domain.po;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReportMongoModelCClassifyPO {
    private Object createDate;
    private String createUser;
    private Integer level;
    private String nodeCode;
    private Object nodeId;
    private String nodeName;
    private Object nodeType;
    private String parentCode;
    private Object rootNode;
    private String sysNode;
    private Object uniqueId;
    private Boolean update;
    private Object updateUser;
}
