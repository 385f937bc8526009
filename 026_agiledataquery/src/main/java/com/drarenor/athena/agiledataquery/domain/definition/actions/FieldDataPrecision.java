package com.drarenor.athena.agiledataquery.domain.definition.actions;

import lombok.Data;

import java.util.List;

/**
 * 字段精度
 *
 */
@Data
public class FieldDataPrecision {
    /** 產品類型 */
    private List<ProdType> prod_type;
}
