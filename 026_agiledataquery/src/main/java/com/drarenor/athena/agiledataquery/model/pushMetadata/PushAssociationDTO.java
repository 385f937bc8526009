/*
 * Mirrors ImplicitAssociation but names the key applicationCode instead of appCode, so copying
 * properties by name between them skips that field.
 */
package com.drarenor.athena.agiledataquery.model.pushMetadata;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class PushAssociationDTO {
    /**
     *应用编码
     */
    private String applicationCode;

    /**
     *版本号
     */
    private String version;

    /**
     *型别关系
     */
    private Object relations;

    /**
     * bfs演算过数据
     */
    private Object afterBFS;
}
