package com.drarenor.athena.agiledataquery.domain.definition.times;

import lombok.Data;

@Data
public class ExpectedDuration {

    private String type;
    /**
     * Primitive int, so an absent value reads as 0 rather than null; its unit depends on type.
     */
    private int value;
    /**
     * 1:create time為基準
     * 2:加上基準日為create time時, 一個或多個到期日欄位評估的結果
     * 3:自訂基準時間-nodejs專用
     * 4:可在設計時或執行時設值
     */
    private Integer dueDateType;
    private DueDateRule dueDateRule;
}
