package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.domain.task.EmailView;
import com.drarenor.athena.knowledgegraph.po.ViewRequest;

/**
 * Each method declares only DWException, so implementations cannot throw other checked exceptions
 * and must wrap them.
 */
public interface IEmailService extends DWService {

    /**
     * 再派发邮件页面
     *
     * @param tenantId
     * @param id
     * @return
     * @throws DWException
     */
    Object getEmail(String tenantId, String id) throws DWException;

    /**
     * 邮件算法列表页面
     *
     * @param query
     * @return
     * @throws DWException
     */
    Object postEmails(ViewRequest query) throws DWException;

    /**
     * 更新邮件页面
     *
     * @param query
     * @return
     * @throws DWException
     */
    Object postEmailUpdate(EmailView query) throws DWException;
}
