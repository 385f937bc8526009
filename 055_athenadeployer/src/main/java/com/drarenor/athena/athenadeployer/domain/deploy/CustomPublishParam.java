/*
 * Mutable holder of everything a custom publish needs: the entities to publish, target
 * application, tenant users, environment, compile data and versions, acting user and token, and
 * publish mode. Every field stays null until set.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.TenantUser;

import java.io.File;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Chained setters return this, so it can be built in one expression.
 */
@Data
@Accessors(chain = true)
public class CustomPublishParam {

    private List<PublishEntity> publishEntityList;

    private String application;

    private List<TenantUser> tenantUsers;

    private String env;

    private String compileDataCode;

    private JSONObject compileData;

    private String deployVersion;

    private File compileDataDirector;

    private String compileVersion;

    private AthenaUser currentUser;

    private String appToken;

    private String publishMode;
}
