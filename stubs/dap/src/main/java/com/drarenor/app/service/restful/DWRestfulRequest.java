// A stand-in for the platform's DAP framework: the raw request handed to a standard restful DW service method.
package com.drarenor.app.service.restful;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class DWRestfulRequest {

    private final String bodyAsString;
    private final Map<String, Object> requestParam;
}
