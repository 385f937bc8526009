package com.drarenor.athena.atmc.http.domain.action;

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
    private HashMap<Object,Object> data;
    private String additionalInfo;
}
