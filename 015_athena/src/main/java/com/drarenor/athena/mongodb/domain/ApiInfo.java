/*
 * An API an asset type exposes, identified by key and run according to its ExecuteConfig.
 */
package com.drarenor.athena.mongodb.domain;

import lombok.Data;

/**
 * 资产类型对外提供的接口（按 key 区分用途，如 appCompile）
 */
@Data
public class ApiInfo {

    private String key;
    private String name;
    private ExecuteConfig executeConfig;
}
