package com.drarenor.athena.athena_deployer_service.domain.dsl;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * DSL 資料傳輸物件類別
 * 
 * 繼承自 Dsl，額外帶有資料來源名稱。
 * 
 * 相關類別：
 * - Dsl：核心 DSL 結構定義
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class DslDto extends Dsl {

    /**
     * 資料來源名稱
     */
    private String dataSourceName;
}
