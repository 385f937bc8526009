/*
 * Request body for importing one message into a target, with type, body and ext maps, sender,
 * timestamp and two flags. The Lombok builder and both constructors let it be built fluently or
 * bound from JSON.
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
public class ImportMessageRequestDTO {

    private String target;

    private String type;

    private Map<String, Object> body;

    private Map<String, Object> ext;

    private String from;

    private Long msgTimestamp;

    private Boolean needDownload;

    private Boolean isAckRead;
}
