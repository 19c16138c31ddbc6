#!/usr/bin/env bash
# Starts the stand-ins: MariaDB with the officeshortcuts database and its user, the schema and the
# sample content loaded afresh, and the endpoint on PHP's built-in server at 127.0.0.1:8765.
set -euo pipefail
cd "$(dirname "$0")"

service mariadb start
mariadb -u root <<'SQL'
CREATE DATABASE IF NOT EXISTS officeshortcuts;
CREATE USER IF NOT EXISTS 'officeshortcuts'@'localhost' IDENTIFIED BY 'officeshortcuts';
CREATE USER IF NOT EXISTS 'officeshortcuts'@'127.0.0.1' IDENTIFIED BY 'officeshortcuts';
GRANT ALL ON officeshortcuts.* TO 'officeshortcuts'@'localhost';
GRANT ALL ON officeshortcuts.* TO 'officeshortcuts'@'127.0.0.1';
SQL
mariadb -u root officeshortcuts < schema.sql

if ! curl -s -o /dev/null http://127.0.0.1:8765/endpoint.php; then
    nohup php -S 127.0.0.1:8765 endpoint.php > /tmp/officeshortcuts-endpoint.log 2>&1 &
    for _ in $(seq 50); do
        curl -s -o /dev/null http://127.0.0.1:8765/endpoint.php && break
        sleep 0.2
    done
fi
echo "stand-ins started: MariaDB (officeshortcuts) and the endpoint at http://127.0.0.1:8765/endpoint.php"
