package com.drarenor.athena.uibot.domain.dto;

import lombok.Data;

@Data
public class DevelopmentDataDTO {
    private Object collectionName;
    private Object condition;
    private Object data;
    private Object mode;
    private String value;
}
