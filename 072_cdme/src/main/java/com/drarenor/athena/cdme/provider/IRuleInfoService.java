/*
 * Declares a GET endpoint, rule/queryAll, that takes no input and returns every rule as a list of
 * RuleInfoVO.
 */
package com.drarenor.athena.cdme.provider;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.cdme.pojo.vo.RuleInfoVO;

import java.util.List;

@DWRestfulService
public interface IRuleInfoService extends DWService {

    @DWRequestMapping(path = "rule/queryAll", method = DWRequestMethod.GET)
    List<RuleInfoVO> queryAll();
}
