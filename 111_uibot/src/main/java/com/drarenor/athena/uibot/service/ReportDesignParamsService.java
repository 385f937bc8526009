/*
 * Declares the operations for report design parameters: building a dynamic form for a report and
 * user from stored parameter records or from defaults, and building a single component or metadata
 * field from one record within a build context.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.RelationTag;
import com.drarenor.athena.uibot.domain.po.ReportDesignParamsPO;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;

import java.util.List;

public interface ReportDesignParamsService {

    public DynamicForm getDynamicForm(List<ReportDesignParamsPO> data, String reportId, AuthoredUser user, RelationTag relationTag);

    public DynamicForm getDefaultDynamicForm(String reportId);

    public AbstractComponent createCusComponent(ReportDesignParamsPO designParamsPO, BuildContext buildContext, String bePath, AuthoredUser user);

    public MetadataField createMetadataField(ReportDesignParamsPO e, BuildContext buildContext, String reportId, AuthoredUser user);

}
