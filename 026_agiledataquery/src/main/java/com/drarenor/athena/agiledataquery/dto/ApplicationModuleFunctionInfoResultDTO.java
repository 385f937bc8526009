/*
 * Lombok holder for a placeholder string and a string-keyed lang map of arbitrary values.
 */
package com.drarenor.athena.agiledataquery.dto;

import lombok.Data;

import java.util.Map;

@Data
public class ApplicationModuleFunctionInfoResultDTO {

    private String placeholder;
    private Map<String, Object> lang;

}
