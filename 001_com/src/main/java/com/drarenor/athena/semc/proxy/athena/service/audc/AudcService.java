/*
 * Contract for the audc proxy: list system menus, list authority menus for a JSON array of system
 * ids, and report a batch of user-track records on behalf of an authenticated user.
 */
package com.drarenor.athena.semc.proxy.athena.service.audc;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.proxy.athena.service.audc.model.AuthorityMenuDTO;
import com.drarenor.athena.semc.proxy.athena.service.audc.model.SystemMenuDTO;
import com.drarenor.athena.semc.proxy.athena.service.audc.model.UserTrackExtendDTO;

import java.util.List;

public interface AudcService {

    List<SystemMenuDTO> querySystemMenu();

    List<AuthorityMenuDTO> queryAuthorityMenu(JSONArray systemIds);

    void reportUserTrack(AuthoredUser authed, List<UserTrackExtendDTO> messages);
}
