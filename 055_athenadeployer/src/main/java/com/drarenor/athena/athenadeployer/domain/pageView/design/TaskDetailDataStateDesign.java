/*
 * Mutable holder for one task-detail data state; Lombok generates accessors, and setters return
 * this so they can be chained.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.design;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TaskDetailDataStateDesign {

    private String code;
    private String dataFilterCode;
    private List<JSONObject> operations;
    private List<DataSourceDesign> submitActions;

}
