/*
 * Holds one user's per-page customization record, identified by tenant, user, page code and
 * business id, with an untyped context payload and create/update timestamps; checkParam throws
 * when pageCode or businessId is missing.
 */
package com.drarenor.athena.base.application.meta.dto.userdefined;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Getter
@Setter
@ToString(callSuper = true)
public class FusionComponentUserDefinedDTO {

    private String tenantId;

    private String userId;

    private String pageCode;

    private String businessId;

    private Object context;

    private LocalDateTime createDate;

    private LocalDateTime updateDate;

    /**
     * 检查参数
     */
    public void checkParam() {
        // isEmpty rejects null and "" but lets whitespace such as " " through, and tenantId and
        // userId are not checked here.
        if (StringUtils.isEmpty(this.pageCode)) {
            throw new RuntimeException("pageCode is empty");
        }
        if (StringUtils.isEmpty(this.businessId)) {
            throw new RuntimeException("businessId is empty");
        }
    }
}
