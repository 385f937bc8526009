/*
 * Holds a message payload: its type, a list of body objects and an ext map of extra fields.
 */
package com.drarenor.athena.ania.dto.agora;

import java.util.List;
import java.util.Map;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class MessagePayloadDTO {

    private Map<String, Object> ext;

    private List<Object> bodies;

    private String type;
}
