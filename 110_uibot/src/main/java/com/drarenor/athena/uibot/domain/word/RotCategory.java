package com.drarenor.athena.uibot.domain.word;

import lombok.Data;

@Data
public class RotCategory {
    private String categoryCode;
    private String code;
    private Long level;
    private String name;
    private String parentCode;
    private Long source;
    private Long status;
    private String wordCategoryId;
    private String wordCode;
}
