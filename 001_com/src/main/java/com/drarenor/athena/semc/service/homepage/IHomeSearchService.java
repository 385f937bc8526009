/*
 * Declares home-page search, which returns HomeSearchDTO results for a request and an explicitly
 * passed user, and a file-detail lookup by id returning a net.sf.json JSONObject.
 */
package com.drarenor.athena.semc.service.homepage;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.dto.homepage.HomeSearchDTO;
import com.drarenor.athena.semc.dto.homepage.HomeSearchReq;

import java.util.List;

import net.sf.json.JSONObject;

public interface IHomeSearchService {
    List<HomeSearchDTO> searchResult(HomeSearchReq req, AuthoredUser currentUser);
    JSONObject getKbsFileDetail(String fileId);
}
