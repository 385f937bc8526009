/*
 * Declares a DWService interface with no methods of its own.
 */
package com.drarenor.athena.dtdapp.provider;

import com.drarenor.app.service.DWService;

public interface IDWEmployeeService extends DWService {
}
