/*
 * Converts action metadata into its locale response form by copying scalar properties one by one
 * and rebuilding the nested request and response field trees. The top-level method hands each
 * field node to the recursive field converter, which walks child fields depth first, so every node
 * of the tree becomes a new locale DTO while leaf values are passed across as returned by the
 * getters.
 */
package com.drarenor.athena.knowledgegraph.action.model;

import com.drarenor.athena.dto.ApiDataFieldMetadataDTO;
import com.drarenor.athena.kg.action.ApiDataFieldLocaleMetadataDTO;
import com.drarenor.athena.kg.action.EspActionMetadataDTO;
import com.drarenor.athena.kg.action.GetActionLocaleResponseDTO;
import com.drarenor.athena.kg.action.GetActionResponseLocaleRequestDTO;
import com.drarenor.athena.kg.action.GetActionResponseLocaleResponseDTO;

import java.util.List;
import java.util.stream.Collectors;

public class ActionMetadataDTOConvertor {

    /**
     * A null request or response leaves the matching property unset on the result. A present
     * section whose data or parameters are null still produces a wrapper with nothing set inside
     * it.
     */
    public static GetActionLocaleResponseDTO convertToGetActionLocaleResponseDTO(EspActionMetadataDTO espActionMetadataDTO) {
        GetActionLocaleResponseDTO rt = new GetActionLocaleResponseDTO();
        rt.setName(espActionMetadataDTO.getName());
        rt.setActionName_tw(espActionMetadataDTO.getActionName_tw());
        rt.setInvokeType(espActionMetadataDTO.getInvokeType());
        rt.setServiceName(espActionMetadataDTO.getServiceName());
        rt.setActionId(espActionMetadataDTO.getActionId());
        rt.setActionName(espActionMetadataDTO.getActionName());

        if (espActionMetadataDTO.getResponse() != null) {
            GetActionResponseLocaleResponseDTO response = new GetActionResponseLocaleResponseDTO();
            if (espActionMetadataDTO.getResponse().getData() != null) {
                // Response data is a single root field, converted as one tree, while request
                // parameters below are a list mapped element by element.
                response.setData(convertToApiDataFieldLocaleMetadataDTO(espActionMetadataDTO.getResponse().getData()));
            }
            rt.setResponse(response);
        }

        rt.setIdempotency(espActionMetadataDTO.getIdempotency());

        if (espActionMetadataDTO.getRequest() != null) {
            GetActionResponseLocaleRequestDTO request = new GetActionResponseLocaleRequestDTO();
            if (espActionMetadataDTO.getRequest().getParameters() != null) {
                // The stream keeps the original parameter order, and an empty parameter list gives
                // an empty list rather than null.
                List<ApiDataFieldLocaleMetadataDTO> fields = espActionMetadataDTO.getRequest().getParameters().stream().map(
                    ActionMetadataDTOConvertor::convertToApiDataFieldLocaleMetadataDTO).collect(
                    Collectors.toList());
                request.setParameters(fields);
            }
            rt.setRequest(request);
        }
        rt.setSceneNodeType(espActionMetadataDTO.getSceneNodeType());
        rt.setDataFlowCode(espActionMetadataDTO.getDataFlowCode());
        return rt;
    }


    /**
     * Recursion stops at nodes whose child list is null, and an empty child list gives an empty
     * list. For example, a field with children that have children of their own leads to three
     * nested calls, one per level.
     */
    public static ApiDataFieldLocaleMetadataDTO convertToApiDataFieldLocaleMetadataDTO(ApiDataFieldMetadataDTO apiDataFieldMetadataDTO) {
        ApiDataFieldLocaleMetadataDTO apiDataFieldLocaleMetadataDTO = new ApiDataFieldLocaleMetadataDTO();
        apiDataFieldLocaleMetadataDTO.setData_type(apiDataFieldMetadataDTO.getData_type());
        apiDataFieldLocaleMetadataDTO.setRequired(apiDataFieldMetadataDTO.getRequired());
        apiDataFieldLocaleMetadataDTO.setIs_array(apiDataFieldMetadataDTO.getIs_array());
        apiDataFieldLocaleMetadataDTO.setData_name(apiDataFieldMetadataDTO.getData_name());
        if (apiDataFieldMetadataDTO.getField() != null) {
            List<ApiDataFieldLocaleMetadataDTO> fieldList = apiDataFieldMetadataDTO.getField().stream()
                .map(ActionMetadataDTOConvertor::convertToApiDataFieldLocaleMetadataDTO).collect(Collectors.toList());
            apiDataFieldLocaleMetadataDTO.setField(fieldList);
        }
        apiDataFieldLocaleMetadataDTO.setIs_datakey(apiDataFieldMetadataDTO.getIs_datakey());
        apiDataFieldLocaleMetadataDTO.setDecimal(apiDataFieldMetadataDTO.getDecimal());
        // These two flags are read through is-prefixed getters, unlike the other flags, which use
        // get-prefixed ones.
        apiDataFieldLocaleMetadataDTO.setCan_filter(apiDataFieldMetadataDTO.isCan_filter());
        apiDataFieldLocaleMetadataDTO.setCan_sort(apiDataFieldMetadataDTO.isCan_sort());
        apiDataFieldLocaleMetadataDTO.setEnum_key(apiDataFieldMetadataDTO.getEnum_key());
        apiDataFieldLocaleMetadataDTO.setPercent(apiDataFieldMetadataDTO.getPercent());
        apiDataFieldLocaleMetadataDTO.setIs_businesskey(apiDataFieldMetadataDTO.getIs_businesskey());
        return apiDataFieldLocaleMetadataDTO;
    }


}
