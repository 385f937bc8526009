/*
 * Declares parameter lookups, either by type name and name or by tenant sid, opt code, type and
 * data type.
 */
package com.drarenor.athena.agiledataquery.service;

import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

public interface IParameterService {

    Object getParameter(String typeName, String name);
    Object getParameter(String tenantSid, String optCode, String type, String dataType) throws DWBusinessException;

}
