/*
 * IStep model holding a step, a type and a microTrans fastjson JSONArray; the accessors pass each
 * reference through without copying or checks, so null is accepted.
 */
package com.drarenor.athena.executionengine.model.step;

import com.alibaba.fastjson.JSONArray;

public class MictransStep implements IStep {

    private String step;

    private String type;

    private JSONArray microTrans;

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public JSONArray getMicroTrans() {
        return microTrans;
    }

    public void setMicroTrans(JSONArray microTrans) {
        this.microTrans = microTrans;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


}
