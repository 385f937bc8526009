/*
 * Request holder with two code sets, codeList and enhanceCodeList.
 */
package com.drarenor.athena.agiledataquery.dto;

import lombok.Data;

import java.util.Set;

@Data
public class QueryDigitalStaffByCodeDTO {

    private Set<String> codeList;

    private Set<String> enhanceCodeList;

}
