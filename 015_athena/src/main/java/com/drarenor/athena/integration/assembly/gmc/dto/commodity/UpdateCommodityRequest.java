/*
 * Body for updating a commodity's basic information.
 */
package com.drarenor.athena.integration.assembly.gmc.dto.commodity;

import lombok.Data;

/**
 * 更新商品基础信息
 */
@Data
public class UpdateCommodityRequest {
    private String code;
    private String name;
    private String description;

    /**
     * Sets all three fields. A null argument leaves that field null, and fastjson then leaves it
     * out of the posted JSON.
     */
    public static UpdateCommodityRequest build(String code, String name, String description) {
        UpdateCommodityRequest request = new UpdateCommodityRequest();
        request.setCode(code);
        request.setName(name);
        request.setDescription(description);
        return request;
    }
}
