/*
 * Copies the page definition's filter info onto a grid component, and leaves the grid unchanged
 * when the build context has no page definition or that definition has no filter info.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.domain.BuildContext;

import org.springframework.stereotype.Component;

@Component
public class FilterInfoSetService {

    public void setFilterInfo(BuildContext buildContext , GridComponent gridComponent){
        PageDefine pageDefine = buildContext.getPageDefine();
        if(pageDefine == null || null == pageDefine.getFilterInfo()){
            return;
        }

        gridComponent.setFilterInfo(pageDefine.getFilterInfo());
    }

}
