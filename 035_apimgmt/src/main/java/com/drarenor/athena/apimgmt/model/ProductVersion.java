package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@TableName(value = "product_version",resultMap = "BaseResultMap")
public class ProductVersion implements Serializable {

    /**
     * Default serial version id
     */
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField("build_acct")
    private String buildAcct;

    @TableField("build_time")
    private LocalDateTime buildTime;

    /**
     * Primitive boolean, so a newly built version counts as not valid until it is set.
     */
    private boolean isvalid;

    @TableField("last_update_acct")
    private String lastUpdateAcct;

    @TableField("last_update_time")
    private LocalDateTime lastUpdateTime;

    private String version;

    /**
     * Not a column; both lists and the product are loaded outside this table, and Lombok
     * equals, hashCode and toString leave them out, as related objects may point back here.
     */
    @TableField(exist = false)
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private List<PrdApiVersionMapping> prdApiVersionMappings;

    @TableField(exist = false)
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private Product product;
}
