/*
 * Request to open several assets in one call.
 */
package com.drarenor.athena.dto.asset;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 批量开放资产
 */
@Setter
@Getter
public class AssetBatchOpenReqDto {
    @Valid
    @NotEmpty(message = "资产列表不能为空")
    private List<AssetOpenReqDto> assetList;
}
