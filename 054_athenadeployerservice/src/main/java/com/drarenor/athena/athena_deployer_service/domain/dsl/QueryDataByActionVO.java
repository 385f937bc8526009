/*
 * Lombok-generated accessors hold one request: a query action, submit actions, string-keyed
 * business unit values and free-form parameters.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class QueryDataByActionVO {

    private TmQueryAction tmAction;

    private List<TmAction> submitActions;

    private Map<String, String> businessUnit;

    private Map<String, Object> parameter;
}
