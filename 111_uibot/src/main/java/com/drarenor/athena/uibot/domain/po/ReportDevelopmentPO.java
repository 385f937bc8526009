package com.drarenor.athena.uibot.domain.po;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReportDevelopmentPO {
    private Object authoredUser;
    private String collectionName;
    private Object condition;
    private Object data;
    private String mode;
    private Object secretKey;
    private String value;
}
