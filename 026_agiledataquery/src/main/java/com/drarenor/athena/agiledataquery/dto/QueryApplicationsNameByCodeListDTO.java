/*
 * Request holder with an ordered code list that keeps duplicates, and an app type.
 */
package com.drarenor.athena.agiledataquery.dto;

import lombok.Data;

import java.util.List;

@Data
public class QueryApplicationsNameByCodeListDTO {

    private List<String> codes;
    private Integer appType;

}
