CREATE TABLE IF NOT EXISTS `activity_define` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `tm_task_id` varchar(255) NULL,
    `tm_activity_id` varchar(255) NULL,
    `tm_activity_name` varchar(255) NULL,
    `tm_sequence` int NULL,
    `tm_execute_duration_type` varchar(255) NULL,
    `tm_execute_duration_value` int NULL,
    `tm_execute_type` tinyint(1) NULL,
    `tm_milestone` tinyint(1) NULL,
    `tm_pattern` varchar(255) NULL,
    `tm_category` varchar(255) NULL,
    `tm_show_flow` tinyint(1) NULL,
    `composition_id` varchar(255) NULL,
    `merge` tinyint(1) NULL,
    `overdue_rules` varchar(255) NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `bpm_activity` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `bpm_process_id` bigint NULL,
    `process_serial_number` varchar(255) NULL,
    `activity_id` varchar(255) NULL,
    `activity_name` varchar(255) NULL,
    `create_time` datetime NULL,
    `closed_time` datetime NULL,
    `bpmn_type` varchar(255) NULL,
    `state` int NULL,
    `performer_id` text NULL,
    `data` text NULL,
    `business_unit` text NULL,
    `exception` tinyint(1) NULL,
    `bpm_sign_reason` text NULL,
    `state_data` text NULL,
    `original_backlog_id` bigint NULL,
    `task_uid` varchar(255) NULL,
    `source_task_uid` varchar(255) NULL,
    `engine_type` varchar(255) NULL,
    `plan_end_time` datetime NULL,
    `tm_activity_name` varchar(255) NULL,
    `task_type` varchar(255) NULL,
    `proxy_token` varchar(255) NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `bpm_activity_step` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `activity_id` bigint NULL,
    `create_time` datetime NULL,
    `closed_time` datetime NULL,
    `tenant_id` varchar(255) NULL,
    `bpmn_type` varchar(255) NULL,
    `bpm_activity_id` varchar(255) NULL,
    `bpm_activity_name` varchar(255) NULL,
    `bpm_sign_reason` text NULL,
    `state` int NULL,
    `performer_id` text NULL,
    `workitem_list` text NULL,
    `data` text NULL,
    `row_create_time` datetime NULL,
    `action_id` varchar(255) NULL,
    `bpm_activity_oid` varchar(255) NULL,
    `sign_type` int NULL,
    `informer` text NULL,
    `sub_state` int NULL,
    `tenant_name` varchar(255) NULL,
    `important_state` int NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `bpm_process` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `task_id` bigint NULL,
    `requester_id` varchar(255) NULL,
    `process_id` varchar(255) NULL,
    `process_serial_number` varchar(255) NULL,
    `main_process_serial_number` varchar(255) NULL,
    `process_name` varchar(255) NULL,
    `subject` varchar(255) NULL,
    `create_time` datetime NULL,
    `state` int NULL,
    `closed_time` datetime NULL,
    `tm_task_id` varchar(255) NULL,
    `due_date` datetime NULL,
    `person_in_charge` varchar(255) NULL,
    `tenant_id` varchar(255) NULL,
    `source_ids` text NULL,
    `business_unit` text NULL,
    `data` text NULL,
    `emergency` int NULL,
    `changed_original_sub_task_ids` text NULL,
    `composition_id` varchar(255) NULL,
    `proxy_token` varchar(255) NULL,
    `sub_state` int NULL,
    `engine_type` varchar(255) NULL,
    `trace_id` varchar(255) NULL,
    `sd_mq_type` int NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `bpm_workitem_appendix` (
    `id` bigint NOT NULL AUTO_INCREMENT,
    `error_code` varchar(255) NULL,
    `email` varchar(255) NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `common_biz_record` (
    `id` bigint NOT NULL AUTO_INCREMENT,
    `tenant_id` varchar(255) NULL,
    `biz_id` varchar(255) NULL,
    `biz_type` varchar(255) NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `task_workitem_message` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `card_id` bigint NULL,
    `card_type` varchar(255) NULL,
    `tenant_id` varchar(255) NULL,
    `summary` text NULL,
    `history_message` text NULL,
    `search_message` text NULL,
    `activity_message` text NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `activity_email_management` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `email_id` bigint NOT NULL AUTO_INCREMENT,
    `tenant_id` varchar(255) NULL,
    `app_code` varchar(255) NULL,
    `email_name` varchar(255) NULL,
    `description` text NULL,
    `type` int NULL,
    `state` int NULL,
    `uptate_by` varchar(255) NULL,
    `preview_id` varchar(255) NULL,
    `lang_name` varchar(255) NULL,
    PRIMARY KEY (`email_id`)
);

CREATE TABLE IF NOT EXISTS `activity_email_relation` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `task_id` varchar(255) NULL,
    `activity_id` varchar(255) NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `tenant_id` varchar(255) NULL,
    `email_id` bigint NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `activity_email_receive_staff` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `tenant_id` varchar(255) NULL,
    `email_id` bigint NULL,
    `staff_email` varchar(255) NULL,
    `staff_id` varchar(255) NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `activity_email_state` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `tenant_id` varchar(255) NULL,
    `email_id` bigint NULL,
    `state` int NULL,
    `uptate_by` varchar(255) NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `route` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `route_name` varchar(255) NULL,
    `pass` varchar(255) NULL,
    `main_task_id` bigint NULL,
    `task_id` bigint NULL,
    `route_order` int NULL,
    `selected` int NULL,
    `branch_index` int NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `route_detail` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `bpm_activity_id` bigint NULL,
    `task_uid` varchar(255) NULL,
    `pre_task_uid` varchar(255) NULL,
    `tm_activity_id` varchar(255) NULL,
    `tm_activity_name` varchar(255) NULL,
    `input_describe` varchar(255) NULL,
    `forecast_activity` varchar(255) NULL,
    `pass` varchar(255) NULL,
    `route_id` bigint NULL,
    `tenant_id` varchar(255) NULL,
    `task_id` bigint NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `calendar_log` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `backlog_id` bigint NULL,
    `operator_user_id` varchar(255) NULL,
    `operator_user_name` varchar(255) NULL,
    `operator_tenant_id` varchar(255) NULL,
    `action_id` varchar(255) NULL,
    `action_type` smallint NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `calendar_team` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `name` varchar(255) NULL,
    `owner_user_id` varchar(255) NULL,
    `owner_user_name` varchar(255) NULL,
    `admin_user_id` varchar(255) NULL,
    `admin_user_name` varchar(255) NULL,
    `tenant_id` varchar(255) NULL,
    `type` int NULL,
    `calendar_id` bigint NULL,
    `description` text NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `calendar_team_member` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `team_id` bigint NULL,
    `tenant_id` varchar(255) NULL,
    `member_user_id` varchar(255) NULL,
    `member_user_name` varchar(255) NULL,
    `role_type` int NULL,
    `as_default` tinyint(1) NULL,
    `as_default_time` datetime NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `calendar_team_member_workitem` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `team_id` bigint NULL,
    `tenant_id` varchar(255) NULL,
    `workitem_id` bigint NULL,
    `workitem_performer_id` varchar(255) NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `atmc_auxiliary_info` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `tenant_id` varchar(255) NULL,
    `enterprise_id` varchar(255) NULL,
    `enterprise_name` varchar(255) NULL,
    `unified_number` varchar(255) NULL,
    `enterprise_type` int NULL,
    `create_user_id` varchar(255) NULL,
    `create_user_name` varchar(255) NULL,
    `modify_user_id` varchar(255) NULL,
    `modify_user_name` varchar(255) NULL,
    `source` int NULL,
    `status` int NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `backlog_item` (
    `id` bigint NOT NULL AUTO_INCREMENT,
    `name` varchar(255) NULL,
    `uri` varchar(255) NULL,
    `closed` tinyint(1) NULL,
    `type` int NULL,
    `importance` int NULL,
    `importance_source` varchar(255) NULL,
    `bpm_activity_id` bigint NULL,
    `reassign_from_id` bigint NULL,
    `approval_state` varchar(255) NULL,
    `backlog_id` bigint NULL,
    `task_id` bigint NULL,
    `activity_id` bigint NULL,
    `performer_name` varchar(255) NULL,
    `performer_id` varchar(255) NULL,
    `content` text NULL,
    `start_time` datetime NULL,
    `end_time` datetime NULL,
    `tenant_id` varchar(255) NULL,
    `bpm_activity_step_id` bigint NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `bk_task_activity` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `bk` varchar(255) NULL,
    `bk_content` text NULL,
    `card_id` bigint NULL,
    `tenant_id` varchar(255) NULL,
    `opt_type` varchar(255) NULL,
    `last_modify_time` datetime NULL,
    `type` int NULL,
    `different_data` text NULL,
    `entity_name` varchar(255) NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `demo_data` (
    `id` bigint NOT NULL AUTO_INCREMENT,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `devops_log` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `bpm_process_id` bigint NULL,
    `bpm_activity_id` bigint NULL,
    `bpm_activity_step_id` bigint NULL,
    `trace_id` varchar(255) NULL,
    `app_id` varchar(255) NULL,
    `exception_type` varchar(255) NULL,
    `tenant_id` varchar(255) NULL,
    `process_serial_number` varchar(255) NULL,
    `process_activity_id` varchar(255) NULL,
    `process_activity_oid` varchar(255) NULL,
    `created_time` datetime NULL,
    `closed_time` datetime NULL,
    `exception` varchar(255) NULL,
    `is_error` int NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `overdue_trace` (
    `message` text NULL,
    `new_performer_id` varchar(255) NULL,
    `new_performer_name` varchar(255) NULL,
    `assistant` varchar(255) NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `create_date` varchar(255) NULL,
    `operator_name` varchar(255) NULL,
    `plan_type` varchar(255) NULL,
    `old_performer_name` varchar(255) NULL,
    `backlog_id` bigint NULL,
    `operator_id` varchar(255) NULL,
    `old_performer_id` varchar(255) NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `ptm_backlog_relation_third_party` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `backlog_id` bigint NULL,
    `third_party_id` varchar(255) NULL,
    `third_party_type` int NULL,
    `deleted` int NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `bi_query_condition` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `user_id` varchar(255) NULL,
    `tenant_id` varchar(255) NULL,
    `activity_code` varchar(255) NULL,
    `condition_name` varchar(255) NULL,
    `condition_value` text NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `msg_receive_way_setting` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `tenant_id` varchar(255) NULL,
    `setting` varchar(255) NULL,
    `last_read_time` datetime NULL,
    `version` int NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `task_pinning_user` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `main_task_id` bigint NULL,
    `pinning_user_id` varchar(255) NULL,
    `tenant_id` varchar(255) NULL,
    `type` int NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `user_guide_info` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `user_token` varchar(255) NULL,
    `user_name` varchar(255) NULL,
    `user_id` varchar(255) NULL,
    `need_mantle` int NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `activity` (
    `name` varchar(255) NULL,
    `start_time` datetime NULL,
    `end_time` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `activity_define_id` bigint NULL,
    `actual_end_time` datetime NULL,
    `actual_start_time` datetime NULL,
    `exception` tinyint(1) NULL,
    `state` int NULL,
    `bpm_process_id` bigint NULL,
    `task_id` bigint NULL,
    `activity_state` text NULL,
    `informer` text NULL,
    `backlog_id` bigint NULL,
    `create_time` datetime NULL,
    `data` text NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `task` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `name` varchar(255) NULL,
    `target_id` varchar(255) NULL,
    `target_name` varchar(255) NULL,
    `tm_task_id` varchar(255) NULL,
    `person_in_charge` varchar(255) NULL,
    `tenant_id` varchar(255) NULL,
    `start_time` datetime NULL,
    `end_time` datetime NULL,
    `importance` int NULL,
    `main_task_id` bigint NULL,
    `source_name` varchar(255) NULL,
    `source_ids` varchar(255) NULL,
    `create_time` datetime NULL,
    `state` int NULL,
    `business_unit` text NULL,
    `completed_report` tinyint(1) NULL,
    `closed_time` datetime NULL,
    `due_date` datetime NULL,
    `due_date_name` varchar(255) NULL,
    `source_count` int NULL,
    `person_in_charge_name` varchar(255) NULL,
    `emergency` int NULL,
    `hide` tinyint(1) NULL,
    `start_changed_sub_task_id` bigint NULL,
    `read_count` int NULL,
    `eoc_code` varchar(255) NULL,
    `eoc_name` varchar(255) NULL,
    `eoc_type` int NULL,
    `composition_id` varchar(255) NULL,
    `source_entity_name` varchar(255) NULL,
    `project_name` varchar(255) NULL,
    `merge_data` text NULL,
    `tm_pattern` varchar(255) NULL,
    `remark` text NULL,
    `sub_state` int NULL,
    `engine_type` varchar(255) NULL,
    `pinning` tinyint(1) NULL,
    `app_code` varchar(255) NULL,
    `app_name` varchar(255) NULL,
    `has_app_permission` tinyint(1) NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `reassign_trace` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `category` int NULL,
    `source_id` bigint NULL,
    `operator_id` varchar(255) NULL,
    `operator_name` varchar(255) NULL,
    `old_performer_id` varchar(255) NULL,
    `old_performer_name` varchar(255) NULL,
    `new_performer_id` varchar(255) NULL,
    `new_performer_name` varchar(255) NULL,
    `comment` varchar(255) NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sign_inform` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `resource_id` bigint NULL,
    `resource_type` varchar(255) NULL,
    `tenant_id` varchar(255) NULL,
    `sign_after` text NULL,
    PRIMARY KEY (`id`),
    UNIQUE KEY `uk_sign_inform_resource` (`resource_id`, `resource_type`)
);

CREATE TABLE IF NOT EXISTS `backlog` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `name` varchar(255) NULL,
    `task_id` bigint NULL,
    `activity_id` bigint NULL,
    `performer_id` varchar(255) NULL,
    `tenant_id` varchar(255) NULL,
    `content` text NULL,
    `with_name` varchar(255) NULL,
    `content_with_name` text NULL,
    `uri` varchar(255) NULL,
    `start_time` datetime NULL,
    `end_time` datetime NULL,
    `closed` tinyint(1) NULL,
    `importance` int NULL,
    `importance_source` varchar(255) NULL,
    `type` int NULL,
    `bpm_activity_id` bigint NULL,
    `read_count` int NULL,
    `performer_name` varchar(255) NULL,
    `bpm_activity_step_id` bigint NULL,
    `create_time` datetime NULL,
    `reassign_from_id` bigint NULL,
    `task_summary_layout` text NULL,
    `project_summary_layout` text NULL,
    `overdue_backlog_id` bigint NULL,
    `source_tenant_id` varchar(255) NULL,
    `source_tenant_name` varchar(255) NULL,
    `executor` varchar(255) NULL,
    `is_external` int NULL,
    `engine_type` varchar(255) NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `bpm_activity_workitem` (
    `id` bigint NOT NULL AUTO_INCREMENT,
    `activity_step_id` bigint NULL,
    `create_time` datetime NULL,
    `closed_time` datetime NULL,
    `performer_id` varchar(255) NULL,
    `performer_name` varchar(255) NULL,
    `workitem_id` varchar(255) NULL,
    `comment` varchar(255) NULL,
    `state` int NULL,
    `reassign` text NULL,
    `row_create_time` datetime NULL,
    `row_moidfy_time` datetime NULL,
    `agent_performer_id` varchar(255) NULL,
    `agent_performer_name` varchar(255) NULL,
    `performer_type` int NULL,
    `read_count` int NULL,
    `action_id` varchar(255) NULL,
    `sub_state` int NULL,
    `overdue_workitem_id` bigint NULL,
    `type` int NULL,
    `create_type` int NULL,
    `approval_state` varchar(255) NULL,
    `from_workitem_id` varchar(255) NULL,
    `group_id` bigint NULL,
    `target_tenant_id` varchar(255) NULL,
    `importance` int NULL,
    `importance_source` varchar(255) NULL,
    `common_performer_id` varchar(255) NULL,
    `source_workitem_id` bigint NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `ptm_backlog` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `backlog_id` bigint NOT NULL AUTO_INCREMENT,
    `tenant_id` varchar(255) NULL,
    `tenant_name` varchar(255) NULL,
    `target_tenant_id` varchar(255) NULL,
    `project_card_id` bigint NULL,
    `project_id` bigint NULL,
    `task_id` bigint NULL,
    `activity_id` bigint NULL,
    `work_item_id` bigint NULL,
    `performer_id` varchar(255) NULL,
    `performer_name` varchar(255) NULL,
    `closed` tinyint(1) NULL,
    `plan_end_time` datetime NULL,
    `task_def_code` varchar(255) NULL,
    `task_def_name` varchar(255) NULL,
    `task_name` varchar(255) NULL,
    `create_time` datetime NULL,
    `closed_time` datetime NULL,
    `read_count` int NULL,
    `favorite` int NULL,
    `action_id` varchar(255) NULL,
    `submit_id` int NULL,
    `approval_state` varchar(255) NULL,
    `overdue_backlog_id` bigint NULL,
    `type` int NULL,
    `merge` tinyint(1) NULL,
    `source_backlog_id` bigint NULL,
    `hide` int NULL,
    PRIMARY KEY (`backlog_id`)
);

CREATE TABLE IF NOT EXISTS `ptm_project_card` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `submit_id` int NULL,
    `project_code` varchar(255) NULL,
    `project_name` varchar(255) NULL,
    `tenant_id` varchar(255) NULL,
    `tenant_name` varchar(255) NULL,
    `person_in_charge` varchar(255) NULL,
    `person_in_charge_name` varchar(255) NULL,
    `start_time` datetime NULL,
    `end_time` datetime NULL,
    `closed_time` datetime NULL,
    `completed_report` tinyint(1) NULL,
    `state` int NULL,
    `read_count` int NULL,
    `favorite` int NULL,
    `engine_type` varchar(255) NULL,
    `target_id` varchar(255) NULL,
    `target_name` varchar(255) NULL,
    `name` varchar(255) NULL,
    `hide` int NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `tenant_custom` (
    `id` bigint NOT NULL AUTO_INCREMENT,
    `self_tenant_id` varchar(255) NULL,
    `unify_number` varchar(255) NULL,
    `custom_tenant_id` varchar(255) NULL,
    `create_date` datetime NULL,
    `custom_tenant_name` varchar(255) NULL,
    `custom_tenant_sid` varchar(255) NULL,
    `custom_tenant_key` varchar(255) NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `tenant_custom_detail` (
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `id` bigint NOT NULL AUTO_INCREMENT,
    `f_id` bigint NULL,
    `custom_id` varchar(255) NULL,
    `custom_type` int NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `tenant_plan` (
    `id` bigint NOT NULL AUTO_INCREMENT,
    `tenant_custom_id` varchar(255) NULL,
    `plan` varchar(255) NULL,
    `create_date` datetime NULL,
    `modify_date` datetime NULL,
    `enable_status` varchar(255) NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `tenant_plan_empower` (
    `empower_plan` varchar(255) NULL
);

CREATE TABLE IF NOT EXISTS `task_query_service` (
    `task_mapper` text NULL,
    `bpm_process_mapper` text NULL,
    `bpm_activity_mapper` text NULL,
    `bpm_activity_step_mapper` text NULL,
    `bpm_activity_workitem_mapper` text NULL,
    `bk_task_activity_service` text NULL,
    `eoc_service` text NULL,
    `message_utils` text NULL,
    `task_id_to_workitem_id_map` text NULL,
    `work_item_to_task_id_map` text NULL,
    `user_dept_map` text NULL,
    `ptm_service` text NULL,
    `ptm_backlog_mapper` text NULL,
    `ptm_transform_service` text NULL,
    `backlog_mapper` text NULL,
    `ptm_project_card_mapper` text NULL,
    `ptm_project_transform_service` text NULL,
    `todo_backlog_query_service` text NULL,
    `bpm_todo_backlog_query_service` text NULL,
    `user_service` text NULL,
    `task_workitem_message_mapper` text NULL,
    `project_handle_service` text NULL,
    `task_query_service_mapper` text NULL
);

CREATE TABLE IF NOT EXISTS `search_record` (
    `id` bigint NOT NULL AUTO_INCREMENT,
    `tenant_id` varchar(255) NULL,
    `user_id` varchar(255) NULL,
    `type` varchar(64) NULL,
    `term` varchar(255) NULL,
    `search_time` datetime NULL,
    PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `report_common_condition` (
    `id` bigint NOT NULL AUTO_INCREMENT,
    `tenant_id` varchar(255) NULL,
    `report_code` varchar(255) NULL,
    PRIMARY KEY (`id`)
);

ALTER TABLE `task` ADD COLUMN IF NOT EXISTS `expired` tinyint(1) NULL;
ALTER TABLE `ptm_project_card` ADD COLUMN IF NOT EXISTS `expired` tinyint(1) NULL;
ALTER TABLE `backlog` ADD COLUMN IF NOT EXISTS `approval_state` varchar(255) NULL;

CREATE TABLE IF NOT EXISTS `selected_personnel_structure` (
    `unique_id` bigint NOT NULL,
    `user_id` varchar(255) NULL,
    `tenant_id` varchar(255) NULL,
    `personnel_structure_id` varchar(255) NULL,
    `create_date` datetime NULL,
    `data` text NULL,
    PRIMARY KEY (`unique_id`)
);

ALTER TABLE `common_biz_record` ADD UNIQUE KEY IF NOT EXISTS `uk_common_biz_record` (`tenant_id`, `biz_id`, `biz_type`);
