/*
 * Builds a serializable "target" request around one data map, stamping it with the event's user,
 * scene and locale. A fresh snowflake id is the action id. It keys the recast definition and is
 * written back into the showType entries, so the recast and display settings point to the same
 * action. Subscription events also carry a type and asaCode parameter.
 */
package com.drarenor.athena.adt.domain.dto.ade;

import cn.hutool.core.map.MapUtil;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.dto.agileReport.SceneDTO;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.appcore.util.TimeUtils;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Data;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.i18n.LocaleContextHolder;

@Data
public class AdeTargetReqDTO implements Serializable {
    private String tenantId;

    private String requestor;

    private String requestPersonName;

    private String actionId;

    private String requestTime;

    private String locale;

    private SceneDTO scene;

    private Map<String, Object> recastDefine;

    private Map<String, Object> param;

    private Map<String, Object> showDefine; // 展示的基本配置

    private String requestType;

    /**
     * getUser() must be non-null. The data map's show and showType values must be lists of maps or
     * absent, since other types fail the casts with ClassCastException.
     */
    public static AdeTargetReqDTO buildAdeReq(Map<String, Object> data, AthenaMessageEvent event) {
        AdeTargetReqDTO adeTargetReqDTO = new AdeTargetReqDTO();
        String actionId = String.valueOf(SnowflakeIdWorker.getInstance().newId());

        // 订阅消息时附带类型与asaCode参数
        Map<String, Object> msgExt = event.getMsgExt();
        // param is set only when msgExt's type is "agileSubscribe", to type "2" plus the event's
        // asaCode; for other events param stays null.
        if(!Objects.isNull(msgExt) && !Objects.isNull(msgExt.get("type")) && "agileSubscribe".equals(String.valueOf(msgExt.get("type")))){
            Map<String, Object> param =  MapUtil.newHashMap();
            param.put("type", "2");
            param.put("asaCode", event.getAsaCode());
            adeTargetReqDTO.setParam(param);
        }

        adeTargetReqDTO.setTenantId(event.getUser().getTenantId());
        adeTargetReqDTO.setRequestor(event.getUser().getUserId());
        adeTargetReqDTO.setRequestPersonName(event.getUser().getUserName());
        // The locale comes from Spring's thread-bound context, so it is the locale of the thread
        // that builds the request.
        adeTargetReqDTO.setLocale(LocaleContextHolder.getLocale().toString());
        adeTargetReqDTO.setRequestTime(TimeUtils.format(LocalDateTime.now(), "yyyy-MM-dd HH:mm:ss"));
        adeTargetReqDTO.setScene(event.getSceneDTO());
        adeTargetReqDTO.setActionId(actionId);

        Map<String, Object> recast = MapUtil.newHashMap();
        List<Map<String, Object>> show = (List<Map<String, Object>>)data.get("show");
        List<Map<String, Object>> showType = (List<Map<String, Object>>)data.get("showType");
        // The whole data map, show lists included, is wrapped in a one-element list under the
        // action id, e.g. {"<actionId>": [data]}.
        List<Map<String, Object>> dataList = new ArrayList<>();
        dataList.add(data);
        recast.put(actionId, dataList);

        adeTargetReqDTO.setRecastDefine(recast);
        Map<String, Object> showDefine = MapUtil.newHashMap();
        if(CollectionUtils.isNotEmpty(showType)) {
            showType.forEach(dto->{
                // Entries are changed in place, so the caller's data map sees the new id too;
                // entries whose actionId is missing or null are left without one.
                if (!Objects.isNull(dto.get("actionId"))) {
                    dto.put("actionId", actionId);
                }
            });
        }
        // A missing show or showType list is stored here as a null value, not left out.
        showDefine.put("show", show);
        showDefine.put("showType", showType);
        adeTargetReqDTO.setRequestType("target");
        adeTargetReqDTO.setShowDefine(showDefine);
        return adeTargetReqDTO;
    }

}
