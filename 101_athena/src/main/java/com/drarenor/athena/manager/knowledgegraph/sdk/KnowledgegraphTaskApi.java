/*
 * Fetches, through one POST request, the applications that the knowledge-graph service links to a
 * set of task codes. The base address comes from a configuration property and is joined with a
 * relative path constant. The reply is bound to a generic result wrapper that holds a list of
 * application DTOs.
 */
package com.drarenor.athena.manager.knowledgegraph.sdk;

import com.drarenor.athena.manager.common.util.DwAHttpUtil;
import com.drarenor.athena.manager.knowledgegraph.sdk.meta.constants.KnowledgegraphConst;
import com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response.KgResultDTO;
import com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response.TmAppDTO;
import com.galritor.agile.framework.core.config.JaProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;

public class KnowledgegraphTaskApi {

    /**
     * 根据类型及编码列表，获取任务关联的应用信息
     */
    public static KgResultDTO<List<TmAppDTO>> getApplicationRelation(String type, List<String> codeList) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("codes", codeList);
        // Plain concatenation adds no separator, so the configured base must end with a slash for
        // this slash-less path to join correctly.
        String url = getKnowledgeGraphUri() + KnowledgegraphConst.TASK_APPLICATION_RELATION;
        return DwAHttpUtil.post(url,
                params,
                new ParameterizedTypeReference<KgResultDTO<List<TmAppDTO>>>() {
                });
    }

    private static String getKnowledgeGraphUri(){
        return JaProperty.get("themeMap.knowledgeGraphUri");
    }
}
