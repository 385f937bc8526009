package com.drarenor.athena.atmc.http.domain.action;

import com.drarenor.athena.atmc.application.dto.response.action.SubmitExecuteContext;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * SubmitAction
 */
@Data
public class SubmitAction {
    private SubmitExecuteContext executeContext;
    private String id;
    private String actionId;
    private String category;
    private String paras;
    private List<SubmitAction> attachActions;
    private String taskEngin;
    private Map businessUnit;
    private String extendParas;
    private SubmitType submitType;
    private Map checkCompleteAction;
    private String containsPTM;
    private String title;
    private Map serviceId;
    private Boolean needBlock;
    private String type;
    private boolean enableCombinedPost;
}
