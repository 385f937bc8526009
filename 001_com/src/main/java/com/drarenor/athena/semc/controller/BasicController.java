package com.drarenor.athena.semc.controller;

import com.baomidou.mybatisplus.extension.service.IService;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the controllers that work on one table through its service.
 */
public abstract class BasicController<S extends IService<T>, T> {

    /**
     * Injected by type, so each subclass's S must match exactly one service bean.
     */
    @Autowired
    protected S service;
}
