package com.drarenor.athena.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 部署日志參數Dto
 * 暫時使用於查詢傳入參數
 */
@Data
@Accessors(chain = true)
public class DeployLogParamDto {

    /*
     * 查詢應用是ATHENA或者ADP 暫時使用於查詢傳入參數
     */
    private String application;
}
