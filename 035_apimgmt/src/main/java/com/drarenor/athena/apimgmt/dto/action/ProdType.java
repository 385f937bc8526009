package com.drarenor.athena.apimgmt.dto.action;

import lombok.Data;

/**
 * 数据库类型与精度
 */
@Data
public class ProdType {
    /* 支持的数据库产品名称 */
    private String prod_name;
    /* 此产品支持的精度 */
    private String precision;
}
