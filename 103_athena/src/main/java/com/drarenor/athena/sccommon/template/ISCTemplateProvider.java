package com.drarenor.athena.sccommon.template;

/**
 * Supplies the template for a task list and template key.
 */
public interface ISCTemplateProvider {

    /**
     * @param taskList 任务列表
     * @param templateKey 模板Key
     * @param createIfNew 是否重新创建
     * @return 模板
     */
    AbstractSCTemplate getTemplate(String taskList, String templateKey, boolean createIfNew);

}
