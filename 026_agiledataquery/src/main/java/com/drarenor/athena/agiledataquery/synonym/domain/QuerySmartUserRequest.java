/*
 * Request body with a tenant and a search keyword.
 */
package com.drarenor.athena.agiledataquery.synonym.domain;

import lombok.Data;

@Data
public class QuerySmartUserRequest {

    private String tenantId;

    private String keyWord;
}
