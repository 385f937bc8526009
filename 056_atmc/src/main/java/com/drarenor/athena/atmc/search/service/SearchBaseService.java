/*
 * The method signatures chain into a pipeline: the user's request becomes a SearchDto, running it
 * yields SearchPojo rows, those map to SearchResp items, and the items then pass through a final
 * access step together with the user.
 */
package com.drarenor.athena.atmc.search.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.search.SearchDto;
import com.drarenor.athena.atmc.http.domain.search.SearchPojo;
import com.drarenor.athena.atmc.search.req.SearchReq;
import com.drarenor.athena.atmc.search.resp.SearchResp;

import java.util.List;

/**
 * SearchBaseService
 */
public interface SearchBaseService {
    SearchDto dealSearchParam(AuthoredUser user, SearchReq req);
    List<SearchPojo> dealSearch(AuthoredUser user, SearchDto dto);
    List<SearchResp> dealSearchResult(List<SearchPojo> dto);
    List<SearchResp> dealAccessSearchResult(AuthoredUser user, List<SearchResp> dto);
}
