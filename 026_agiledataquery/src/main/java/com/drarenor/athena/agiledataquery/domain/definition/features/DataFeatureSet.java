/*
 * Groups a list of Feature entries under one category string and inherits its tenant fields from
 * TenantObject.
 */
package com.drarenor.athena.agiledataquery.domain.definition.features;

import com.drarenor.athena.agiledataquery.domain.common.TenantObject;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class DataFeatureSet extends TenantObject {

    private String category;
    private List<Feature> features;
}
