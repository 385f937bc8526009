package com.drarenor.athena.uibot.component.domain;

import com.drarenor.athena.uibot.tag.domain.QueryDataByActionVO;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.Map;

/**
 * @desc: 只有数值的金额类控件，也支持单位换算
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class MeasureComponent extends AbstractComponent {

    /**
     * 币别字段名
     */
    private String currencyField;

    /**
     * 显示币别选择
     */
    private Boolean showCurrency;

    /**
     * 查询币别来源
     */
    private QueryDataByActionVO queryCurrencyApi;

    /**
     * 查询币别接口的返回字段
     */
    private Map queryCurrencyAPIReturnFields;

    /**
     * 单位schema
     */
    private String unitSchema;

    /**
     * 输入类型
     */
    private String inputType;

    /**
     * 显示单位
     */
    private Boolean displayUnit;

    /**
     * 控制整位数数字不显示小数
     */
    private Boolean cutZero;

}
