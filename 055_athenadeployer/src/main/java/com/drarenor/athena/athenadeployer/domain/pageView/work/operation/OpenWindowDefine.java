/*
 * Bean for a window definition holding a title, multilingual labels keyed by string, row-selection
 * flags, one data source action and a list of buttons, with chainable Lombok setters.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.work.operation;

import com.drarenor.athena.athenadeployer.domain.pageView.Multilingual;
import com.drarenor.athena.athenadeployer.domain.pageView.work.ButtonWork;
import com.drarenor.athena.athenadeployer.domain.pageView.work.DataSourceWork;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class OpenWindowDefine {
    private String title;
    private Map<String, Multilingual> language; //語系(多語)
    /**
     * Boolean wrappers can be null, so each of these flags has three states (true, false or
     * unset), and callers unboxing them must handle null.
     */
    private Boolean multipleSelect;
    private Boolean selectedFirstRow;
    private Boolean applyToArray;
    private DataSourceWork allAction;
    private List<ButtonWork> buttons;

}
