/*
 * Looks up API metadata for an action. getMetadata calls the theme-map knowledge-graph endpoint
 * with the action id and passes the returned data to the designer service, which builds the
 * ApiMetadata. Both createApiMetadata overloads delegate to that service, while getMockMetadata
 * reads from the mock config instead.
 */
package com.drarenor.athena.uibot.metadata;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.support.adp.AthenaDesignerService;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataDataDTO;
import com.drarenor.athena.uibot.util.AthenaMockConfig;
import com.drarenor.athena.uibot.util.UiBotHttpUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 动作(API)元数据: 取自主题地图(知识图谱)，转换规则与设计器元数据相同
 */
@Service
public class MetadataServiceImpl implements MetadataService {

    @Autowired
    private EnvProperties envProperties;

    /**
     * The designer service is injected lazily, so it is resolved only when first used.
     */
    @Lazy
    @Autowired
    private AthenaDesignerService athenaDesignerService;

    @Override
    public ApiMetadata getMetadata(String locale, String actionId) {
        // A null, empty or whitespace-only id returns null without making any HTTP call.
        if (!StringUtils.hasText(actionId)) {
            return null;
        }
        String url = envProperties.getWebThemeMapDomainUri() + "/restful/service/knowledgegraph/Action/Metadata?actionId={actionId}";
        MetadataDataDTO metadataDataDTO = UiBotHttpUtil.get(url, new ParameterizedTypeReference<BaseResultDTO<MetadataDataDTO>>() {
        }, actionId);
        // When the call gives back null, the method returns null instead of calling the designer
        // service.
        return metadataDataDTO == null ? null : createApiMetadata(metadataDataDTO);
    }

    @Override
    public ApiMetadata getMockMetadata(String actionId) {
        return AthenaMockConfig.mockApiMetadata(actionId);
    }

    @Override
    public ApiMetadata createApiMetadata(String actionId, String serviceName, Object metadataData) {
        return athenaDesignerService.createApiMetadata(actionId, serviceName, metadataData);
    }

    @Override
    public ApiMetadata createApiMetadata(MetadataDataDTO metadataData) {
        return athenaDesignerService.createApiMetadata(metadataData);
    }
}
