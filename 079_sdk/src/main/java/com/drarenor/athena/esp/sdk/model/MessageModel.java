/*
 * Carries one invocation through Invoker: the request, the response model an invoker sets, and
 * JSON objects such as the eoc mapping whose url member steers which invoker is chosen.
 */
package com.drarenor.athena.esp.sdk.model;

import com.google.gson.JsonObject;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class MessageModel {

    private RequestModel requestModel;

    private ResponseModel responseModel;

    private JsonObject eocMappingJsonObject;

    private JsonObject actionExecutionInfoJsonObject;

    public MessageModel(RequestModel requestModel) {
        this.requestModel = requestModel;
    }
}
