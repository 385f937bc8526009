/*
 * @Data bean of an operate string with a Multilingual title and description; TaskOperationWork
 * holds title and description as plain strings instead.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.design.operation;

import com.drarenor.athena.athenadeployer.domain.pageView.Multilingual;
import lombok.Data;

@Data
public class TaskOperationDesign {
    private Multilingual title;
    private Multilingual description;
    private String operate;
}
