/*
 * Declares topic lookup by id, listing of all topics, and save and delete operations that report
 * their outcome as a boolean. Saving takes a TopicDto while reads return Topic domain objects, and
 * every method can throw DWBusinessException.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.domain.topic.Topic;
import com.drarenor.athena.knowledgegraph.dto.topic.TopicDto;

import java.util.List;

public interface ITopicService extends DWService {
    Topic getTopic(String topicId) throws DWBusinessException;
    List<Topic> getAllTopics() throws DWBusinessException;
    boolean postSaveTopic(TopicDto topicDto) throws DWBusinessException;
    boolean postDeleteTopic(String topicId) throws DWBusinessException;
}
