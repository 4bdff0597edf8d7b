#!/usr/bin/env bash
# The start command: ./run.sh <script>  (see README)
set -euo pipefail
[ $# -eq 1 ] || { echo "usage: ./run.sh <script>" >&2; exit 2; }
script=$(realpath "$1")
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile exec:java -Dexec.args="$script"
