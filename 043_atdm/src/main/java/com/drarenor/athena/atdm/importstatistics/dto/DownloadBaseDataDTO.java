/*
 * Pairs a name with an action parameter map for a base-data download.
 */
package com.drarenor.athena.atdm.importstatistics.dto;

import lombok.Data;

import java.util.Map;

@Data
public class DownloadBaseDataDTO {

    private String name;

    private Map<String, Object> actionParas;
}
