#!/bin/sh
# Stand-in for the bank's SQL Server: starts a private MariaDB on 127.0.0.1:$PORT as root, without
# systemd, with its data under $BASE, and loads schema.sql (tables, seed rows, procedures).
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
BASE=${BASE:-$HERE/../../target/mariadb}
PORT=${PORT:-3307}
SOCK=$BASE/mysqld.sock
command -v mariadbd >/dev/null 2>&1 || [ -x /usr/sbin/mariadbd ] || { apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server; }
mkdir -p "$BASE"
if [ ! -d "$BASE/data/mysql" ]; then
  mariadb-install-db --no-defaults --user=root --datadir="$BASE/data" \
      --auth-root-authentication-method=socket --skip-test-db > "$BASE/install.log" 2>&1
fi
if ! mariadb-admin --socket="$SOCK" ping >/dev/null 2>&1; then
  nohup /usr/sbin/mariadbd --no-defaults --user=root --datadir="$BASE/data" \
      --socket="$SOCK" --pid-file="$BASE/mysqld.pid" \
      --bind-address=127.0.0.1 --port="$PORT" --log-error="$BASE/error.log" > "$BASE/stdout.log" 2>&1 &
fi
i=0; until mariadb-admin --socket="$SOCK" ping >/dev/null 2>&1; do i=$((i+1)); [ $i -gt 120 ] && { cat "$BASE/error.log"; exit 1; }; sleep 0.25; done
mariadb --socket="$SOCK" -u root <<SQL
CREATE DATABASE IF NOT EXISTS loandb CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'app'@'127.0.0.1' IDENTIFIED BY 'apppw';
CREATE USER IF NOT EXISTS 'app'@'localhost' IDENTIFIED BY 'apppw';
GRANT ALL PRIVILEGES ON loandb.* TO 'app'@'127.0.0.1';
GRANT ALL PRIVILEGES ON loandb.* TO 'app'@'localhost';
SQL
mariadb --socket="$SOCK" -u root loandb < "$HERE/schema.sql"
echo "MariaDB up on 127.0.0.1:$PORT (pid $(cat "$BASE/mysqld.pid"))"
