/*
 * Pairs a mobile portal id with its content response object; both carry @NotNull, so validation
 * rejects a request missing either.
 */
package com.drarenor.athena.semc.dto.news;

import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoContentResp;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CustomDistrictReq {

    @NotNull
    private Long mobilePortalId;

    @NotNull
    private MobilePortalInfoContentResp mobilePortalInfoContentResp;

}
