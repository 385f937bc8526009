/*
 * Reports whether the environment is online and whether the tenant is pre-production.
 */
package com.drarenor.athena.semc.service.common;

public interface EnvService {

  boolean isOnline();

  /**
   * 租户是否为预生产
   * @return
   */
  boolean tenantIsPre();
}
