#!/usr/bin/env bash
# Installs (from Debian's packages) and starts on localhost the servers that the programs use:
# MariaDB (for the MySQL code) on 3306, Redis on 6379, RabbitMQ on 5672, Mosquitto (MQTT) on 1883.
# Idempotent: a server that is already up is left as it is.
# Run as root (as the machines here are).
# Usage: stubs/backends.sh [mariadb] [redis] [rabbitmq] [mosquitto]   (no argument: all of them)
set -euo pipefail

services=("$@")
[ ${#services[@]} -eq 0 ] && services=(mariadb redis rabbitmq mosquitto)

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

wait_port() {
    for _ in $(seq 1 90); do up "$1" && return 0; sleep 1; done
    echo "port $1 did not open" >&2; return 1
}

install() {
    local missing=()
    for p in "$@"; do dpkg -s "$p" >/dev/null 2>&1 || missing+=("$p"); done
    if [ ${#missing[@]} -gt 0 ]; then
        apt-get update -qq
        DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends "${missing[@]}" >/dev/null
    fi
}

for s in "${services[@]}"; do
    case "$s" in
    mariadb)
        up 3306 && continue
        install mariadb-server
        mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
        (mysqld_safe --user=mysql --bind-address=127.0.0.1 >/dev/null 2>&1 &)
        wait_port 3306
        # A password login for the programs' settings (user athena / athena).
        mysql -uroot -e "CREATE USER IF NOT EXISTS 'athena'@'localhost' IDENTIFIED BY 'athena';
            CREATE USER IF NOT EXISTS 'athena'@'127.0.0.1' IDENTIFIED BY 'athena';
            GRANT ALL ON *.* TO 'athena'@'localhost'; GRANT ALL ON *.* TO 'athena'@'127.0.0.1'; FLUSH PRIVILEGES;"
        ;;
    redis)
        up 6379 && continue
        install redis-server
        redis-server --bind 127.0.0.1 --port 6379 --daemonize yes >/dev/null
        wait_port 6379
        ;;
    rabbitmq)
        up 5672 && continue
        install rabbitmq-server
        (RABBITMQ_NODE_IP_ADDRESS=127.0.0.1 rabbitmq-server >/dev/null 2>&1 &)
        wait_port 5672
        ;;
    mosquitto)
        up 1883 && continue
        install mosquitto
        mosquitto -d -p 1883 >/dev/null 2>&1 || mosquitto -d >/dev/null
        wait_port 1883
        ;;
    *) echo "unknown backend: $s" >&2; exit 2 ;;
    esac
done
echo "backends up: ${services[*]}"
