/*
 * Maps one tenant_config row per tenant id, holding three per-tenant switches that MyBatis-Plus
 * reads and writes through the is/set accessors.
 */
package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

/**
 * <p>
 * 租戶設定
 * </p>
 */
@TableName("tenant_config")
public class TenantConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId
    private String tenantId;

    /**
     * These are primitive booleans, so a new instance starts with all three flags false and none
     * can be null. Having no access modifier, they can also be read and written directly by other
     * classes in this package without going through the setters.
     */
    @TableField("skip_review")
    boolean skipReview;

    @TableField("skip_review_data_name")
    boolean skipReviewDataName;

    @TableField("view_all_api")
    boolean viewAllApi;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public boolean isSkipReview() {
        return skipReview;
    }

    public void setSkipReview(boolean skipReview) {
        this.skipReview = skipReview;
    }

    public boolean isSkipReviewDataName() {
        return skipReviewDataName;
    }

    public void setSkipReviewDataName(boolean skipReviewDataName) {
        this.skipReviewDataName = skipReviewDataName;
    }

    public boolean isViewAllApi() {
        return viewAllApi;
    }

    public void setViewAllApi(boolean viewAllApi) {
        this.viewAllApi = viewAllApi;
    }
}
