package com.drarenor.athena.uibot.domain.po;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReportModelParamsPO {
    private Object afterValue;
    private String bussinessKey;
    private Object canEdit;
    private Object defaultValue;
    private Object frontValue;
    private Boolean isUse;
    private Object order;
    private Object paramsId;
    private Object paramsKey;
    private Long reportId;
    private Object uniqueKey;
    private Object updateUser;
}
