/*
 * Holds one asset code, a list of codes and a version code.
 */
package com.drarenor.athena.ide.entity.dto;

import java.util.List;

import lombok.Data;

@Data
public class AssetDto {
    private String assetCode;
    private List<String> assetCodeList;
    private String assetVersionCode;

}
