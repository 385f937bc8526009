/*
 * Contract for saving a user's search term under a given type.
 */
package com.drarenor.athena.atmc.search.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/**
 * SearchRecordService
 */
public interface SearchRecordService {

    void insertOrUpdate(AuthoredUser user, String type, String term);
}
