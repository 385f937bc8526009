/*
 * Data holder for a single EOC site node, keyed by its site code.
 */
package com.drarenor.athena.kmservice.povo.productOperation;

import lombok.Data;

@Data
public class OrgTypeSite {
    /**
     * eoc站点编码
     */
    private String eoc_site_id;
}
