#!/usr/bin/env bash
# Builds the project and runs every test, starting what the tests need.
set -euo pipefail
cd "$(dirname "$0")/.."
if [ -z "${DISPLAY:-}" ]; then
	Xvfb :99 -screen 0 1280x1024x24 >/dev/null 2>&1 &
	XVFB_PID=$!
	trap 'kill $XVFB_PID 2>/dev/null || true' EXIT
	export DISPLAY=:99
	sleep 1
fi
scripts/db.sh --reset
mvn -B verify "$@"
