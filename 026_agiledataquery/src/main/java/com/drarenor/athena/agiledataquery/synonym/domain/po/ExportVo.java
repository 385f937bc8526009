/*
 * Four-string Lombok holder whose all-args constructor takes properNoun, entityTypeName, tenantId,
 * des in that order.
 */
package com.drarenor.athena.agiledataquery.synonym.domain.po;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ExportVo {
    private String properNoun;
    private String entityTypeName;
    private String tenantId;
    private String des;
}
