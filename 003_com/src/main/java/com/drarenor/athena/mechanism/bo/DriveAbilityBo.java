package com.drarenor.athena.mechanism.bo;

import com.drarenor.athena.mechanism.widgets.source.ScheduleSourceWidget;
import java.util.ArrayList;
import lombok.Data;

@Data
public class DriveAbilityBo {

    private ArrayList<Object> preActivities;

    private String projectCode;

    private String actionId;

    private Boolean needLightDetection;

    private ScheduleSourceWidget checkSource;

    private Object choose;
}
