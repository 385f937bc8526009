/*
 * Serializable response carrying echo info and schema info as lists of string-keyed maps.
 */
package com.drarenor.athena.agiledataecho.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class EchoInfoAndSchemaResDTO implements Serializable {

    private List<Map<String,Object>> echoInfo;

    private List<Map<String,Object>> schemaInfo;
}
