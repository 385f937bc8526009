/*
 * Lombok data holder pairing a performer type and value with a related form field and a performer
 * action.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

@Data
public class TmUserIdentityDTO {
    //类型有： person组织成员(默认);  position岗位;
    private String performerType;
    private String performerValue;
    //关联表单字段
    private String relatedUserField;
    //执行动作
    private TmActionDTO performerAction;
}
