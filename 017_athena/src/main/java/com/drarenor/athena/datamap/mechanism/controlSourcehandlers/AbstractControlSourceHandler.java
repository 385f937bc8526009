package com.drarenor.athena.datamap.mechanism.controlSourcehandlers;

/**
 * 抽象的数据处理器
 * 
 *
 */
public abstract class AbstractControlSourceHandler implements ControlSourceHandler{
}
