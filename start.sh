#!/usr/bin/env bash
# Starts the app: builds it, starts the gateway stand-in (stubs/gateway) on 127.0.0.1:$GATEWAY_PORT
# (default 9119; token $GATEWAY_TOKEN, or a new one it prints), then launches MainActivity under
# Robolectric (the Android host here) and saves a PNG of the screen it shows, printing its path.
# The stand-in is stopped when the app exits.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
GATEWAY_PORT="${GATEWAY_PORT:-9119}"
export GATEWAY_TOKEN="${GATEWAY_TOKEN:-}"
mkdir -p target
setsid mvn -B -q -o -pl build/app exec:exec@gateway -Dgateway.port="$GATEWAY_PORT" > target/gateway.log 2>&1 &
GATEWAY_PID=$!
trap 'kill -- -"$GATEWAY_PID" 2>/dev/null || true' EXIT
for _ in $(seq 1 60); do
  grep -q "gateway stand-in:" target/gateway.log 2>/dev/null && break
  sleep 1
done
cat target/gateway.log
mvn -B -q -o -pl build/app exec:exec@start
