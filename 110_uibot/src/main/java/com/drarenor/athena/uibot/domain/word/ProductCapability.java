/*
 * MyBatis-Plus entity for table product_capability, linking an object type and value to a
 * capability code; equals uses only these own fields, not the inherited audit columns.
 */
package com.drarenor.athena.uibot.domain.word;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品与能力场景的关系
 */
@Data
@EqualsAndHashCode(callSuper = false)
@TableName("product_capability")
public class ProductCapability extends BaseEntity<ProductCapability> {
    private static final long serialVersionUID = 1248816910877631446L;
    @TableId private Long id;
    private String objectType;
    private String objectValue;
    private String scCode;
}
