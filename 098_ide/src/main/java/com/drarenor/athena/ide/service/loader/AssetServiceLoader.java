/*
 * Lazily picks one shared asset service, either the first registered service-loader provider or
 * else the default implementation, and caches it.
 */
package com.drarenor.athena.ide.service.loader;

import com.drarenor.athena.ide.service.AssetService;
import com.drarenor.athena.ide.service.impl.DefaultAssetServiceImpl;

import java.util.Iterator;
import java.util.Objects;
import java.util.ServiceLoader;

public class AssetServiceLoader {
  /**
   * Volatile so a thread reading it outside the lock sees a fully built instance.
   */
  private static volatile AssetService instance;

  private AssetServiceLoader(){}

  public static AssetService getInstance() {
    if (Objects.nonNull(instance)) {
      return instance;
    }

    synchronized (AssetServiceLoader.class) {
      // Rechecked under the lock because another thread may have set it while this one waited.
      if (Objects.nonNull(instance)) {
        return instance;
      }

      ServiceLoader<AssetService> serviceLoader = ServiceLoader.load(AssetService.class);
      Iterator<AssetService> iterator = serviceLoader.iterator();
      if (iterator.hasNext()) {
        instance = iterator.next();
        return instance;
      }
      // no provider registered: fall back to the default implementation
      instance = new DefaultAssetServiceImpl();
      return instance;
    }
  }
}
