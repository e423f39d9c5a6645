#!/usr/bin/env bash
# Starts the app: builds it, starts the gateway stand-in (stubs/gateway) on 127.0.0.1:$GATEWAY_PORT
# (default 9119; token $GATEWAY_TOKEN, or a new one it prints) and, in its process on free ports, the
# account and release stand-ins and the providers' sign-in site, then launches MainActivity under
# Robolectric (the Android host here), pointed at the account and release stand-ins by its settings and
# opened with the gateway stand-in's pairing link so that it pairs and connects, and saves a PNG of the
# screen it shows, printing its path.
# The stand-ins are stopped when the app exits.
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
  grep -q "pairing code:" target/gateway.log 2>/dev/null && break
  sleep 1
done
cat target/gateway.log
# The app opens with the stand-in's pairing link, as if scanned, and pairs with it; its settings
# name the account and release stand-ins.
ACCOUNT_URL="$(sed -n 's/^account stand-in: \([^ ]*\).*/\1/p' target/gateway.log | head -1)" \
RELEASE_SERVER_URL="$(sed -n 's/^release stand-in: \([^ ]*\).*/\1/p' target/gateway.log | head -1)" \
PAIRING_LINK="$(sed -n 's/.* link: //p' target/gateway.log | head -1)" mvn -B -q -o -pl build/app exec:exec@start
