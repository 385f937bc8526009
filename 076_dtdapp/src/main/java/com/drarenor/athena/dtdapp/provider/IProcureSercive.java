/*
 * Declares five EAI services for purchasing: create, update and get on procurement detail records,
 * plus get and update on supplier commodity information. Each takes a parameter map and a raw body
 * and returns a DWEAIResult.
 */
package com.drarenor.athena.dtdapp.provider;

import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.EAIService;

import java.util.Map;

/**
 * The interface name is spelled IProcureSercive; implementations and references must use that
 * exact spelling.
 */
public interface IProcureSercive extends DWService {

    @EAIService(
            id = "dtdapp.procurement.detail.create"
    )
    DWEAIResult createPurchaseOrder(Map<String, String> queryMap, String body) throws Exception;

    @EAIService(
            id = "dtdapp.procurement.detail.update"
    )
    DWEAIResult updatePurchaseOrder(Map<String, String> queryMap, String body) throws Exception;

    @EAIService(
            id = "dtdapp.procurement.detail.get"
    )
    DWEAIResult getPurchaseOrder(Map<String, String> queryMap, String body) throws Exception;

    @EAIService(
            id = "dtdapp.supplier.commodity.get"
    )
    DWEAIResult getCommodityInfo(Map<String, String> queryMap, String body) throws Exception;

    @EAIService(
            id = "dtdapp.supplier.commodity.update"
    )
    DWEAIResult updateCommodityInfo(Map<String, String> queryMap, String body) throws Exception;
}
