/*
 * Declares three postRunTrans overloads. One names a server and a trans and takes a request body;
 * two pass operation data, a trans item and a tenant, the last also taking integratedVersion.
 */
package com.drarenor.athena.executionengine.provider;

import com.drarenor.app.service.DWService;

import java.util.List;
import java.util.Map;

public interface ITransService extends DWService {
    Object postRunTrans(String server,String trans,Map<String,Object> requestBody);

    Object postRunTrans(List<Map<String,Object>> opdata, Object transItem, String tenantId);

    Object postRunTrans(List<Map<String, Object>> opdata, Object transItem, String tenantId, String integratedVersion);
}
