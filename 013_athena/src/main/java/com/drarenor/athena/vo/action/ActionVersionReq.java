/*
 * Request body naming the services whose action versions are wanted; the hand-written setter
 * rejects bad lists when they are assigned, before bean validation would run.
 */
package com.drarenor.athena.vo.action;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Data;

/**
 * 获取 action 版本信息的入参
 */
@Data
@Schema(description = "获取action版本信息")
public class ActionVersionReq {
    @Schema(description = "服务名称")
    @NotEmpty(message = "服务名称不能为空")
    private List<String> serviceNames;

    /**
     * 手动setter ServiceNames，拒绝空集合及空字符串元素
     */
    public ActionVersionReq setServiceNames(List<String> serviceNames) {
        if (serviceNames != null && !serviceNames.isEmpty()) {
            // 检查集合中是否有字符串为空字符串或null
            for (String s : serviceNames) {
                // trim() makes a whitespace-only name such as " " count as empty, so one blank or
                // null element rejects the whole list and leaves the field unchanged.
                if (s == null || s.trim().isEmpty()) {
                    throw new IllegalArgumentException("集合中不能包含空字符串");
                }
            }
            this.serviceNames = serviceNames;
        } else {
            // A null or empty list also throws, matching the @NotEmpty rule on the field.
            throw new IllegalArgumentException("服务名称不能为空集合");
        }
        return this;
    }

}
