package com.drarenor.athena.uibot.activity.service;

/**
 * 提交动作创建服务的公共父类
 */
public abstract class ActionCreateServiceBase {
}
