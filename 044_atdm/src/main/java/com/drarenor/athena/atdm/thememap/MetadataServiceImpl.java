/*
 * Fetches an action's API metadata from the knowledge graph for a given locale and turns the
 * nested field DTOs into MetadataField trees. getMetadata sends a GET with the actionId as a URI
 * variable and an optional locale header, then unwraps the result and copies the top-level
 * properties. It passes the request parameters and the response's data entry to the recursive
 * toFields, which builds the field tree.
 */
package com.drarenor.athena.atdm.thememap;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.datasource.datasource.proxy.MetadataService;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadata;
import com.drarenor.athena.atdm.datasource.domain.MetadataField;
import com.drarenor.athena.atdm.thememap.dto.MetadataFieldDTO;
import com.drarenor.athena.atdm.thememap.dto.MetadataRequestDTO;
import lombok.Data;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动作(API)元数据，按语系取自知识图谱
 */
@Service
public class MetadataServiceImpl implements MetadataService {

    @Autowired
    private RemoteProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 调用方传入(语系, 动作id)
     */
    @Override
    public ApiMetadata getMetadata(String locale, String actionId) {
        // actionId fills the {actionId} template variable, so RestTemplate encodes it instead of
        // it being pasted in raw.
        String url = envProperties.getWebThemeMapUri() + "knowledgegraph/Action/Metadata?actionId={actionId}";
        Map<String, Object> params = new HashMap<>();
        params.put("actionId", actionId);
        HttpHeaders headers = new HttpHeaders();
        // The locale header is added only when a locale is given; without it the remote side picks
        // its own default.
        if (locale != null) {
            headers.add("locale", locale);
        }
        BaseResultDTO<MetadataDTO> result = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers),
                new ParameterizedTypeReference<BaseResultDTO<MetadataDTO>>() {
                }, params).getBody();
        // A null body and a null payload both lead to the null return below.
        MetadataDTO metadata = result == null ? null : result.getResponseWithException("获取元数据异常:" + actionId);
        if (metadata == null) {
            return null;
        }
        ApiMetadata apiMetadata = new ApiMetadata();
        apiMetadata.setActionId(metadata.getActionId());
        apiMetadata.setServiceName(metadata.getServiceName());
        apiMetadata.setInvokeType(metadata.getInvokeType());
        // requestFields and responseFields stay unset when their parts are missing from the
        // metadata.
        if (metadata.getRequest() != null) {
            apiMetadata.setRequestFields(toFields(metadata.getRequest().getParameters()));
        }
        // Only the response map's data entry is converted. It is wrapped in a one-element list, so
        // responseFields holds a single root field whose sub-fields are the fields of data.
        if (metadata.getResponse() != null && metadata.getResponse().get("data") != null) {
            apiMetadata.setResponseFields(toFields(Collections.singletonList(metadata.getResponse().get("data"))));
        }
        return apiMetadata;
    }

    /**
     * 知识图谱的字段(data_name, is_businesskey, field...)转为元数据字段
     */
    private List<MetadataField> toFields(List<MetadataFieldDTO> dtos) {
        // A null list, such as a leaf with no sub-fields, gives null rather than an empty list; an
        // empty list gives an empty list.
        if (dtos == null) {
            return null;
        }
        List<MetadataField> fields = new ArrayList<>();
        for (MetadataFieldDTO dto : dtos) {
            MetadataField field = new MetadataField();
            field.setName(dto.getData_name());
            field.setDescription(dto.getDescription());
            field.setDataType(dto.getData_type());
            field.setArray(dto.isIs_array());
            field.setRequired(dto.getRequired());
            field.setBusinessKey(dto.isIs_businesskey());
            field.setDataKey(dto.getIs_datakey());
            // Recursion runs depth-first, so the depth of the result matches the nesting of the
            // DTO tree.
            field.setSubFields(toFields(dto.getField()));
            fields.add(field);
        }
        return fields;
    }

    /**
     * Payload shape returned by the knowledge graph; response is keyed by name, and only its data
     * entry is read.
     */
    @Data
    public static class MetadataDTO {
        private String actionId;
        private String serviceName;
        private String invokeType;
        private MetadataRequestDTO request;
        private Map<String, MetadataFieldDTO> response;
    }
}
