package com.drarenor.athena.uibot.domain.po;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReportMongoFunctionPO {
    private Object applyCode;
    private Object applyName;
    private Object createDate;
    private Object createUser;
    private Boolean effective;
    private Object env;
    private Object functionCode;
    private Object functionParams;
    private Object functionTypecode;
    private Object functionTypename;
    private Object modifyDate;
    private Integer order;
    private String remark;
    private Object status;
    private Object uniqueId;
    private String uniqueKey;
    private Boolean update;
    private Object updateUser;
    private Object version;
}
