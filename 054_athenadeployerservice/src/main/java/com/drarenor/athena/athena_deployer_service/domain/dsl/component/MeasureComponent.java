/*
 * Adds measure settings to the shared component fields: currency field, currency query and
 * returned fields, unit schema, input type and display flags.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import com.drarenor.athena.athena_deployer_service.domain.dsl.QueryDataByActionVO;

import java.util.Map;

import lombok.Data;

@Data
public class MeasureComponent extends AbstractComponent {

    private String currencyField;
    private Boolean showCurrency;
    private QueryDataByActionVO queryCurrencyApi;
    /**
     * A raw Map, so its keys and values have no compile-time types.
     */
    private Map queryCurrencyAPIReturnFields;
    private String unitSchema;
    private String inputType;
    private Boolean displayUnit;

}
