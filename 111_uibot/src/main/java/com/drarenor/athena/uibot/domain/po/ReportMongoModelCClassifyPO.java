/*
 * Classification node record with a level, node code, id and name, a parent code and a root
 * marker, stored alongside the ReportMongoPO base fields; the primitive update flag defaults to
 * false.
 */
package com.drarenor.athena.uibot.domain.po;

import lombok.AllArgsConstructor;
import lombok.experimental.SuperBuilder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ReportMongoModelCClassifyPO extends ReportMongoPO {
    private Object createDate;
    private Integer level;
    private String nodeCode;
    private String nodeId;
    private String nodeName;
    private Object nodeType;
    private Object parentCode;
    private Object rootNode;
    private String sysNode;
    private boolean update;
    private Object updateUser;
}
