#!/usr/bin/env bash
# The build-and-test command: prepares the Android resources and class path, then runs Maven
# (goals as given, `test` when none).
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/prepare.sh
export MAVEN_OPTS="${MAVEN_OPTS:--Xmx6g}"
if [ $# -eq 0 ]; then set -- test; fi
exec mvn -B "$@"
