/*
 * Defines string constants: cachePrefixWord is a plain literal, and the others are expression
 * fragments that quote it, append ctx fields such as tenantId, locale and userId separated by
 * colons, and end with + so the rest of an expression can follow.
 */
package com.drarenor.athena.kmservice.cache;

import org.springframework.context.annotation.Configuration;

@Configuration
public class CacheConfig {
    public final static String cachePrefixWord = "knowledgegraph:SYSTEM:";
    public final static String cachePrefix0 = "'knowledgegraph:SYSTEM:'+";
    public final static String cachePrefix_tenant = "'knowledgegraph:SYSTEM:'+ctx.tenantId+':'+";
    public final static String cachePrefix_tenantLang = "'knowledgegraph:SYSTEM:'+ctx.tenantId+':'+ctx.locale+':'+";
    public final static String cachePrefix_tenantUser = "'knowledgegraph:SYSTEM:'+ctx.tenantId+':'+ctx.userId+':'+";
    public final static String cachePrefix_tenantUserLang = "'knowledgegraph:SYSTEM:'+ctx.tenantId+':'+ctx.locale+':'+ctx.userId+':'+";

}
