/*
 * RESTful service that maps testEspAction to a POST on /test/espAction; its one parameter is a
 * fastjson JSONObject and its result is untyped.
 */
package com.drarenor.athena.executionengine.provider;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;

@DWRestfulService
public interface ITestService extends DWService {
  @DWRequestMapping(path = "/test/espAction", method = DWRequestMethod.POST)
  Object testEspAction(JSONObject jsonObject);
}
