package com.drarenor.athena.athena_deployer_service.http.iam.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * GMC public service - iam Multi Language DTO
 */
@Data
public class GmcMultiLanguageDto {
    /**
     * Identifies the record whose multi-language entries are carried in the list below.
     */
    private Long dataSid;
    /**
     * Starts as an empty list so callers can add entries without a null check; a setter call with
     * null still replaces it.
     */
    private List<MultiLanguageDataDto> multiLanguageDataVOS = new ArrayList<>();
}
