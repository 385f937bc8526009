/*
 * Posts a list of user ids and a list of employee ids together to the employee-infos endpoint
 * under the eoc.uri base and returns the reply bound to a result wrapper around a list of employee
 * records.
 */
package com.drarenor.athena.manager.eoc.sdk;

import com.drarenor.athena.manager.common.util.DwAHttpUtil;
import com.drarenor.athena.manager.eoc.sdk.meta.constants.EocApiConstant;
import com.drarenor.athena.eoc.sdk.meta.dto.EocResultDTO;
import com.drarenor.athena.manager.eoc.sdk.meta.dto.response.EocEmployeeDTO;
import com.galritor.agile.framework.core.config.JaProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;

public class EocEmpInfoApi {

    public static EocResultDTO<List<EocEmployeeDTO>> getEmpInfos(List<String> userIds, List<String> empIds) {
        // Both lists go into the body map as passed, so a null list is stored as a null entry
        // rather than left out.
        Map<String, Object> param = new HashMap<>();
        param.put("userIds", userIds);
        param.put("empIds", empIds);
        String eocUri = getEocUri();
        return DwAHttpUtil.post(eocUri + EocApiConstant.EMP_INFOS, param,
                new ParameterizedTypeReference<EocResultDTO<List<EocEmployeeDTO>>>() {});
    }

    private static String getEocUri() {
        return JaProperty.get("eoc.uri");
    }
}
