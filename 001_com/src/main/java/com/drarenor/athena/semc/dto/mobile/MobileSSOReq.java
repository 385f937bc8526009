package com.drarenor.athena.semc.dto.mobile;

import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * mobile入口调用请求
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MobileSSOReq {

    /**
     * uap应用主键（在mobile上注册应用时，同uap应用一一对应）
     */
    private String applicationPrimaryId;

    /**
     * 自定义的业务应用id
     */
    @NotEmpty
    private String customApplicationId;

    /**
     * 回调地址
     */
    private String callBackUrl;
}
