/*
 * Request that carries the notice body as one raw JSON string.
 */
package com.drarenor.athena.semc.dto.portal;

import lombok.Data;

@Data
public class NoticeReq {
    private String bodyJsonStr;
}
