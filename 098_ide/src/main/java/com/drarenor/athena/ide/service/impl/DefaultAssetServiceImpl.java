/*
 * Fallback implementation that ignores the request and returns the same asset object it was given,
 * unchanged.
 */
package com.drarenor.athena.ide.service.impl;

import com.drarenor.athena.ide.entity.AssetEntity;
import com.drarenor.athena.ide.service.AssetService;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DefaultAssetServiceImpl implements AssetService {
  @Override
  public <T> AssetEntity suppleAssetInfo(AssetEntity assetEntity, T req) {
    return assetEntity;
  }
}
