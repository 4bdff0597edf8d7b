#!/usr/bin/env bash
# The start command: ./run.sh <script or -> [link]  (see README)
set -euo pipefail
[ $# -ge 1 ] && [ $# -le 2 ] || { echo "usage: ./run.sh <script or -> [link]" >&2; exit 2; }
script=$1
[ "$script" = - ] || script=$(realpath "$script")
args=("$script" ${2+"$2"})
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile exec:java -Dexec.args="${args[*]}"
