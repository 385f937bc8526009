/*
 * Gives every subclass a toString that renders the object as JSON through JsonUtil.
 */
package com.drarenor.athena.cdme.pojo;

import com.drarenor.athena.cdme.JsonUtil;

public class BaseEntity {

    @Override
    public String toString(){
        return JsonUtil.getJsonString(this);
    }
}
