#!/usr/bin/env bash
# The start: runs the host example (examples/) inside Robolectric. It starts the backend stand-in,
# opens the full-screen player on the data file's playlist or channel at the given item, lets it
# play for the given seconds, and writes target/start/screen.png and target/start/log.txt.
# usage: bash scripts/start.sh [playlist|channel] [index] [seconds]
# or: bash scripts/start.sh autoplay [index] [seconds]: a host layout with the embedded autoplay views
# (AutoPlayerHostExample) on that playlist item.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/prepare.sh
export MAVEN_OPTS="${MAVEN_OPTS:--Xmx6g}"
example=PlayerHostExample
[ "${1:-}" = autoplay ] && example=AutoPlayerHostExample
mvn -B -Pstart test -Dstart.example="$example" -Dstart.feed="${1:-playlist}" -Dstart.index="${2:-0}" -Dstart.seconds="${3:-8}"
ls -l target/start
