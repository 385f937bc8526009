package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.support.thememap.param.resp.TaskWordResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 元数据配置: 关键词与其字段分数(主题地图推荐)
 */
@Data
public class TmScoreWords {

    //关键词类型
    private String type;

    //关键词名称
    private String target;

    //字段分数list
    private List<TaskWordResponse.WordScoreField> fields = new ArrayList<>();
}
