package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import com.drarenor.athena.athena_deployer_service.domain.dsl.SubmitAction;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 基础资料维护 - 列表模版
 * 数据编辑时需要用到
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class BasicDataTableComponent extends GridComponent {

    /** 操作列表 **/
    private List<SubmitAction> actions;

    /**
     * 单页数据
     */
    private Map<String,List<String>> pageDataKeys;

    /**
     * 是否基础资料
     */
    private Boolean isBaseData;

}
