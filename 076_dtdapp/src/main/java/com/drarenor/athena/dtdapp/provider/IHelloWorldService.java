/*
 * Declares five endpoints marked AllowAnonymous that take no parameters and return an untyped
 * Object: one GET mapping and four POST mappings.
 */
package com.drarenor.athena.dtdapp.provider;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;

@DWRestfulService
public interface IHelloWorldService extends DWService {

    @DWRequestMapping(path = "/helloWorld", method = DWRequestMethod.GET)
    @AllowAnonymous
    Object helloWorld();

    @DWRequestMapping(path = "/helloWorld2", method = DWRequestMethod.POST)
    @AllowAnonymous
    Object postHelloWorld();

    /**
     * Maps the root path "/", under POST only.
     */
    @DWRequestMapping(path = "/", method = DWRequestMethod.POST)
    @AllowAnonymous
    Object entry();

    @DWRequestMapping(path = "/testDataSource", method = DWRequestMethod.POST)
    @AllowAnonymous
    Object testDataSource();

    /**
     * Named getDept yet mapped to /helloWorld3, and it is the only method here that declares a
     * checked exception.
     */
    @DWRequestMapping(path = "/helloWorld3", method = DWRequestMethod.POST)
    @AllowAnonymous
    Object getDept() throws Exception;
}
