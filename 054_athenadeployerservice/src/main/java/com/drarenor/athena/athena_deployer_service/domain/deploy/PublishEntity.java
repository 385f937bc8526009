package com.drarenor.athena.athena_deployer_service.domain.deploy;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Map;

/**
 * 描述实体对应的编译结构文件夹和类型
 */
@Data
@Accessors(chain = true)
public class PublishEntity {

    /**
     * 描述实体的類型
     */
    private String type;

    /**
     * 實體的主鍵值
     */
    private Object pkValue;

    /**
     * 編譯後的拓展字段欄位數據路徑集合的根路徑
     */
    private String extendFieldDataPath;

    /**
     * 拓展字段的主鍵欄位
     */
    private String extendFieldPkField;

    /**
     * 租戶id
     */
    private String tenantId;

    /**
     * 擴展參數
     */
    private Map<String, Object> extendParams;

}
