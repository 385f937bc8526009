package org.neo4j.ogm.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * neo ogm 自定义对象注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@Inherited
public @interface AthenaObject {
    /**
     * 关联实体类
     *
     * @return 关联实体类
     */
    Class<?> value();

    /**
     * 是否以数组方式
     *
     * @return 是否以数组方式
     */
    boolean array() default false;
}
