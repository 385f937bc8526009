#!/usr/bin/env bash
# Installs and starts on localhost the servers that the programs use:
#   from Debian's packages: MariaDB (for the MySQL code) on 3306, Redis on 6379, RabbitMQ on 5672, Mosquitto (MQTT) on 1883,
#   an SMTP server (aiosmtpd) on 127.0.0.1:25 that keeps each mail it accepts in the Maildir $STUBS_DATA/mail;
#   launchers of stubs/launchers (built with Maven): MongoDB (mongo-java-server) on 27017, Neo4j 4.4 embedded with Bolt
#   on 7687, Kafka (spring-kafka-test's embedded broker) on 9092;
#   stubs/platform (built with Maven): the stand-in for the platform services (IAM, CAC, EOC, ESP, MDC, KM, DMC, DWSys) on 9999.
# Idempotent: a server that is already up is left as it is.
# Run as root (as the machines here are). The Java servers run in the background; their logs and pids are in
# $STUBS_DATA (default /tmp/athena-stubs): <name>.log, <name>.pid (stop one: kill "$(cat /tmp/athena-stubs/<name>.pid)").
# Usage: stubs/backends.sh [mariadb] [redis] [rabbitmq] [mosquitto] [smtp] [mongo] [neo4j] [kafka] [platform]   (no argument: all)
set -euo pipefail

services=("$@")
[ ${#services[@]} -eq 0 ] && services=(mariadb redis rabbitmq mosquitto smtp mongo neo4j kafka platform)

root="$(cd "$(dirname "$0")/.." && pwd)"
data="${STUBS_DATA:-/tmp/athena-stubs}"
mkdir -p "$data"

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
        redis-server --bind 127.0.0.1 --port 6379 --dir "$data" --daemonize yes >/dev/null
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
    smtp)
        up 25 && continue
        install python3-aiosmtpd
        # Debian's python3, the one its python3-aiosmtpd is installed for
        nohup /usr/bin/python3 -m aiosmtpd -n -l 127.0.0.1:25 -c aiosmtpd.handlers.Mailbox "$data/mail" >"$data/smtp.log" 2>&1 &
        echo $! >"$data/smtp.pid"
        wait_port 25
        ;;
    mongo|neo4j|kafka)
        port=$(case "$s" in mongo) echo 27017 ;; neo4j) echo 7687 ;; kafka) echo 9092 ;; esac)
        up "$port" && continue
        if [ -z "${launchers_built:-}" ]; then
            mvn -q -B -f "$root/stubs/launchers/pom.xml" package -DskipTests
            launchers_built=1
        fi
        opts=(-Xmx512m)
        # the embedded broker's ZooKeeper is new at each start: its old log folder names another cluster
        [ "$s" = kafka ] && rm -rf "$data/kafka"
        if [ "$s" = neo4j ]; then
            # Neo4j 4.4 on Java 17, and a self-signed certificate: the 1.7 drivers speak TLS by default
            opts=(-Xmx1g --add-opens=java.base/java.nio=ALL-UNNAMED --add-opens=java.base/java.io=ALL-UNNAMED
                  --add-opens=java.base/sun.nio.ch=ALL-UNNAMED --add-opens=java.base/java.lang=ALL-UNNAMED
                  --add-opens=java.base/java.util=ALL-UNNAMED --add-opens=java.base/jdk.internal.misc=ALL-UNNAMED
                  --add-exports=java.base/jdk.internal.misc=ALL-UNNAMED -Dio.netty.tryReflectionSetAccessible=true)
            certs="$data/neo4j/certificates/bolt"
            if [ ! -f "$certs/public.crt" ]; then
                command -v openssl >/dev/null || install openssl
                mkdir -p "$certs"
                openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
                    -keyout "$certs/private.key" -out "$certs/public.crt" 2>/dev/null
            fi
        fi
        nohup java "${opts[@]}" -Dstubs.data="$data" \
            -cp "$root/stubs/launchers/target/classes:$(cat "$root/stubs/launchers/target/classpath.txt")" \
            com.drarenor.athena.stubs.launchers.Launcher "$s" >"$data/$s.log" 2>&1 &
        echo $! >"$data/$s.pid"
        wait_port "$port"
        ;;
    platform)
        up 9999 && continue
        mvn -q -B -f "$root/stubs/platform/pom.xml" package -DskipTests
        # run a copy: a later build of the module rewrites the jar under the running server
        cp "$root/stubs/platform/target/platform-stub-1.0.0-SNAPSHOT.jar" "$data/platform-stub.jar"
        nohup java -Xmx512m -jar "$data/platform-stub.jar" >"$data/platform.log" 2>&1 &
        echo $! >"$data/platform.pid"
        wait_port 9999
        ;;
    *) echo "unknown backend: $s" >&2; exit 2 ;;
    esac
done
echo "backends up: ${services[*]}"
