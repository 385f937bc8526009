/*
 * Counts records that match a tenant, a company and an integer condition.
 */
package com.drarenor.athena.atmc.auxiliary.service;

/**
 * AuxiliaryNameService
 */
public interface AuxiliaryNameService {
    int countWithCondition(String tenantId, String companyId, int intValue);
}
