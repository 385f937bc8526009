/*
 * Holds a task card's settings as plain data, with no logic: template and name, page view
 * descriptions, the person in charge and processor, approval content, a microservice call with its
 * input parameters and return fields, view pages, a due date, and email notices with an on/off
 * flag.
 */
package com.drarenor.athena.set.part;

import com.drarenor.athena.domain.core.approve.ApproveInfo;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.domain.definition.times.TimeDefinition;
import lombok.Data;

import java.util.List;

/**
 * Lombok generates accessors, equals, hashCode and toString for every field here, public ones
 * included; by default equals and hashCode ignore fields inherited from Part.
 */
@Data
public class TaskCardPart extends Part{
    /**
     * 使用的模板 Id
     */
    public String template;

    /**
     * 名稱
     */
    public String taskName;

    /**
     * 任務描述
     */
    public List<PageViewDESC> pageViewDESC;

    /**
     * 負責人
     */
    private Processor personIncharge;

    /**
     * 處理人
     */
    private Processor processor;

    /**
     * 流程簽核的內容
     */
    private ApproveInfo approve;

    /**
     * microservice名稱
     */
    private String serviceName;

    /**
     * microservice的action Id
     */
    private String actionId;

    /**
     * microservice的service
     */
    private String productName;

    /**
     * microservice的input參數
     */
    private List<Processor> params;

    /**
     * microservice的output參數
     */
    private List<ReturnField> returnFields;

    /**
     * 檢視頁
     */
    private List<PageView> pageViews;

    /**
     * 期限
     */
    private TimeDefinition dueDate;

    /**
     * E-mail通知
     */
    private List<EmailNotice> emailNotices;

    /**
     * 是否啟用E-mail通知
     */
    private Boolean enableEmailNotice;

}
