/*
 * Identifies a label by its id, system id and source type so its links to permissions can be
 * checked.
 */
package com.drarenor.athena.semc.dto.portal;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 标注与权限占用关系验证请求体
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ValidateLabelReq implements Serializable {

    private static final long serialVersionUID = 4809850751523186353L;

    /**
     * 标注ID
     */
    private Long sourceId;

    /**
     * 标注系统ID
     */
    private Long systemId;

    /**
     * 标注来源
     */
    private int sourceType;
}
