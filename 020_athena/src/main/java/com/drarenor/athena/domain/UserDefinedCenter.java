/*
 * A plain code and name pair with Lombok accessors, equality and toString.
 */
package com.drarenor.athena.domain;

import lombok.Data;

/**
 * 作业关联的自定义中心
 */
@Data
public class UserDefinedCenter {

    private String code;
    private String name;
}
