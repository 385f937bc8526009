-- uibot word library (MariaDB): tables of the mybatis-plus entities in 110 domain/word

CREATE TABLE IF NOT EXISTS `past_words_records` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `activity_id` varchar(255) NULL,
  `page_code` varchar(255) NULL,
  `pattern` varchar(255) NULL,
  `category` varchar(255) NULL,
  `dimension_categories` varchar(255) NULL,
  `dimension_duties` varchar(255) NULL,
  `dimension_times` varchar(255) NULL,
  `dimension_places` varchar(255) NULL,
  `new_score_words` text NULL,
  `old_score_words` text NULL,
  `data_source_name` varchar(255) NULL,
  `create_user_id` varchar(255) NULL,
  `create_time` datetime NULL,
  `update_user_id` varchar(255) NULL,
  `update_time` datetime NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `product_capability` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `object_type` varchar(255) NULL,
  `object_value` varchar(255) NULL,
  `sc_code` varchar(255) NULL,
  `status` bigint NULL,
  `source` bigint NULL,
  `create_user_id` varchar(255) NULL,
  `create_time` datetime NULL,
  `update_user_id` varchar(255) NULL,
  `update_time` datetime NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `rot_category` (
  `code` varchar(255) NOT NULL,
  `parent_code` varchar(255) NULL,
  `name` varchar(1000) NULL,
  `level` bigint NULL,
  `status` bigint NULL,
  `source` bigint NULL,
  `create_user_id` varchar(255) NULL,
  `create_time` datetime NULL,
  `update_user_id` varchar(255) NULL,
  `modify_user_id` varchar(255) NULL,
  `update_time` datetime NULL,
  PRIMARY KEY (`code`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `rot_word` (
  `code` varchar(255) NOT NULL,
  `name` varchar(255) NULL,
  `purpose` bigint NULL,
  `status` bigint NULL,
  `source` bigint NULL,
  `create_user_id` varchar(255) NULL,
  `create_time` datetime NULL,
  `update_user_id` varchar(255) NULL,
  `update_time` datetime NULL,
  PRIMARY KEY (`code`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `sys_capability` (
  `code` varchar(255) NOT NULL,
  `name` varchar(255) NULL,
  `status` bigint NULL,
  `source` bigint NULL,
  `create_user_id` varchar(255) NULL,
  `create_time` datetime NULL,
  `update_user_id` varchar(255) NULL,
  `update_time` datetime NULL,
  PRIMARY KEY (`code`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tenant_capability` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `tenant_id` varchar(255) NULL,
  `sc_code` varchar(255) NULL,
  `status` bigint NULL,
  `source` bigint NULL,
  `create_user_id` varchar(255) NULL,
  `create_time` datetime NULL,
  `update_user_id` varchar(255) NULL,
  `update_time` datetime NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `word_capability` (
  `word_sccode` varchar(255) NOT NULL,
  `word_code` varchar(255) NULL,
  `sc_code` varchar(255) NULL,
  `source` bigint NULL,
  `create_user_id` varchar(255) NULL,
  `create_time` datetime NULL,
  `update_user_id` varchar(255) NULL,
  `update_time` datetime NULL,
  PRIMARY KEY (`word_sccode`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `word_category` (
  `word_category_id` varchar(255) NOT NULL,
  `word_code` varchar(255) NULL,
  `category_code` varchar(255) NULL,
  `status` bigint NULL,
  `source` bigint NULL,
  `create_user_id` varchar(255) NULL,
  `create_time` datetime NULL,
  `update_user_id` varchar(255) NULL,
  `update_time` datetime NULL,
  `modify_user_id` varchar(255) NULL,
  PRIMARY KEY (`word_category_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `word_deviation_degree` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `type` varchar(255) NULL,
  `deviation_degree_key` varchar(255) NULL,
  `deviation_degree_value` double NULL,
  `create_time` datetime NULL DEFAULT CURRENT_TIMESTAMP,
  `modify_time` datetime NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `word_duty` (
  `word_category_id` varchar(255) NOT NULL,
  `word_code` varchar(255) NULL,
  `duty_code` varchar(255) NULL,
  `status` bigint NULL,
  `source` bigint NULL,
  `create_user_id` varchar(255) NULL,
  `create_time` datetime NULL,
  `update_user_id` varchar(255) NULL,
  `update_time` datetime NULL,
  PRIMARY KEY (`word_category_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `word_order_tag` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `activity_id` varchar(255) NULL,
  `category_code` varchar(255) NULL,
  `duty_code` varchar(255) NULL,
  `place_code` varchar(255) NULL,
  `time_code` varchar(255) NULL,
  `data_source_name` varchar(255) NULL,
  `word_code` varchar(255) NULL,
  `word_type` varchar(255) NULL,
  `order_value` bigint NULL,
  `status` bigint NULL,
  `source` bigint NULL,
  `create_user_id` varchar(255) NULL,
  `create_time` datetime NULL,
  `update_user_id` varchar(255) NULL,
  `update_time` datetime NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `word_place` (
  `word_category_id` varchar(255) NOT NULL,
  `word_code` varchar(255) NULL,
  `place_code` varchar(255) NULL,
  `status` bigint NULL,
  `source` bigint NULL,
  `create_user_id` varchar(255) NULL,
  `create_time` datetime NULL,
  `update_user_id` varchar(255) NULL,
  `update_time` datetime NULL,
  PRIMARY KEY (`word_category_id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `word_task_metadata` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `action_id` varchar(255) NULL,
  `word_code` varchar(255) NULL,
  `word_data_type` varchar(255) NULL,
  `create_time` datetime NULL,
  `modify_time` datetime NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `word_task_tag` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `activity_id` varchar(255) NULL,
  `application` varchar(255) NULL,
  `page_code` varchar(255) NULL,
  `pattern` varchar(255) NULL,
  `category` varchar(255) NULL,
  `category_code` varchar(255) NULL,
  `duty_code` varchar(255) NULL,
  `place_code` varchar(255) NULL,
  `time_code` varchar(255) NULL,
  `action_id` varchar(255) NULL,
  `word_code` varchar(255) NULL,
  `word_data_type` varchar(255) NULL,
  `tag_id` bigint NULL,
  `tag_code` varchar(255) NULL,
  `tag_name` varchar(255) NULL,
  `tag_category` varchar(255) NULL,
  `create_time` datetime NULL,
  `modify_time` datetime NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `word_time` (
  `word_category_id` varchar(255) NOT NULL,
  `word_code` varchar(255) NULL,
  `time_code` varchar(255) NULL,
  `status` bigint NULL,
  `source` bigint NULL,
  `create_user_id` varchar(255) NULL,
  `create_time` datetime NULL,
  `update_user_id` varchar(255) NULL,
  `update_time` datetime NULL,
  PRIMARY KEY (`word_category_id`)
) DEFAULT CHARSET=utf8mb4;
