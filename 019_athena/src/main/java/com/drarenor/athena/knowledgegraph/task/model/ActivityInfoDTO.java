/*
 * Bundles one activity's display and scheduling settings, with Lombok generating accessors,
 * equality and toString, and offers a copy through clone.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import com.drarenor.athena.kg.activity.ExpectedDurationDTO;
import lombok.Data;

@Data
public class ActivityInfoDTO implements Cloneable{
    private String activityId;
    private Object activityName;
    private int sequence;
    private int emergency;
    private ActivityExecuteTypeEnum executeType;
    private ExpectedDurationDTO expectedDuration;
    private Boolean milestone;
    private Boolean showFlow;
    private String category;
    private String pattern;
    private Boolean merge;

    @Override
    public Object clone() throws CloneNotSupportedException {
        ActivityInfoDTO activityInfoDTO = (ActivityInfoDTO) super.clone();
        ExpectedDurationDTO durationDTO = activityInfoDTO.getExpectedDuration();
        if(durationDTO != null){
            // super.clone copies fields shallowly, so the duration reference is replaced with the
            // duration's own clone to keep the copy's duration apart from the original's;
            // activityName and the other references stay shared, and a null duration stays null.
            activityInfoDTO.setExpectedDuration((ExpectedDurationDTO) durationDTO.clone());
        }
        return activityInfoDTO;
    }
}
