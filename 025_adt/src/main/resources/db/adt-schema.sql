CREATE TABLE IF NOT EXISTS agile_data_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    tenant_id VARCHAR(64),
    user_id VARCHAR(64),
    config_type VARCHAR(64),
    type VARCHAR(64),
    value INT
);
CREATE TABLE IF NOT EXISTS agile_data_classifications (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    message_id BIGINT,
    tenant_id VARCHAR(64),
    user_id VARCHAR(64),
    class_code VARCHAR(128),
    class_name VARCHAR(255),
    sort INT,
    create_date DATETIME
);
CREATE TABLE IF NOT EXISTS agile_data_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id VARCHAR(64),
    user_name VARCHAR(128),
    tenant_id VARCHAR(64),
    tenant_name VARCHAR(128),
    terminal VARCHAR(64),
    generate_serial_no BIGINT,
    snapshot_id VARCHAR(64),
    question TEXT,
    success INT,
    source_code VARCHAR(64),
    source_name VARCHAR(128),
    application_code VARCHAR(128),
    application_name VARCHAR(255),
    log_save_success VARCHAR(8),
    error_answer TEXT,
    create_time DATETIME,
    answer_time DATETIME,
    res_sec_time BIGINT,
    product_version VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS agile_data_log_sql (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    log_id BIGINT,
    query_title VARCHAR(255),
    query_sql TEXT
);
CREATE TABLE IF NOT EXISTS agile_data_cost_detail (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    tenant_id VARCHAR(64),
    user_id VARCHAR(64),
    snapshot_id VARCHAR(64),
    params TEXT,
    cac_response TEXT,
    cal_response TEXT,
    log_response TEXT,
    deduct_class VARCHAR(128),
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS agile_data_calculate_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    tenant_id VARCHAR(64),
    user_id VARCHAR(64),
    type VARCHAR(128)
);
CREATE TABLE IF NOT EXISTS agile_data_snap_relation_mapping (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    snapshot_id VARCHAR(64),
    mapping_id VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS agile_data (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    snapshotId VARCHAR(64),
    dmcId VARCHAR(128),
    tenantId VARCHAR(64),
    performerId VARCHAR(64),
    appId VARCHAR(128),
    title VARCHAR(255),
    entry VARCHAR(8),
    readCount INT DEFAULT 0,
    status INT DEFAULT 0,
    deleteFailed INT DEFAULT 0,
    requestTime DATETIME
);
