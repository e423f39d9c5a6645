#!/usr/bin/env bash
# Starts the app: builds it, then launches MainActivity under Robolectric (the Android host here)
# and saves a PNG of the screen it shows, printing its path.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
mvn -B -q -o -pl build/app exec:exec@start
