/*
 * Describes an open-window task operation, adding a title, a data source, selection flags and
 * buttons to the inherited operation fields; Lombok supplies accessors and chainable setters.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.design.operation;

import com.drarenor.athena.athenadeployer.domain.pageView.Multilingual;
import com.drarenor.athena.athenadeployer.domain.pageView.design.ButtonDesign;
import com.drarenor.athena.athenadeployer.domain.pageView.design.DataSourceDesign;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class OpenWindowDesign extends TaskOperationDesign {

    private Multilingual openWindowTitle;
    private DataSourceDesign dataSource;
    /**
     * This is the only field with a default, "row"; the boxed flags below start as null, so an
     * unset flag can be told apart from false.
     */
    private String model = "row";
    private String target;
    private String applyToField;
    private Boolean multipleSelect;
    private Boolean selectedFirstRow;
    private Boolean applyToArray;

    private List<ButtonDesign> buttons;

}
