/*
 * Declares report statement style operations, mostly mapped to REST paths under /statement. Data
 * characteristics and style lists are read with GET; styles are edited, copied, deleted, published
 * and unpublished with POST. Every mapped call identifies its target by code and eoc, and five
 * also take an app code. postResId and getABIReportUser carry no request mapping.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.athena.kg.dto.StatementQueryConditionDTO;
import com.drarenor.athena.kg.statement.StatementFormMatcher;

import java.util.List;

public interface IStatementService extends DWService {

    /**
     * Takes a single StatementQueryConditionDTO and declares no checked exception.
     */
    Object postResId(StatementQueryConditionDTO conditionDTO);

    @DWRequestMapping(path = "/statement/dataCharacteristic", method = DWRequestMethod.GET)
    Object getDataCharacteristic(String  code,String  eoc) throws Exception;

    @DWRequestMapping(path = "/statement/editStyle" , method = DWRequestMethod.POST)
    Object postEditStyle(String  code,String  eoc,String  appCode,String  styleCode) throws DWBusinessException;
    /**
     * Takes the edit parameters plus a targetCode.
     */
    @DWRequestMapping(path = "/statement/copyStyle" , method = DWRequestMethod.POST)
    Object postCopyStyle(String  code,String  eoc,String  appCode,String  styleCode,String  targetCode) throws DWBusinessException;
    @DWRequestMapping(path = "/statement/deleteStyle" , method = DWRequestMethod.POST)
    Object postDeleteStyle(String  code,String  eoc,String  appCode) throws DWBusinessException;
    @DWRequestMapping(path = "/statement/styleList" , method = DWRequestMethod.GET)
    Object getStyleList(String  code,String  eoc) throws Exception;
    /**
     * The only mapped call that takes a list, pairing copyCode with StatementFormMatcher entries.
     */
    @DWRequestMapping(path = "/statement/stylePublish" , method = DWRequestMethod.POST)
    Object postStylePublish(String  code,String  eoc,String  appCode,String  styleCode,String  copyCode,List<StatementFormMatcher> forms) throws Exception;
    /**
     * Declares no checked exception, unlike postStylePublish.
     */
    @DWRequestMapping(path = "/statement/styleUnPublish" , method = DWRequestMethod.POST)
    Object postStyleUnPublish(String  code,String  eoc,String  appCode);

    @AllowAnonymous
    Object getABIReportUser(String type , String status) throws DWBusinessException;
}
