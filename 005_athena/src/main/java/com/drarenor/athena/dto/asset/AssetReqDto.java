/*
 * Request payload naming an asset by id, code and type; manageContext starts non-null unless
 * replaced.
 */
package com.drarenor.athena.dto.asset;

import com.drarenor.athena.mongodb.domain.application.Asset;

import lombok.Data;

@Data
public class AssetReqDto {

    private String assetId;

    private String code;

    private String type;

    private Asset.ManageContext manageContext = new Asset.ManageContext();
}
