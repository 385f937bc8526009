/*
 * Chained-setter bean for a button: a type string, a Multilingual title and a list of BackFill
 * entries, which is the same element type ButtonAction holds.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.design;

import com.drarenor.athena.athenadeployer.domain.pageView.BackFill;
import com.drarenor.athena.athenadeployer.domain.pageView.Multilingual;

import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ButtonDesign {
    private String type;
    private Multilingual title;
    private List<BackFill> backFills;
}
