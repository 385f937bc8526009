/*
 * Runtime method annotation holding cache settings: a namespace, a key, an expiry in seconds, five
 * boolean switches and a Redis data type.
 */
package com.drarenor.athena.kmservice.cache.old;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Cache {

    String namespace() default "";

    String key() default "";

    /** 0 keeps the entry without expiry */
    long ttlSecs() default 0L;

    boolean language() default false;

    boolean tenant() default false;

    boolean application() default false;

    boolean loadEmpty() default false;

    boolean useParamIndex() default false;

    /**
     * STRING is the only RedisDataType constant, so this default is the only possible value.
     */
    RedisDataType dataType() default RedisDataType.STRING;
}
