/*
 * Maps one document of the actionMetadata collection. objectId is the Mongo _id, response_object
 * holds an untyped JSON object, and the snake_case field names are stored as written.
 */
package com.drarenor.athena.mongodb.domain.action;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "actionMetadata")
public class ActionMetaData {

    @Id
    private String objectId;

    private String actionId;
    private String actionName;
    private String serviceName;
    private String label;
    private String application;
    private String adpApplication;
    private String data_name;
    private JSONObject response_object;
}
