/*
 * Groups features under one category label for a tenant, using hand-written accessors instead of
 * Lombok.
 */
package com.drarenor.athena.domain.definition.features;

import com.drarenor.athena.domain.common.TenantObject;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class DataFeatureSet extends TenantObject {

    /**
     * Free-form label; the example value is custom_feature, and no setter checks it.
     */
    @ApiModelProperty(value = "类别", example = "custom_feature")
    private String category;

    @ApiModelProperty("特征项")
    private List<Feature> features;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public void setFeatures(List<Feature> features) {
        // Keeps the caller's list reference as given, so later changes to that list show through
        // getFeatures.
        this.features = features;
    }
}
