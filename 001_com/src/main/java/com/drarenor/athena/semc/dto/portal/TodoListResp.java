/*
 * Response holding to-do items and their display fields; unless overwritten, the unread count
 * starts at zero, the red mark at false and the result code at "200".
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.TodoField;
import com.drarenor.athena.semc.entity.portal.TodoList;

import java.util.List;

import lombok.Data;

@Data
public class TodoListResp {

    private List<TodoList> todoList;

    private List<TodoField> todoFieldList;

    private Integer totalUnreadCount = 0;

    private boolean isRed = false;

    private String resultCode = "200";

    private Integer totalResults;
}
