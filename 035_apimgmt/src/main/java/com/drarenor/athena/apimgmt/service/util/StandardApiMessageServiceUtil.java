/*
 * Gives static access to the standard API message service: Spring passes the bean to setService,
 * which stores it in a static field, and the two static methods forward their arguments unchanged
 * and return the service's result. Calls made before injection find the field null.
 */
package com.drarenor.athena.apimgmt.service.util;

import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.services.ApiMgmtStandardApiMessageService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StandardApiMessageServiceUtil extends GenericServiceUtil<ApiMgmtStandardApiMessageService>{

    private static ApiMgmtStandardApiMessageService service;

    @Override
    @Autowired
    public void setService(ApiMgmtStandardApiMessageService pService) {
        service = pService;
    }

    public static Map<String, String> generateStandardApiMessage(Long pApVerid, StandardApi pStandardApi, String pMsgFormat,
                                                                 String pHostProd, String pServiceProd, String tSampleType, String pDeveloperRole,
                                                                 String pCustomUUID, String  tLocale) {
        return service.generateStandardApiMessage(pApVerid, pStandardApi, pMsgFormat, pHostProd, pServiceProd, tSampleType,
                pDeveloperRole, pCustomUUID, tLocale);
    }

    /**
     * Regroups the given data names, keyed by name, into lists keyed by an integer message type as
     * the service defines it.
     */
    public static Map<Integer, List<StandardApiDataName>> getMsgTypeMap(Map<String, StandardApiDataName> pAddDataName) {
        return service.getMsgTypeMap(pAddDataName);
    }
}
