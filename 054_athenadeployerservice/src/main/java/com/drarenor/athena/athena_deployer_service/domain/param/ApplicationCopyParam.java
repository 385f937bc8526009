/*
 * Pairs an application with old and new version strings and a list of JSON documents; Lombok
 * setters return this, allowing chained calls.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@NoArgsConstructor
@Accessors(chain = true)
public class ApplicationCopyParam {

    private String application;

    private String oldVersion;

    private String newVersion;

    private List<JSONObject> publishDbMongoData;
}
