/*
 * Select component data that adds a confirmation title and an enum key to the inherited fields.
 */
package com.drarenor.athena.show.component.select;

import com.drarenor.athena.show.component.AbstractComponent;
import lombok.Data;

@Data
public class SelectComponent extends AbstractComponent {

    private String confirmTitle;

    private String enumKey;
}
