/*
 * Serializable Lombok data holder with two Boolean flags that report whether a matching template
 * exists and whether it belongs to the same tenant.
 */
package com.drarenor.athena.semc.vo.temp;

import java.io.Serializable;

import lombok.Data;

@Data
public class TemplateCheckResp implements Serializable {
    /**
     * 是否有相同模板
     */
    private Boolean isHaveTemp;

    /**
     * 是否同租户
     */
    private Boolean isHaveTenant;
}
