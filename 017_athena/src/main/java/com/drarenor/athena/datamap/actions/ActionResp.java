/*
 * Response holding a success flag, a message and a data map.
 */
package com.drarenor.athena.datamap.actions;

import java.util.Map;
import lombok.Data;

@Data
public class ActionResp {

    private Boolean success;

    private String msg;

    private Map<String,Object> data;
}
