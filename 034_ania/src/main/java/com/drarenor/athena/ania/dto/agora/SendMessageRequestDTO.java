/*
 * Request body for sending one message from a sender to a recipient, with its type, body map and
 * ext map. It can be built fluently or bound from JSON.
 */
package com.drarenor.athena.ania.dto.agora;

import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class SendMessageRequestDTO {

    private String from;

    private String to;

    private String type;

    private Map<String, Object> body;

    private Map<String, Object> ext;
}
