/*
 * Holds one row that links a product version to a standard API version, read and written through
 * MyBatis-Plus under the table and result map named in its annotation. The link is stored as two
 * id fields, and the related objects sit beside them as non-columns that are filled in separately.
 * Setting either object also copies its id, which keeps the two views in step.
 */
package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@Getter
@Setter
@TableName(value = "prd_api_version_mapping",resultMap = "BaseResultMap")
@NoArgsConstructor
public class PrdApiVersionMapping implements Serializable {

    /**
     * Default serial version id
     */
    private static final long serialVersionUID = 1L;


    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField("build_acct")
    private String  buildAcct;

    @TableField("build_time")
    private LocalDateTime buildTime;

    private boolean isvalid;

    @TableField("last_update_acct")
    private String  lastUpdateAcct;

    @TableField("last_update_time")
    private LocalDateTime lastUpdateTime;

    //FK relation
    private Long productVersionId;

    @TableField(exist = false)
    private ProductVersion productVersion;

    //FK relation
    private Long apiVersionId;

    @TableField(exist = false)
    private StandardApiVersion standardApiVersion;

    /**
     * A null argument clears the object but leaves productVersionId unchanged, so the stored link
     * survives.
     */
    public void setProductVersion(ProductVersion productVersion) {
        this.productVersion = productVersion;
        if(productVersion != null)
            this.productVersionId =  productVersion.getId();
    }

    /**
     * This follows the same rule as setProductVersion: a non-null version sets apiVersionId from
     * its id, and null keeps the old id.
     */
    public void setStandardApiVersion(StandardApiVersion standardApiVersion) {
        this.standardApiVersion = standardApiVersion;
        if(standardApiVersion != null)
            this.apiVersionId = standardApiVersion.getId();
    }
}
