/*
 * Maps a JSON response envelope: request metadata fields plus the payload, either as a fastjson
 * array (entities) or as an object (data). The Long timestamp and duration stay null when the
 * reply omits them.
 */
package com.drarenor.athena.ania.dto.agora;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AgoraResponseDTO {

    private String action;

    private String application;

    private String path;

    private String uri;

    private JSONArray entities;

    private JSONObject data;

    private Long timestamp;

    private Long duration;

    private String organization;

    private String applicationName;
}
