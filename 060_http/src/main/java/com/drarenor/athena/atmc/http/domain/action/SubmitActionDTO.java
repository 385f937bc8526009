/*
 * Request body that AtdmServiceImpl posts to atdm for a single task submission and, as list items,
 * for merged submissions.
 */
package com.drarenor.athena.atmc.http.domain.action;

import com.drarenor.athena.atmc.http.restful.adsc.model.AdditionalInfo;

import com.drarenor.athena.atmc.http.domain.action.SubmitAction;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * SubmitActionDTO
 */
@Data
public class SubmitActionDTO {
    private SubmitAction action;
    private Map<String, Object> data;
    private AdditionalInfo additionalInfo;
}
