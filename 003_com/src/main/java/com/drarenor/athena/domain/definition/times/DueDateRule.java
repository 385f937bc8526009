/*
 * Says where a due date's base date comes from: either a field that holds it or an Action that
 * fetches it. The class can be copied through clone.
 */
package com.drarenor.athena.domain.definition.times;

import com.drarenor.athena.kg.action.Action;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class DueDateRule implements Cloneable{

    @ApiModelProperty("指定基准日期的字段")
    private String dueDateField;

    @ApiModelProperty(value = "取得基准日期的来源",
            allowableValues = "getDueDateAction")
    private Action getDateAction;


    /**
     * Object.clone makes a shallow copy, so the copy shares the same Action instance and a change
     * to that action shows in both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getDueDateField() {
        return dueDateField;
    }

    public void setDueDateField(String dueDateField) {
        this.dueDateField = dueDateField;
    }

    public Action getGetDateAction() {
        return getDateAction;
    }

    public void setGetDateAction(Action getDateAction) {
        this.getDateAction = getDateAction;
    }
}
