/*
 * One logged IM session message: sender, recipient, message id, send time, type and subtype codes,
 * a fastjson body and an attach string.
 */
package com.drarenor.athena.ania.entity.im;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ImSessionMsgLog {

    private String from;

    private String to;

    private String msgid;

    private Long sendtime;

    private Integer type;

    private Integer subType;

    private JSONObject body;

    private String attach;
}
