/*
 * Contract for fetching extend field codes by platform, product and object id.
 */
package com.drarenor.athena.athenadeployer.service;

import java.util.List;

/**
 * 查询拓展字段
 */
public interface TadService {

    /**
     * Declares throws Exception, so callers must handle any checked exception.
     */
    List<String> getExtendFieldCode(String platformCode, String productCode, String objectId) throws Exception;
}
