/*
 * Wraps a list of AssetEntity; ApplicationPublishDto holds it as publishParam.
 */
package com.drarenor.athena.ide.entity.dto;

import com.drarenor.athena.ide.entity.AssetEntity;

import java.util.List;

import lombok.Data;

@Data
public class AppPublishParam {
    private List<AssetEntity> params;
}
