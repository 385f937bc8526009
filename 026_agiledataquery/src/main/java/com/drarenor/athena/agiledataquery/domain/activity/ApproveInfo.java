package com.drarenor.athena.agiledataquery.domain.activity;

import java.util.List;

import lombok.Data;

/**
 * Approval template of an activity: initiator, decision and sequence nodes, preset variables.
 */
@Data
public class ApproveInfo {

    private String templateId;

    private String templateName;

    /**
     * Kept as text, not Boolean, so callers compare the string value.
     */
    private String enableApprove;

    private String enableModify;

    private String type;

    /**
     * initiator, decision and the sequence entries are untyped, so callers must check their
     * runtime type.
     */
    private Object initiator;

    private Object decision;

    private List<Object> sequence;

    private String sequenceRepeatActSkip;

    private List<Object> presetVariables;
}
