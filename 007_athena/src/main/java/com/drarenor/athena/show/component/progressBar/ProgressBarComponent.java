package com.drarenor.athena.show.component.progressBar;

import com.drarenor.athena.show.component.AbstractComponent;
import lombok.Data;

/**
 * @description 進度條組件
 */
@Data
public class ProgressBarComponent extends AbstractComponent {

    /**
     * 組件配置參數
     */
    private String progressType;
}
