package com.drarenor.athena.dtdapp.pojo.dto.zt;

import lombok.Data;

@Data
public class ZtBugWarningDTO {
    private String bugName;  //Bug主题
    private String bugNum;  //BugID
    private String assignedDepartment;  //指派部门
    private String createTime;  //Bug创建时间
    private String productCode;  //产品代码
    private String productName;  //产品模块
    private String severity;  //严重程度
    private String priorityOrder;  //优先顺序
    private String processingDays;  //处理天数
    private String questioner;  //问题人
    private String receiver;  //接收人
    private String receiverDept;  //接收人部门
    private String externalBugTracker;  //外部建立问题单部门
    private String bugType;  //Bug类型
    private String bugBelongToDept;  //Bug所属归属部门
    private String bugState;  //Bug状态
    private String solver;  //解决人
    private String bugClassification;  //Bug分类
    /**
     * The three counts are Integer, not int, so they stay null when unset rather than defaulting
     * to zero.
     */
    private Integer customerRequestsBugCount;  //一、客户需求Bug件数
    private Integer platformPresentsBugCount;  //二、平台呈现Bug件数
    private Integer applicationRaisesBugCount;  //三、应用层提出Bug件数
    private String owningSprint;  //所屬迭代版本
    private String solution;  //解决方案
    private String estimatedTimeOfResolution;  //预计解决时间
    private String processingResponse;  //处理回馈
    private String shutter;  //快门单
    private String colseDate;  //关单日期
    private String customerInformationInTaiwan;  //客户信息（台湾）
    private String customerInformationInMainland;  //客户信息（大陆）
    private String isFilldata;  //Bug描述字段是否完善
    private String affectOtherTenants;  //是否影响其他租户
    private String internalClosingIdentification;  //内部关闭标识
    private String reasonsofproblem;  //问题原因
    private String processingHistory;  //处理经过
    private String improvementmeasure;  //改善措施
    /**
     * The capitalised name makes Lombok generate getDemandOrder/setDemandOrder, so any
     * property-name mapping sees this field differently from its declared spelling.
     */
    private String DemandOrder;  //需求单
    private String relation;  //关联
    private String probreason;  //问题原因分类
    private String approach;  //改善方式
    private String owningRegion;  //所属区域
    private String rootCauseClassification;  //根因分类
    private String rootCauseType;  //根因类型
    private String bugsourcetype;  //Bug来源分类
    /**
     * Same for BUGbelonger, whose accessors become getBUGbelonger/setBUGbelonger.
     */
    private String BUGbelonger;  //BUG负责人
    private String createBy;  //创建人信息
    private String debugtimes; //Bug 被激活次数
    private String checktime; //Bug 是否关闭
    private String activatedCount; //bug激活次数
}
