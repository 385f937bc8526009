/*
 * Holds one common configuration entry. Lombok's chained accessors make each setter return this,
 * so calls can be chained; normal defaults to false and sortBy to 0.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * TmCommonConfig
 */
@Data
@Accessors(chain = true)
public class TmCommonConfig {
    private String code;
    private String name;
    private String sourceType;
    private boolean normal;
    private int sortBy;
}
