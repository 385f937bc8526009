/*
 * Body for updating a commodity's modules. The modules are wrapped in a ModulesInfo together with
 * a name and an app token.
 */
package com.drarenor.athena.integration.assembly.gmc.dto.commodity;

import com.drarenor.athena.dto.assembly.goods.ModulesInfo;
import com.drarenor.athena.dto.assembly.goods.MultiLanguageResource;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 更新商品模组
 */
@Data
public class UpdateModulesRequest {
    private String code;
    private ModulesInfo modules;
    private List<MultiLanguageResource> multiLanguageResource;

    /**
     * The name and appToken go inside the nested ModulesInfo, not on the request.
     * multiLanguageResource is not set here, so it stays null and is left out of the JSON.
     */
    public static UpdateModulesRequest build(String code, String name, String appToken, List<Map<String, Object>> modules) {
        ModulesInfo modulesInfo = new ModulesInfo();
        modulesInfo.setName(name);
        modulesInfo.setAppToken(appToken);
        modulesInfo.setModules(modules);
        UpdateModulesRequest request = new UpdateModulesRequest();
        request.setCode(code);
        request.setModules(modulesInfo);
        return request;
    }
}
