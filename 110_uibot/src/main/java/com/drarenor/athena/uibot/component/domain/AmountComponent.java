/*
 * Holds amount display settings: the field that carries the currency, an action-based currency
 * query, its return-field mapping and display flags.
 */
package com.drarenor.athena.uibot.component.domain;

import com.drarenor.athena.uibot.tag.domain.QueryDataByActionVO;
import lombok.Data;

import java.util.Map;

@Data
public class AmountComponent extends AbstractComponent {

    /**
     * 币别字段
     */
    private String currencyField;

    /**
     * 查找币别Api
     */
    private QueryDataByActionVO queryCurrencyApi;

    /**
     * currency取值
     */
    private Map queryCurrencyAPIReturnFields;

    /**
     * 是否显示币别
     */
    private Boolean displayCurrency;
    private Boolean cutZero;
}
