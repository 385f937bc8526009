CREATE TABLE IF NOT EXISTS conversation_max_index (
    conversation_id VARCHAR(64) NOT NULL PRIMARY KEY,
    max_index INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS conversation_read_index (
    conversation_id VARCHAR(64) NOT NULL PRIMARY KEY,
    read_index INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS echo_bulletin_read_record (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    user_id VARCHAR(64) NOT NULL,
    tenant_id VARCHAR(64) NOT NULL,
    sid VARCHAR(64) NOT NULL,
    UNIQUE KEY uk_echo_bulletin_read_record (user_id, tenant_id, sid)
);
