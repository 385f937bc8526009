/*
 * Contract for objects that expose the tenant id they belong to.
 */
package com.drarenor.athena.domain.common;


public interface ITenantObject {

    String getTenantId();
}
