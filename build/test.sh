#!/usr/bin/env bash
# Builds the app and runs all tests: starts the local Parse server (with the test data) first.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/parse-server/start.sh
bash src/test/resources/music/seed.sh
mvn -B test "$@"
