/*
 * Describes a query action that extends the base action with a row limit, data processors, view
 * and paging details, and a left/right tree of nested query actions.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TmQueryAction extends TmActionBase {
    private Integer limit;
    private Boolean notArray;
    private List<TmDataProcess> dataProcessors;

    private Boolean override = false;

    /** 左侧的表单字段设定、及虚拟栏位设定  */
    private TmQueryAction left;
    /** 右侧的ActionList  */
    private List<TmQueryAction> rightList;

    private List<MetadataField> metadataFields;

    /** 检视Code */
    private String viewCode;

    /** 分页信息 */
    private PageInfo pageInfo;

    /** 是否阻塞流程 */
    private Boolean needBlock;

    /** 检视信息 */
    private TmDataViewQuery dataViewQuery;

}
