/*
 * An empty restful service interface that declares no endpoints of its own.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRestfulService;

@DWRestfulService
public interface ITagService extends DWService {


}
