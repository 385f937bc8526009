/*
 * Describes a product keyed by its name. It has a category id column, plus a category, versions
 * and API data names that are not columns and must be loaded separately. Setting the category
 * object also updates the stored category id.
 */
package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@TableName(value = "product",resultMap = "BaseResultMap")
public class Product implements Serializable {

    /**
     * Default serial version id
     */
    private static final long serialVersionUID = 1L;

    /**
     * The name is the primary key, so no separate numeric id exists for a product.
     */
    @TableId
    private String name;

    @TableField("is_agile")
    private Boolean isAgile;

    @TableField("product_category")
    private Integer productCategoryId;

    @TableField("remark")
    private String remark;

    @TableField(exist = false)
    private ProductCategory productCategory;

    @TableField(exist = false)
    private List<ProductVersion> productVersions;

    @TableField(exist = false)
    private List<ProductApiDataName> productApiDataNames;

    public void setProductCategory(ProductCategory productCategory) {
        this.productCategory = productCategory;
        if (productCategory != null) {
            // The Long id is narrowed with intValue to fit the integer field: id 7 gives 7, a null
            // id gives null, and an id beyond the int range would wrap. A null category leaves the
            // old id unchanged.
            this.productCategoryId = Optional.ofNullable(productCategory.getId()).map(Long::intValue).orElse(null);
        }
    }
}
