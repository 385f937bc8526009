/*
 * Process node with id, name, type and subtype, multilingual DTOs, and untyped service and
 * executor maps; underscore-prefixed fields carry a separate node id and type plus a map of
 * boolean validation results.
 */
package com.drarenor.athena.domain.core.process;

import com.drarenor.athena.dto.MultiLanguageDTO;
import java.util.Map;
import lombok.Data;

@Data
public class ProcessConfigNode {

    private Map<String,Object> serviceConfig;

    private String id;

    private Map<String,MultiLanguageDTO> lang;

    private String name;

    private Map<String,Object> executor;

    private String subType;

    private Boolean transfer;

    private String type;

    private Map<String, Boolean> _isValidPassed;

    private String _nodeId;

    private String _nodeType;
}
