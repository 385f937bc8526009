/*
 * Label title component: the shared component fields plus a flag marking it as important.
 */
package com.drarenor.athena.show.component.labelTitle;

import com.drarenor.athena.show.component.CommonComponent;

import lombok.Data;

@Data
public class LabelTitleComponent extends CommonComponent {
    /**
     * 标识该组件是否重要与其他组件marginTop的差异不同
     */
    private boolean important;
}
