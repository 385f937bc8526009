/*
 * Mongo record describing a report function: its application, function code, parameters and type,
 * plus ordering and versioning data, on top of the ReportMongoPO base fields.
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
public class ReportMongoFunctionPO extends ReportMongoPO {
    private Object applyCode;
    private Object applyName;
    private Object createDate;
    private Object env;
    private Object functionCode;
    private Object functionParams;
    private String functionTypecode;
    private Object functionTypename;
    private Object modifyDate;
    private Integer order;
    private String remark;
    private String uniqueKey;
    /**
     * Primitive, so it defaults to false; Lombok exposes it as isUpdate().
     */
    private boolean update;
    private Object updateUser;
    private Object version;
}
