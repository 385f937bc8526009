/*
 * Mutable holder whose Lombok-generated getters, setters and toString expose code and sort order
 * at module, app and group levels.
 */
package com.drarenor.athena.base.infrastructure.manager.semc.res;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 租戶模塊資訊
 */
@Getter
@Setter
@ToString
public class TenantModuleRes {

    /**
     * 模組代號
     */
    private String code;

    /**
     * 模組排序
     */
    private int itemSort;

    private String appCode;

    /**
     * As a primitive int, this sort value is 0 when never set.
     */
    private int appSort;

    /**
     * 群組代號
     */
    private String groupCode;

    /**
     * 群組排序
     */
    private int groupSort;
}
