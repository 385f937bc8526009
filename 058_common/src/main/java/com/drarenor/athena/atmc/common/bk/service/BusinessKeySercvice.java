/*
 * Contract that stores business-key task-activity records from parsed results for one work item,
 * tenant and type.
 */
package com.drarenor.athena.atmc.common.bk.service;

import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;

import java.util.List;

/**
 * BusinessKeySercvice
 */
public interface BusinessKeySercvice {
    void insertBkTaskActivity(List<ParserBo> parserBoList, Long workitemId, String tenantId, String type);
}
