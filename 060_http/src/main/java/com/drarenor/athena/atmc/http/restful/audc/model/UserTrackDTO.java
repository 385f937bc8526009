package com.drarenor.athena.atmc.http.restful.audc.model;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * ACL用户行为轨迹收集-轨迹记录DTO
 */
@Data
public class UserTrackDTO {
    /**
     * 用户id
     */
    private String userId;

    /**
     * 租户id
     */
    private String tenantId;

    /**
     * 部门信息
     */
    private List<UserOrgDTO> orgs;

    /**
     * 员工信息
     */
    private EmpInfoDTO empInfo;

    /**
     * 时间戳
     */
    private Long timestamp;

    /**
     * 操作,该轨迹的调用功能主体的类型code
     * 由 workCategory 决定是直接填入该值, 还是需要额外查询转化
     */
    private String operation;

    /**
     * 操作人员名称
     */
    private String operationName;

    /**
     * 执行动作, 基本动作se的枚举code
     */
    private String mode;

    /**
     * 操作目标数据的id
     */
    private String target;

    /**
     * 操作目标数据的名称
     */
    private String targetName;

    /**
     * 操作目标的字段数据的id
     */
    private String field;

    /**
     * 目标字段名称 预留
     */
    private String fieldName;

    /**
     * 轨迹工作类型, ATMC的三种行为之一
     */
    private String workType;

    /**
     * 轨迹模式, ATMC不同来源的枚举类型code
     */
    private String workPattern;

    /**
     * 轨迹类别, ATMC轨迹所属分类和信息
     */
    private String workCategory;

    /**
     * 轨迹id, ATMC的轨迹数据id
     */
    private String workCode;

    /**
     * 轨迹key-value, ATMC轨迹信息
     */
    private Map<String, Object> workContent;

    /**
     * 轨迹拓展字段参数, 每次记录临时传入的拓展参数
     */
    private Map<String, Object> attachData;
}
