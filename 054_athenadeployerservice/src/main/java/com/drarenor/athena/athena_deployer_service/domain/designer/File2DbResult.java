/*
 * Chainable key/value bean; value is an untyped Object, so a result of any shape can be stored.
 */
package com.drarenor.athena.athena_deployer_service.domain.designer;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 文件数据写库结果
 */
@Data
@Accessors(chain = true)
public class File2DbResult {

    private String key;

    private Object value;
}
