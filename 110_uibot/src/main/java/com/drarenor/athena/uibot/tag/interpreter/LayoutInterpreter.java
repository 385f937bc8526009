/*
 * Supplies new layout container components.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.LayoutContainComponent;
import com.drarenor.athena.uibot.domain.BuildContext;

import org.springframework.stereotype.Service;

/**
 * 创建布局容器组件
 */
@Service
public class LayoutInterpreter {

    /**
     * Returns a fresh, empty LayoutContainComponent on each call, so callers filling one do not
     * affect another.
     */
    public AbstractComponent createComponent(BuildContext buildContext){
        LayoutContainComponent layoutContainComponent = new LayoutContainComponent();

        return layoutContainComponent;
    }

}
