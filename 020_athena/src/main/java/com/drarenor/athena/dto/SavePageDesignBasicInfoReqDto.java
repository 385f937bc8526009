/*
 * Carries the code, application, name and per-language texts of a save request, with Lombok
 * accessors.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.dto.action.MultiLanguageDTO;

import java.util.Map;

import lombok.Data;

@Data
public class SavePageDesignBasicInfoReqDto {

    private String code;
    private String application;
    private String name;
    private Map<String, MultiLanguageDTO> lang;
}
