/*
 * Declares one call that returns a list of strings and may throw any Exception.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWService;

import java.util.List;

public interface IPackageService extends DWService {
    List<String> getTenantAll() throws Exception;
}
