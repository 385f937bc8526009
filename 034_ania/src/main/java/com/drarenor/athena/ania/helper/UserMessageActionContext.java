/*
 * Holds the context gathered for one user message: the sentence, earlier chat messages, referenced
 * friend and group names, open task cards and pending to-do tasks, built through the Lombok
 * builder or setters. Three helpers read these fields. Two turn the task names and the to-do tasks
 * into text. The third finds an open task card by its id.
 */
package com.drarenor.athena.ania.helper;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.mongo.domain.WorkitemInfoData;
import com.google.common.base.Joiner;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserMessageActionContext {
    private String sentence;
    private String sentenceContext;

    // 用户上下文消息
    private List<ImMessageLog> userContextMessages;
    @ApiModelProperty("有效且未完成的收集任务卡")
    private List<WorkitemInfoData> effectiveIncompleteTaskList;

    private Set<String> referenceFriendNames;
    private Set<String> referenceGroupNames;
    private Integer first;
    private JSONObject msgExt;
    private ImMessageLog imMessageLog;

    @ApiModelProperty("有效未完成任务名称和对应的消息Id")
    private List<BasicNameValuePair> effectiveIncompleteTaskNameToMsgIdList;

    @ApiModelProperty("待办消息id映射")
    private Map<String,String> toDoTaskMap;

    @ApiModelProperty("待处理任务清单")
    private List<JSONObject> toDoTasks;


    /**
     * Uses the names from the name-to-message-id pairs, in list order. The first name is bracketed
     * alone, and all the rest are joined with "、" in a second bracket after "或". For example,
     * names A, B and C give "[A]或[B、C]", a single name A gives "[A]", and a null or empty list
     * gives "[]".
     */
    public String buildElementNames(){

        if(CollectionUtils.isNotEmpty(effectiveIncompleteTaskNameToMsgIdList)){

            List<String> collect = effectiveIncompleteTaskNameToMsgIdList.stream().map(BasicNameValuePair::getName).collect(Collectors.toList());

            if(collect.size() > 1 ){

                List<String> elementNames = collect.subList(1, collect.size());

                return new StringBuilder("[")
                        .append(collect.get(0))
                        .append("]")
                        .append("或")
                        .append("[")
                        .append(Joiner.on("、").join(elementNames))
                        .append("]")
                        .toString();

            }else if(collect.size() == 1){

                return new StringBuilder("[")
                        .append(collect.get(0))
                        .append("]").toString();
            }

        }
        return "[]";

    }

    /**
     * Numbers each to-do task from 1 and writes its full JSON text, one per line. For example, two
     * tasks give "1.{...}" and "2.{...}" joined by a newline. A null or empty list gives an empty
     * string, never null.
     */
    public String buildDoTaskListCHagGptStr(){

        if(CollectionUtils.isNotEmpty(toDoTasks)){

            List<String> taskNames = new ArrayList<>();
            int index = 0;
            for(JSONObject task : toDoTasks){

                index ++;

                taskNames.add(index+"."+task.toJSONString());

            }

            return Joiner.on("\n").join(taskNames);

        }

        return "";

    }

    /**
     * 返回未完成任务
     */
    public WorkitemInfoData getIncompleteTask(String workCardId){

        // A blank id or a null or empty task list returns null straight away, without scanning.
        if(StringUtils.isBlank(workCardId) || CollectionUtils.isEmpty(effectiveIncompleteTaskList)) return null;

        // A parallel stream with findAny means that, if several cards share the same id, any one
        // of them may be returned, not always the first in the list.
        Optional<WorkitemInfoData> task = effectiveIncompleteTaskList.parallelStream().filter(x -> x.getId().equals(workCardId)).findAny();

        return task.isPresent() ? task.get() : null;

    }
}
