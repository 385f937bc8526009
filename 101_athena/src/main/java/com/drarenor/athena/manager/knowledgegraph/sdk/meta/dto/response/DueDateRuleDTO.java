/*
 * Names the due-date field and the action that fetches its date.
 */
package com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response;

import lombok.Data;

/**
 * 截止日期规则：日期栏位及取得日期的动作
 */
@Data
public class DueDateRuleDTO {
    private String dueDateField;
    private TmActionDTO getDateAction;
}
