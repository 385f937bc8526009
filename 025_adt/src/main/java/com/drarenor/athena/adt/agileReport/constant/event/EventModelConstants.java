package com.drarenor.athena.adt.agileReport.constant.event;

/**
 * Holds string names for event models. The private constructor keeps the class from being
 * instantiated.
 */
public class EventModelConstants {

    /**
     * The Report message model.
     */
    public static final String REPORT_MESSAGE_MODEL = "agileReport";

    /**
     * The Report message model subscribe.
     */
    public static final String REPORT_MESSAGE_MODEL_SUBSCRIBE = "subscribe";


    private EventModelConstants() {
    }
}
