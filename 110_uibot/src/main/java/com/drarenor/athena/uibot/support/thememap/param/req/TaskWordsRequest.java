/*
 * Request listing words per dimension (fields, task, categories, duty, time, place) plus a page
 * code. It can be filled from a WordRequest with copy().
 */
package com.drarenor.athena.uibot.support.thememap.param.req;

import com.drarenor.athena.uibot.param.req.WordRequest;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 按关键词查询相关任务的请求(主题地图 view/tasksForWord)
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskWordsRequest {
    private List<String> fields;
    private List<String> task;
    private String pageCode;
    private List<String> categories;
    private List<String> duty;
    private List<String> time;
    private List<String> place;

    /**
     * Overwrites all seven fields of this instance with the WordRequest's values, sharing the same
     * list references. It returns this for chaining, for example new
     * TaskWordsRequest().copy(wordRequest). wordRequest must not be null.
     */
    public TaskWordsRequest copy(WordRequest wordRequest) {
        this.fields = wordRequest.getFields();
        this.task = wordRequest.getTask();
        this.pageCode = wordRequest.getPageCode();
        this.categories = wordRequest.getCategories();
        this.duty = wordRequest.getDuty();
        this.time = wordRequest.getTime();
        this.place = wordRequest.getPlace();
        return this;
    }
}
