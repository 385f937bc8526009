/*
 * Request filter for the designer asset list: free-text search, a list of asset types, and a
 * manage context.
 */
package com.drarenor.athena.dto.asset;

import com.drarenor.athena.mongodb.domain.application.Asset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 创作中心 - 资产列表资产列表查询
 */
@Data
public class DesignerAssetListReqDto {
    private String searchContent;

    @Schema(description = "资产类型")
    private List<String> types;

    /**
     * Pre-filled with an empty ManageContext, so it stays non-null unless something sets it to
     * null.
     */
    private Asset.ManageContext manageContext = new Asset.ManageContext();
}
