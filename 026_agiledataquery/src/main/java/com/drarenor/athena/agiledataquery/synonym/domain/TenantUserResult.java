/*
 * Holds a list of users as fastjson JSON objects plus a total count; setters chain and return
 * this.
 */
package com.drarenor.athena.agiledataquery.synonym.domain;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TenantUserResult {

    private List<JSONObject> userList;

    private Integer total;
}
