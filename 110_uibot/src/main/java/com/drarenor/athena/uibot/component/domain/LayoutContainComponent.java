/*
 * Models a page layout with up to four regions, each a general container. The setters store a
 * region and stamp it with its region name, and mark content as the content area. Regions given
 * through the builder or the all-args constructor are assigned directly, so they skip this
 * stamping.
 */
package com.drarenor.athena.uibot.component.domain;

import com.google.common.collect.Lists;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * @desc: 布局型容器组件
 */
@Data
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class LayoutContainComponent extends AbstractDslComponent implements ContainComponent<GeneralContainComponent> {

    /**
     * Region names the setters write onto each child container.
     */
    public static final String HEADER = "header";
    public static final String SIDER = "sider";
    public static final String CONTENT = "content";
    public static final String FOOTER = "footer";

    @Builder.Default
    private String type = "LAYOUT";

    private GeneralContainComponent header;
    private GeneralContainComponent sider;
    private GeneralContainComponent content;
    private GeneralContainComponent footer;

    /**
     * Passing null only empties the slot; the container set before keeps its region and content
     * flag.
     */
    public void setContent(GeneralContainComponent content) {
        this.content = content;
        if (content != null) {
            content.setContent(true);
            content.setRegion(LayoutContainComponent.CONTENT);
        }
    }

    public void setHeader(GeneralContainComponent header) {
        this.header = header;
        if(header!=null){
            header.setRegion(LayoutContainComponent.HEADER);
        }
    }

    public void setSider(GeneralContainComponent sider) {
        this.sider = sider;
        if(sider!=null){
            sider.setRegion(LayoutContainComponent.SIDER);
        }
    }

    public void setFooter(GeneralContainComponent footer) {
        this.footer = footer;
        if(footer!=null){
            footer.setRegion(LayoutContainComponent.FOOTER);
        }
    }

    /**
     * Builds a new list on each call, in the order header, sider, content, footer, with empty
     * slots dropped; for example, with only sider and content set it returns [sider, content].
     */
    @Override
    public List<GeneralContainComponent> getSubComponents() {
        ArrayList<GeneralContainComponent> generalContainComponents =
                Lists.newArrayList(header, sider, content, footer);
        generalContainComponents.removeIf(Objects::isNull);
        return generalContainComponents;
    }

}
