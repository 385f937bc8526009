/*
 * Payload for MLOps_AD requests, whose predict_time is declared Object so the two setter overloads
 * can store either an Integer or a list of strings.
 */
package com.drarenor.athena.ai.enums;

import java.util.ArrayList;

public class MLOPS_ADData {
    public Object predict_time;
    public String input_data;
    public String time_resample;
    /**
     * A primitive, so it serializes as 0.0 when never set.
     */
    public double interval_width;

    public void setPredict_time(Integer xpredict_time) {
        predict_time = xpredict_time;
    }

    public void setPredict_time(ArrayList<String> xpredict_time) {
        predict_time = xpredict_time;
    }
}
