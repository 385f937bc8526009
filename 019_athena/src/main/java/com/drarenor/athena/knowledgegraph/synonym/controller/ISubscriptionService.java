/*
 * Declares a DWService contract covering two related operation sets on Subscription objects,
 * entries and subscriptions. Each set has its own create, edit, paged query and delete calls. Both
 * paged queries take a GetSubscriptionByPageRequest, and both deletes take a DeleteDto.
 */
package com.drarenor.athena.knowledgegraph.synonym.controller;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.ResultBean;
import com.drarenor.athena.knowledgegraph.synonym.domain.subscription.DeleteDto;
import com.drarenor.athena.knowledgegraph.synonym.domain.subscription.GetSubscriptionByPageRequest;
import com.drarenor.athena.knowledgegraph.synonym.domain.subscription.Subscription;

import java.util.List;

public interface ISubscriptionService extends DWService {

    ResultBean<Object> createEntry(Subscription changeBlock);

    ResultBean<Object> updateEntry(Subscription changeBlock);

    ResultBean<Object> getEntryDetail(String id);

    ResultBean<Object> getEntryPage(GetSubscriptionByPageRequest requestBean);

    ResultBean<Object> getSubscriptionPage(GetSubscriptionByPageRequest requestBean);

    ResultBean<Object> deleteSubscription(DeleteDto deleteDto);

    ResultBean<Object>  deleteEntry(DeleteDto changeBlock);

    ResultBean<Object> createSubscription(Subscription changeBlock);

    ResultBean<Object> editSubscription(Subscription changeBlock);

    /**
     * Unlike the other methods, it returns a plain List of Subscription instead of a ResultBean,
     * looked up by app id and question text.
     */
    List<Subscription> findByQuestion(String appId, String question);
}
