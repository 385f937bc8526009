/*
 * Data holder for an IM message: id, sender, receiver, message type, an untyped body map, a JSON
 * extension, extra parameters, the server message id, assistant code, skill type and source.
 */
package com.drarenor.athena.ania.dto;

import com.alibaba.fastjson.JSONObject;
import java.util.Map;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AtzMessageDto {

    private String id;

    private FromDto from;

    private ToDto to;

    private String msgType;

    private Map msgBody;

    private JSONObject msgExt;

    private Map<String, Object> extParam;

    private String msgidServer;

    private String assistantCode;

    private String skillType;

    private String source;
}
