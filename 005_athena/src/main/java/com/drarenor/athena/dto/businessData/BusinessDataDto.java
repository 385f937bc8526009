/*
 * A type tag with the data held as a map from field name to value.
 */
package com.drarenor.athena.dto.businessData;

import java.util.Map;

import lombok.Data;

/**
 * 资产的业务数据
 */
@Data
public class BusinessDataDto {

    private String type;
    private Map<String, Object> data;
}
