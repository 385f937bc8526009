/*
 * Holds the type of one custom control, with Lombok accessors.
 */
package com.drarenor.athena.mongodb.domain.appCustomConfig;

import lombok.Data;

@Data
public class CustomControlRes {

    /**
     * 组件类型
     */
    private String type;
}
