package com.drarenor.athena.uibot.domain.po;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReportMongoParamsPO {
    private Object applyCode;
    private Object applyName;
    private String bussinessKey;
    private Object createDate;
    private Object createUser;
    private Boolean effective;
    private Object env;
    private Object modifyDate;
    private Integer order;
    private Object paramsApi;
    private Object paramsAttr;
    private Object paramsCode;
    private Object paramsName;
    private Object showTypeCode;
    private Object showTypeName;
    private Object status;
    private Object uniqueId;
    private String uniqueKey;
    private Boolean update;
    private Object updateUser;
    private Object version;
}
