/*
 * Contract mapping an asset plus a request of any type to an asset.
 */
package com.drarenor.athena.ide.service;

import com.drarenor.athena.ide.entity.AssetEntity;

public interface AssetService {
  <T> AssetEntity suppleAssetInfo(AssetEntity assetEntity, T req);

}
