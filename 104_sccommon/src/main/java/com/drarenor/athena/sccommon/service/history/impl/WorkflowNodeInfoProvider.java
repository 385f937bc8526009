/*
 * Holds the descriptive data of one workflow node (ids, type, name, timestamp, loop information
 * and summary and detail maps) and hands it out through the IWorkflowNodeInfoProvider getters. The
 * constructors chain from shortest to longest, each delegating and then setting one more field, so
 * every constructor with arguments passes through the five-argument one. Setters overwrite fields
 * directly with no checks. Getters return the stored references, so editing a map obtained from a
 * getter changes this object.
 */
package com.drarenor.athena.sccommon.service.history.impl;

import com.drarenor.athena.sccommon.service.history.IWorkflowNodeInfoProvider;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

public class WorkflowNodeInfoProvider implements IWorkflowNodeInfoProvider {
	
	private String nodeId;
	private String groupId;
	private String type;
	private LocalDateTime timestamp;
	private String name;
	/**
	 * Non-null after every constructor, but setLoopInfo can store null.
	 */
	private Map<String, Object> loopInfo;
	
	/**
	 * Null after the no-argument constructor; an empty map after the five- and six-argument chains
	 * unless a longer constructor or a setter replaces it.
	 */
	private Map<String, Object> summary;
	/**
	 * Set only by the constructors that end in a detail map or by setDetail; null otherwise.
	 */
	private Map<String, Object> detail;
	
	public WorkflowNodeInfoProvider() {
		this.loopInfo = new HashMap<>();
	}
	
	public WorkflowNodeInfoProvider(String nodeId, String type, String name, Map<String, Object> loopInfo, LocalDateTime timestamp) {
		this();
		this.nodeId = nodeId;
		this.type = type;
		this.name = name;
		// A null argument becomes a fresh empty map, which keeps loopInfo non-null; a given map is
		// stored as is, not copied.
		if (loopInfo != null)
			this.loopInfo = loopInfo;
		else this.loopInfo = new HashMap<>();
		this.timestamp = timestamp;
		this.summary = new HashMap<>();
	}
	
	public WorkflowNodeInfoProvider(String groupId, String nodeId, String type, String name, Map<String, Object> loopInfo, LocalDateTime timestamp) {
		this(nodeId, type, name, loopInfo, timestamp);
		this.groupId = groupId;
	}
	
	public WorkflowNodeInfoProvider(String nodeId, String type, String name, Map<String, Object> loopInfo, LocalDateTime timestamp, Map<String, Object> summary) {
		this(nodeId,type,name,loopInfo,timestamp);
		// Replaces the empty map set by the delegated constructor, so a null summary argument
		// leaves summary null.
		this.summary = summary;
	}
	
	public WorkflowNodeInfoProvider(String nodeId, String type, String name, Map<String, Object> loopInfo, LocalDateTime timestamp, Map<String, Object> summary, Map<String, Object> detail) {
		this(nodeId,type,name,loopInfo,timestamp,summary);
		this.detail = detail;
	}
	
	public WorkflowNodeInfoProvider(String groupId, String nodeId, String type, String name, Map<String, Object> loopInfo, LocalDateTime timestamp, Map<String, Object> summary) {
		this(groupId,nodeId,type,name,loopInfo,timestamp);
		this.summary = summary;
	}
	
	public WorkflowNodeInfoProvider(String groupId, String nodeId, String type, String name, Map<String, Object> loopInfo, LocalDateTime timestamp, Map<String, Object> summary, Map<String, Object> detail) {
		this(groupId,nodeId,type,name,loopInfo,timestamp,summary);
		this.detail = detail;
	}
	
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setTimestamp(LocalDateTime timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setLoopInfo(Map<String, Object> loopInfo) {
		this.loopInfo = loopInfo;
	}
	
	public void setSummary(Map<String, Object> summary){
		this.summary = summary;
	}
	
	public void setDetail(Map<String, Object> detail) {
		this.detail = detail;
	}
	
	@Override
	public String getNodeId() {
		return this.nodeId;
	}
	
	@Override
	public String getGroupId() {
		return this.groupId;
	}
	
	@Override
	public String getType() {
		return this.type;
	}
	
	@Override
	public LocalDateTime getTimestamp() {
		return this.timestamp;
	}
	
	@Override
	public String getName() {
		return this.name;
	}
	
	@Override
	public Map<String, Object> getLoopInfo() {
		return this.loopInfo;
	}
	
	@Override
	public Map<String, Object> getSummary() {
		return this.summary;
	}
	
	@Override
	public Map<String, Object> getDetail() {
		return this.detail;
	}
	
}
