/*
 * Declares five methods, each marked @AllowAnonymous and each throwing Exception. The interface
 * has neither @DWRestfulService nor any @DWRequestMapping, so it fixes no paths or verbs itself.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;

public interface IHealthcheckService extends DWService {

    @AllowAnonymous
    public Object post(String message) throws Exception;

    @AllowAnonymous
    public Object get() throws Exception;

    @AllowAnonymous
    public Object getTest1() throws Exception;

    @AllowAnonymous
    public Object getTest2() throws Exception;

    @AllowAnonymous
    public Object getLogDetail(Boolean detail) throws Exception;
}
