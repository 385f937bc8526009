CREATE TABLE IF NOT EXISTS agile_echo_information (
    id BIGINT NOT NULL AUTO_INCREMENT,
    message_id BIGINT,
    app_code VARCHAR(64),
    app_name VARCHAR(500),
    pix_backend_id VARCHAR(64),
    pix_front_id VARCHAR(64),
    description VARCHAR(500),
    content TEXT,
    extend TEXT,
    information_type VARCHAR(64),
    complex_description VARCHAR(500),
    complex_content TEXT,
    complex_extend TEXT,
    complex_app_name VARCHAR(500),
    create_time DATETIME,
    PRIMARY KEY (id),
    KEY idx_echo_information_message_id (message_id),
    KEY idx_echo_information_pix_backend_id (pix_backend_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS agile_data_user_define (
    id BIGINT NOT NULL AUTO_INCREMENT,
    tenant_id VARCHAR(64) NOT NULL,
    user_id VARCHAR(64) NOT NULL,
    probe TINYINT(1),
    create_time DATETIME,
    update_time DATETIME,
    PRIMARY KEY (id),
    UNIQUE KEY uk_user_define_tenant_user (tenant_id, user_id)
) DEFAULT CHARSET = utf8mb4;
