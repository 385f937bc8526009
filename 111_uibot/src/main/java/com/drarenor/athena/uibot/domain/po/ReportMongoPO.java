package com.drarenor.athena.uibot.domain.po;

import lombok.Data;

@Data
public class ReportMongoPO {
    private Object collectionName;
    private String createUser;
    private String mode;
    private Object secretKey;
    private Object uniqueId;
}
