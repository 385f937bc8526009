/*
 * Holds the settings of one configurable action, adding submit, dispatch, confirmation and nesting
 * options to the fields it inherits from TmActionBase. Lombok's @Data generates the accessors, and
 * its equals and hashCode compare only the fields declared here.
 */
package com.drarenor.athena.uibot.activity.domain;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.apache.commons.lang.StringUtils;

@Data
public class TmAction extends TmActionBase{
    private List<Object>           backFills;
    @Deprecated
    private Boolean                dispatchBPM;
    /**
     * Primitive flags such as this one default to false, while Boolean fields like dispatchBPM
     * stay null when unset.
     */
    private boolean                dispatch;
    private boolean                terminateProcess;
    private List<TmAction>         attachActions;
    private List<Map<String, String>> addShowFileds;
    private TmQueryAction          checkCompleteAction;
    private Boolean                executeAfterCheckCompleted;
    private String                 returnText;
    private SubmitType             submitType;
    private String                 actionScript;
    private boolean                defaultAction;
    private String                 targetDataState;
    private ConfirmDTO             confirm;
    /**
     * Holds further TmAction objects, so actions can nest to any depth.
     */
    private List<TmAction>         combineActions;
    private Boolean                ignoreRule;
    private String                 trackCode;
    private String                 condition;
    private List<String>           trigger;
    private TmCondition            hidden;

    // Falls back to "SUBMIT" when no track code is set
    public String getTrackCode() {
        // A null, empty or whitespace-only value such as "  " also yields "SUBMIT", and Lombok
        // keeps this getter instead of generating one.
        return StringUtils.isNotBlank(this.trackCode) ? this.trackCode : "SUBMIT";
    }
}
