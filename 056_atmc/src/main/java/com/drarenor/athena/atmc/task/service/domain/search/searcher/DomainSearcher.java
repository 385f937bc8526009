/*
 * Pluggable domain search: each implementation names its domain type and turns a user, search
 * parameters and a data map into DomainDTO entries.
 */
package com.drarenor.athena.atmc.task.service.domain.search.searcher;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.task.model.DomainSearchException;
import com.drarenor.athena.atmc.task.model.domain.search.DomainDTO;
import com.drarenor.athena.atmc.task.model.domain.search.DomainSearchParameter;

import java.util.List;
import java.util.Map;

/**
 * DomainSearcher
 */
public interface DomainSearcher {
    String domainType();
    /**
     * Failures surface as DomainSearchException, which is unchecked, so callers are not forced to
     * catch it.
     */
    List<DomainDTO> searchDomain(AuthoredUser user, DomainSearchParameter domainSearchParameter, Map<String, Object> data) throws DomainSearchException;
}
