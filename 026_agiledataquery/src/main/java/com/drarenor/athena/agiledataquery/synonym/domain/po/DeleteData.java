/*
 * Lombok @Data holder pairing a standard name with a tenant id.
 */
package com.drarenor.athena.agiledataquery.synonym.domain.po;

import lombok.Data;

@Data
public class DeleteData {
    private String standard_name;
    private String tenant_id;
}
