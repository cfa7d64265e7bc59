#!/usr/bin/env bash
# Installs what is missing, starts the local backend (stubs/parse-server), builds, runs every
# test, and stops the backend, also when the tests fail.
set -eu
cd "$(dirname "$0")"

need=()
command -v mvn >/dev/null || need+=(maven)
command -v node >/dev/null || need+=(nodejs npm)
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1 || need+=(postgresql)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y "${need[@]}"
fi

trap 'bash stubs/parse-server/backend.sh stop' EXIT
bash stubs/parse-server/backend.sh start
mvn -B test
