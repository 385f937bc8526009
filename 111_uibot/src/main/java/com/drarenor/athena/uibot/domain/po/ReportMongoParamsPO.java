/*
 * Report parameter definition record covering how a parameter is shown and its code, name,
 * attributes and API, plus ordering and versioning. ReportDesignParamsServiceImpl turns
 * showTypeCode into an interpreter name, paramsCode into a field name, and a paramsAttr that is a
 * JSON array into select options.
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
public class ReportMongoParamsPO extends ReportMongoPO {
    private Object applyCode;
    private Object applyName;
    private Object createDate;
    private Object env;
    private Object modifyDate;
    private Integer order;
    private Object paramsApi;
    private Object paramsAttr;
    private Object paramsCode;
    private Object paramsName;
    private Object showTypeCode;
    private Object showTypeName;
    private String uniqueKey;
    private boolean update;
    private Object updateUser;
    private Object version;
}
