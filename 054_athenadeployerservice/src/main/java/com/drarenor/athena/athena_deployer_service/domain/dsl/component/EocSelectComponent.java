/*
 * Extends a grid column definition with a filter map and a list of schema names, with accessors
 * generated by Lombok.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * EOC下拉选择框组件
 */
@Data
public class EocSelectComponent extends GirdColumnDef {

    private Map<String, Object> filter;

    private List<String> schemas;

}
