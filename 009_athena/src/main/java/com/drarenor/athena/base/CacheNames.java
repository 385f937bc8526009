/*
 * Cache key prefixes, each ending with a colon before the rest of the key.
 */
package com.drarenor.athena.base;

/**
 * 缓存key前缀
 */
public interface CacheNames {

    String namespace_admin = "admin:";

    String namespace_member = "member:";

    String messages = "messages:";
    // 服务信息缓存
    String SERVICE = "service:";

}
