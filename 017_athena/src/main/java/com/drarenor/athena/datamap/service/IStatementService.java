/*
 * Declares statement endpoints: a resource-id query driven by StatementQueryConditionDTO, a
 * data-characteristic read, and style list, edit, copy, delete, publish and unpublish operations,
 * each taking a user id and a tenant id. Every method returns an untyped Object. Declared
 * exceptions differ per method: postResId and postStyleUnPublish declare none; edit, copy, delete
 * and the report-user lookup declare DWBusinessException; the other two GETs and publish declare
 * Exception.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.kg.dto.StatementQueryConditionDTO;
import com.drarenor.athena.kg.statement.StatementFormMatcher;

import java.util.List;

@DWRestfulService
public interface IStatementService extends DWService {

    @DWRequestMapping(path = "/statement/resId",method = DWRequestMethod.POST)
    Object postResId(StatementQueryConditionDTO statementQueryConditionDto);

    @DWRequestMapping(path = "/statement/dataCharacteristic",method = DWRequestMethod.GET)
    Object getDataCharacteristic(String userId, String tenantId) throws Exception;

    @DWRequestMapping(path = "/statement/editStyle",method = DWRequestMethod.POST)
    Object postEditStyle(String userId, String tenantId, String styleId, String styleContent) throws DWBusinessException;

    /**
     * Copying names both a template style id and a copy style id, plus the name for the new style.
     */
    @DWRequestMapping(path = "/statement/copyStyle",method = DWRequestMethod.POST)
    Object postCopyStyle(String userId, String tenantId, String templateStyleId, String copyStyleId, String newStyleName) throws DWBusinessException;

    @DWRequestMapping(path = "/statement/deleteStyle",method = DWRequestMethod.POST)
    Object postDeleteStyle(String userId, String tenantId, String styleId) throws DWBusinessException;

    @DWRequestMapping(path = "/statement/styleList",method = DWRequestMethod.GET)
    Object getStyleList(String userId, String tenantId) throws Exception;

    /**
     * Publishing takes a template name, the content and a list of StatementFormMatcher, whereas
     * editing takes only the content.
     */
    @DWRequestMapping(path = "/statement/stylePublish",method = DWRequestMethod.POST)
    Object postStylePublish(String userId, String tenantId, String styleId, String styleTemplateName, String styleContent, List<StatementFormMatcher> matchers) throws Exception;

    @DWRequestMapping(path = "/statement/styleUnPublish",method = DWRequestMethod.POST)
    Object postStyleUnPublish(String userId, String tenantId, String styleId);

    @AllowAnonymous
    @DWRequestMapping(path = "/statement/aBIReportUser",method = DWRequestMethod.GET)
    Object getABIReportUser(String userId, String tenantId)throws DWBusinessException;
}
