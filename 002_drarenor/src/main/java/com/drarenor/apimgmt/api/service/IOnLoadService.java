/*
 * Declares the module's load hook, run on load and open to anonymous callers.
 */
package com.drarenor.apimgmt.api.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWOnLoad;
import com.drarenor.app.service.DWService;

public interface IOnLoadService extends DWService {

    @AllowAnonymous
    @DWOnLoad
    public void onLoad();
    
}
