/*
 * Contract for querying theme-map users from a user query, a charge string, JSON data and a
 * business-unit map.
 */
package com.drarenor.athena.atmc.proxy.eoc;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import net.sf.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * EocFacadeService
 */
public interface EocFacadeService {
    List<TmUserResponseDto> query(TmUserDTO userDTO, String chargeStr, JSONObject data, Map<String, String> businessUnit);
}
