package com.drarenor.athena.semc.service.portal;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataDto;
import com.drarenor.athena.semc.dto.portal.LabelSystemPreReq;
import com.drarenor.athena.semc.dto.portal.PreSystemToDoReq;
import com.drarenor.athena.semc.dto.portal.PreSystemToDoUpdateReq;
import com.drarenor.athena.semc.dto.portal.ReimburseReq;
import com.drarenor.athena.semc.dto.portal.TodoListReq;
import com.drarenor.athena.semc.dto.portal.TodoListResp;
import com.drarenor.athena.semc.dto.portal.TodoReceiveDto;
import com.drarenor.athena.semc.entity.portal.LabelSystemData;
import com.drarenor.athena.semc.entity.portal.TodoList;
import com.drarenor.athena.semc.vo.maycur.MaycurTodoNoticeReq;

import java.util.List;
import java.util.Map;

import org.springframework.http.ResponseEntity;

public interface TodoListService extends IService<TodoList> {

    TodoListResp handleEspResult(AuthoredUser authoredUser, TodoListReq.EaiSys eaiSys,Map<String, Object> params, String tokenOfRoot, LabelSystemDataDto labelSystemDataDto);

    TodoListResp localSearch(AuthoredUser authoredUser, TodoListReq.EaiSys eaiSys, String todoType);

    TodoListResp pageQueryTodo(LabelSystemPreReq queryReq);

    TodoListResp selectTodoList(PreSystemToDoReq queryReq);

    ResponseEntity<?> getTodoListUrl(ReimburseReq reimburseReq);

    Integer toDoReceive(TodoReceiveDto receiveDto);

    Integer approvalsNotice(MaycurTodoNoticeReq req);

    /**
     * Counts are returned as a JSON object built from the given label-system entries.
     */
    JSONObject queryToDoCount(List<LabelSystemData> labelSystemDatas);

    ResponseEntity<?> syncThirdTodoData(PreSystemToDoUpdateReq updateReq);

}
