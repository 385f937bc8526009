/*
 * Chained-setter bean for a button: a string id and title, Multilingual texts keyed by string in
 * language, and its ButtonAction list.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.work;

import com.drarenor.athena.athenadeployer.domain.pageView.ButtonAction;
import com.drarenor.athena.athenadeployer.domain.pageView.Multilingual;
import java.util.ArrayList;
import java.util.Map;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ButtonWork {
    private Map<String,Multilingual> language;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only ArrayList instances.
     */
    private ArrayList<ButtonAction> actions;
    private String title;
    private String id;
}
