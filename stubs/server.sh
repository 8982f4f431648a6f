#!/usr/bin/env bash
# Starts the stand-in dedicated server with the mod, in its own server folder (run/, or $SERVER_DIR).
# It reads standard input: a line starting with / runs as the player ($PLAYER_NAME, Steve when
# unset), any other line as the console.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
server_dir="${SERVER_DIR:-run}"
mkdir -p "$server_dir"
classpath="$PWD/target/classes:$(cat target/classpath.txt)"
cd "$server_dir"
exec java -cp "$classpath" net.minecraft.server.Main
