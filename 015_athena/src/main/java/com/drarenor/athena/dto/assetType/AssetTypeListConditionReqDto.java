/*
 * Holds the filters for listing asset types.
 */
package com.drarenor.athena.dto.assetType;

import lombok.Data;

/**
 * 资产类型列表查询条件
 */
@Data
public class AssetTypeListConditionReqDto {
    private String category;
    private String status;
    private String searchContent;
}
