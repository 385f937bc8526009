/*
 * Holds five switches for project and task card customization, labelling and merging; each starts
 * false, since these are primitive booleans, and Lombok supplies the accessors.
 */
package com.drarenor.athena.agiledataquery.domain.app;

import lombok.Data;

@Data
public class FunctionCtrl {

    //项目卡片定制开关
    private boolean projectCardCustomizeFlag;

    //项目卡片打标签配置开关
    private boolean projectCardLabelConfigFlag;

    //任务卡片定制开关
    private boolean taskCardCustomizeFlag;

    //任务卡片合并配置开关
    private boolean taskCardMergeCustomizeFlag;

    //任务卡片打标配置开关
    private boolean taskCardLabelCustomizeFlag;

}
