/*
 * Declares schema-element operations for a user: reading info together with its schema by
 * messageId, submitting a request DTO, and listing entries by messageId.
 */
package com.drarenor.athena.agiledataecho.service;

import com.drarenor.athena.agiledataecho.dto.EchoSchemaEIResDTO;
import com.drarenor.athena.agiledataecho.dto.EchoSchemaElReqDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;
import java.util.Map;

public interface EchoSchemaElService {

    /**
     * Returns an untyped map, so callers must know its keys and value types.
     */
    Map<String, Object> getInfoAndSchema(String messageId, AuthoredUser authoredUser);

    void submit(EchoSchemaElReqDTO echoSchemaElReqDTO, AuthoredUser authoredUser);

    List<EchoSchemaEIResDTO> getSchemaElInfoByMessageId(String messageId, AuthoredUser authoredUser);
}
