/*
 * Button in an open-window definition: an id, a title typed as Object, and its SubmitAction list.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;
import java.util.List;

@Data
public class OpenWindowDefineButtonDTO {
    private List<SubmitAction> actions;
    private String id;
    private Object title;
}
