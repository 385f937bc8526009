/*
 * Chainable parameters for publishing a Form schema: token, appToken, the target tenant ids, the
 * Form itself and extra params as a free-form JSONObject.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.form.Form;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class SchemaPublishParam {

    private String token;

    private String appToken;

    private List<String> targetTenantIds;

    private Form form;

    private JSONObject params;
}
