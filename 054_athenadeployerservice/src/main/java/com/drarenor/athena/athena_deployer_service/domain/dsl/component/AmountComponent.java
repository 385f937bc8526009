package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import com.drarenor.athena.athena_deployer_service.domain.dsl.QueryDataByActionVO;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 表单组件 -> 金额
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class AmountComponent extends AbstractComponent {

    /**
     * 金额组件
     */
    private static final String EDIT_FORM_TYPE = "AMOUNT";

    /**
     * 币别字段
     */
    private String currencyField;

    /**
     * 查询币别的api
     * */
    private QueryDataByActionVO queryCurrencyApi;

    /** 查询币别api的返回字段 **/
    private Map queryCurrencyAPIReturnFields;

    /**
     * 是否显示币别
     */
    private Boolean displayCurrency;

}
