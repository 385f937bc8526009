/*
 * Request to check app permission for several business ids at once, with a type and a user id.
 */
package com.drarenor.athena.atmc.permission.model.req;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

import java.util.List;

/**
 * ExtVerifyAppPermissionReq
 */
@Data
public class ExtVerifyAppPermissionReq {
    private List<Long> businessIdList;
    private Integer type;
    private String userId;
}
