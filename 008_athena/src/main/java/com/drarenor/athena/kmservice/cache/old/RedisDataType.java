/*
 * Cache data-type enum whose only constant is STRING.
 */
package com.drarenor.athena.kmservice.cache.old;


public enum RedisDataType {

    STRING;
}
