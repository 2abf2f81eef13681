#!/usr/bin/env bash
# Starts the app in its host: the local Parse server with its rows (the same as build/test.sh loads), then
# SplashActivityLauncher under Robolectric with the launcher intent; prints each screen reached (activity and visible texts).
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/parse-server/start.sh
bash src/test/resources/music/seed.sh
mvn -q -B test -Dtest=AppStartTest -DredirectTestOutput=false -Dsurefire.failIfNoSpecifiedTests=false "$@"
