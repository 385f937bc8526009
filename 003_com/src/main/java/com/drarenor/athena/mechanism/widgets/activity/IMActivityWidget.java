/*
 * Activity widget for an IM message: message text, a lang map, a user id, and a performer type and
 * value.
 */
package com.drarenor.athena.mechanism.widgets.activity;

import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import java.util.Map;
import lombok.Data;

@Data
public class IMActivityWidget extends ActivityWidget {

    private String message;

    private Map<String, Object> lang;

    private String userId;

    private Object performerType;

    private String performerValue;
}
