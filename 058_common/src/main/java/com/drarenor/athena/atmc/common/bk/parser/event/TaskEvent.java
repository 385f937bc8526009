/*
 * Builds an event record from a task message JSON by copying selected fields in the constructor;
 * Lombok generates getters only, so the values cannot change once construction ends. The nested
 * messageData object becomes bkData, while tenant, state and type come from the top level. The
 * type decides which id fields fill instanceId, tempId and projectId, and toString serializes the
 * result with JsonUtils.
 */
package com.drarenor.athena.atmc.common.bk.parser.event;

import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.drarenor.athena.appcore.util.JsonUtils;

import lombok.Getter;
import net.sf.json.JSONObject;

@Getter
public class TaskEvent implements IEvent{

    private static final String MESSAGE_DATA = "messageData";
    private static final String BUSINESS_UNIT = "businessUnit";
    private static final String EOC_COMPANY_ID = "eoc_company_id";
    private static final String EOC_SITE_ID = "eoc_site_id";
    private static final String TENANT_ID = "tenantId";
    private static final String ACTIVITY_ID = "activityId";
    private static final String ACTIVITY_TEMPLATE_ID = "activityTemplateId";
    private static final String SUB_TASK_ID = "subTaskId";
    private static final String SUB_TASK_TEMPLATE_ID = "subTaskTemplateId";
    private static final String STATE = "state";

    public static final String PROCESS_VAR = "processVar";

    /**
     * type为activity时表示流程活动
     */
    public static final String TASK_TYPE = "activity";

    /**
     * type为task时，表示是项目任务
     */
    public static final String SUB_TASK_TYPE = "task";

    /**
     * type表示的字段名称
     */
    public static final String TYPE = "type";

    /**
     * 任务完成的状态码
     */
    public static final int TASK_FINISH = 3;

    /**
     * 任务创建的状态码
     */
    public static final int TASK_CREATE = 0;

    /**
     * 表示企业编码
     */
    private String companyId;

    /**
     * 表示站别编码
     */
    private String siteId;

    /**
     * 当前事件的租户编码
     */
    private String tenantId;

    /**
     * bk的数据
     */
    private JSONObject bkData;

    /**
     * 表示ActivityId或者TaskId
     */
    private String instanceId;

    /**
     * 表示activityTemplateId或者taskTemplateId
     */
    private String tempId;

    /**
     * 表示事件的额外状态，目前主要是finish和create
     */
    private Integer state;

    /**
     * 表示该任务事件的数据类型
     * activity 表示流程活动
     * task 表示项目任务
     */
    private String type;

    /**
     * 表示项目的id
     */
    private String projectId;

    public TaskEvent(JSONObject msgObj){
        this.constructEvent(msgObj);
    }

    /**
     * Reads messageData first and uses it without a null check, so the message must contain that
     * object.
     */
    private void constructEvent(JSONObject msgObj){
        JSONObject messageData = msgObj.getJSONObject(MESSAGE_DATA);

        // Company and site ids are copied only when businessUnit is a non-empty object that holds
        // the matching key; otherwise they stay null.
        if(CollectionUtils.isNotEmpty(messageData.getJSONObject(BUSINESS_UNIT))){
            if(messageData.getJSONObject(BUSINESS_UNIT).containsKey(EOC_COMPANY_ID)){
                this.companyId = messageData.getJSONObject(BUSINESS_UNIT).getString(EOC_COMPANY_ID);
            }

            if(messageData.getJSONObject(BUSINESS_UNIT).containsKey(EOC_SITE_ID)){
                this.siteId = messageData.getJSONObject(BUSINESS_UNIT).getString(EOC_SITE_ID);
            }
        }
        // bkData keeps the entire messageData object, including businessUnit.
        this.bkData = messageData;
        this.tenantId = msgObj.getString(TENANT_ID);
        // state is read as an int and boxed into the Integer field, so the message needs a state
        // that converts to an integer, such as 0 for create or 3 for finish.
        this.state = msgObj.getInt(STATE);
        this.type = msgObj.getString(TYPE);
        // The comparison ignores case, so Activity also takes this branch, and for this type
        // projectId comes from the subTaskId field. Any other type, task or otherwise, goes to the
        // else branch and leaves projectId null.
        if (TASK_TYPE.equalsIgnoreCase(type)) {
            this.instanceId= msgObj.getString(ACTIVITY_ID);
            this.tempId = msgObj.getString(ACTIVITY_TEMPLATE_ID);
            this.projectId = msgObj.getString(SUB_TASK_ID);
        } else {
            this.instanceId = msgObj.getString(SUB_TASK_ID);
            this.tempId = msgObj.getString(SUB_TASK_TEMPLATE_ID);
        }
    }


    @Override
    public String toString() {
        return JsonUtils.objectToString(this);
    }

    public static void main(String[] args) {
    }

}
