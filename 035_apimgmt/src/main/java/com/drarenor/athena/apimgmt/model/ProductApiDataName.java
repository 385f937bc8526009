/*
 * Maps one row of product_api_data_name: the length and precision a product gives one data name,
 * linked by apiDataNameId. The apiDataName and product references are not columns; only
 * setApiDataName ties the reference to the stored id.
 */
package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Length and precision of a data name in one product.
 */
@Data
@TableName("product_api_data_name")
public class ProductApiDataName implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Left null on insert and filled by the database's auto-increment.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField("api_data_name_id")
    private Long apiDataNameId;

    @TableField("product_name")
    private String productName;

    @TableField("length")
    private Integer length;

    /**
     * Quoted with backticks because precision is a reserved word in SQL.
     */
    @TableField("`precision`")
    private Integer precision;

    /**
     * Kept out of toString, equals and hashCode, so two rows compare by their columns only, and
     * printing never walks into the linked object.
     */
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    @TableField(exist = false)
    private StandardApiDataName apiDataName;

    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    @TableField(exist = false)
    private Product product;

    /**
     * Keeps apiDataNameId in step with the data name it belongs to.
     */
    public void setApiDataName(StandardApiDataName apiDataName) {
        this.apiDataName = apiDataName;
        // A null argument clears the reference but keeps the old apiDataNameId.
        if (apiDataName != null) {
            this.apiDataNameId = apiDataName.getId();
        }
    }
}
