/*
 * Groups field-name and content pairs, held by the nested type, under one language string.
 */
package com.drarenor.athena.athena_deployer_service.http.iam.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * GMC public service - iam Multi Language DTO
 */
@Data
public class MultiLanguageDataDto {
    private String language;
    /**
     * Starts as an empty list rather than null.
     */
    private List<DataVO> dataVOS=new ArrayList<>();
    @Data
    public static class DataVO{
        private String fieldName;
        private String content;

    }
}
