/*
 * Lists the event types. Each constant ties together a short name, the payload model class and the
 * bean name of its handler. getMsgType turns a PTM operation into one of the two project-card
 * group types. CREATE_PROJECT_CARD_GROUP and CLOSE_PROJECT_CARD_GROUP share
 * PtmProjectCardGroupModel, so the payload class alone cannot tell them apart.
 */
package com.drarenor.athena.atmc.common.enums;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.event.model.ActivityUniformityModel;
import com.drarenor.athena.atmc.common.event.model.PtmBacklogCreateGroupModel;
import com.drarenor.athena.atmc.common.event.model.PtmProjectCardGroupModel;
import com.drarenor.athena.atmc.common.event.model.PtmTaskDeleteGroupModel;
import com.drarenor.athena.atmc.common.event.model.TaskUniformityModel;
import com.drarenor.athena.atmc.common.event.model.TaskWorkItemMessageModel;

public enum EventTypeEnum {

    SUMMARY("summary", TaskWorkItemMessageModel.class, "taskWorkitemMessageHandler"),
    TASK_CONSISTENCY_BK("taskConsistencyBk", ActivityUniformityModel.class, "activityUniformityHandler"),
    PROJECT_CONSISTENCY_BK("projectConsistencyBk", TaskUniformityModel.class, "taskUniformityHandler"),
    CREATE_BACKLOG_GROUP("createBacklogGroup", PtmBacklogCreateGroupModel.class, "ptmBacklogCreateGroupHandler"),
    CREATE_PROJECT_CARD_GROUP("createProjectCardGroup", PtmProjectCardGroupModel.class, "ptmProjectCardCreateGroupHandler"),
    CLOSE_PROJECT_CARD_GROUP("closeProjectCardGroup", PtmProjectCardGroupModel.class, "ptmProjectCardDeleteGroupHandler"),
    CLOSE_BACKLOG_GROUP("closeBacklogGroup", PtmTaskDeleteGroupModel.class, "ptmTaskDeleteGroupHandler");

    private String simpleName;

    private Class<?> classType;

    private String beanName;

    EventTypeEnum(String simpleName, Class<?> classType, String beanName){
        this.simpleName = simpleName;
        this.classType = classType;
        this.beanName = beanName;
    }

    public String getSimpleName() {
        return simpleName;
    }

    /**
     * Enum constants are single shared instances, so this setter and the others below change the
     * value for every user of the constant in the JVM.
     */
    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public Class<?> getClassType() {
        return classType;
    }

    public void setClassType(Class<?> classType) {
        this.classType = classType;
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    /**
     * The constant is on the left of each equals call, so a null operation does not throw. For
     * example, ADD gives CREATE_PROJECT_CARD_GROUP and CLOSE gives CLOSE_PROJECT_CARD_GROUP. Any
     * other value, or null, returns null.
     */
    public static EventTypeEnum getMsgType(PtmMqOperation operation){
        EventTypeEnum eventTypeEnum = null;
        if(PtmMqOperation.CLOSE.equals(operation)){
            eventTypeEnum =  CLOSE_PROJECT_CARD_GROUP;
        }else if(PtmMqOperation.ADD.equals(operation)){
            eventTypeEnum = CREATE_PROJECT_CARD_GROUP;
        }
        return eventTypeEnum;
    }
}
