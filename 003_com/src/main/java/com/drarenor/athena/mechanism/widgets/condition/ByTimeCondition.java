package com.drarenor.athena.mechanism.widgets.condition;

import lombok.Data;

/**
 * checkNumber is a primitive and reads 0 when unset, while enum fields stay null; multiply by
 * checkUnit's factor for milliseconds.
 */
@Data
public class ByTimeCondition {

    /**
     * 觸發時間
     */
    private String checkField;

    /**
     * 判斷時間 (前 / 後)
     * Before, After
     */
    private OnTimeCheckRange checkRange;

    /**
     * 相差時間
     */
    private int checkNumber;

    /**
     * 判斷時間單位
     */
    private OnTimeCheckUnit checkUnit;

    /**
     * 檢查類型
     * mechanismParameter, customize
     */
    private OnTimeCheckType checkType;

    /**
     * 自訂變數代號
     */
    private String checkVariableCode;
}
