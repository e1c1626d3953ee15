#!/usr/bin/env bash
# Starts the app as a user would here: the stand-in video server of stubs/ on a port of this
# machine, then MainActivity in Robolectric (LaunchApp) against it; stops the server at the end.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8099}
java stubs/server/VideoServer.java stubs/catalogue/catalogue.tsv "$port" &
server=$!
trap 'kill $server' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.5; done
mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dvideo.status.base_url="http://127.0.0.1:$port/Api/"
