/*
 * Request to a third-party asset API: an application, a branch and the assets concerned.
 */
package com.drarenor.athena.dto.assetType;

import com.drarenor.athena.mongodb.domain.application.Asset;

import java.util.List;

import lombok.Data;

/**
 * 调用三方资产接口的请求
 */
@Data
public class ThirdPartyAssetReqDto {
    private String application;
    private String branch;
    private List<Asset> assetList;
}
