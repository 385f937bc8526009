/*
 * Lombok value holder of three strings; equals and hashCode compare all three fields.
 */
package com.drarenor.athena.agiledataquery.domain.activity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class EocUnit {
    private String eoc_company_id;
    private String eoc_site_id;
    private String region;
}
