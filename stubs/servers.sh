#!/usr/bin/env bash
# Starts the stand-in servers on this machine unless they already run: the API server (stubs/api,
# port 8081), Prosody (stubs/prosody, port 5222) and the signalling server (stubs/signal, 8082).
# Their logs go to target/servers/. "stubs/servers.sh stop" stops what it started.
set -e
cd "$(dirname "$0")/.."
run=target/servers lib=target/server-lib
mkdir -p "$run" "$lib"
if [ "$1" = stop ]; then
  for p in "$run"/*.pid; do [ -f "$p" ] && kill "$(cat "$p")" 2>/dev/null; rm -f "$p"; done
  exit 0
fi
up() { (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null; }
wait_up() { for _ in $(seq 100); do up "$1" && return 0; sleep 0.2; done; echo "port $1 did not open" >&2; exit 1; }
jar() { [ -f "$lib/$2-$3.jar" ] || mvn -q dependency:copy -Dartifact="$1:$2:$3" -DoutputDirectory="$lib"; }
jar org.json json 20231013
jar org.java-websocket Java-WebSocket 1.5.7
jar org.slf4j slf4j-api 2.0.6
export PROSODY_DATA="$PWD/$run/prosody"
prosodyctl="prosodyctl --config $PWD/stubs/prosody/prosody.cfg.lua"
if ! up 5222; then
  mkdir -p "$PROSODY_DATA"
  setsid prosody --config stubs/prosody/prosody.cfg.lua > "$run/prosody.out" 2>&1 &
  echo $! > "$run/prosody.pid"; wait_up 5222
fi
if ! up 8081; then
  setsid java -Dapi.prosodyctl="$prosodyctl" -cp "$lib/json-20231013.jar" stubs/api/ApiServer.java 8081 "$PWD/$run/api-data" > "$run/api.log" 2>&1 &
  echo $! > "$run/api.pid"; wait_up 8081
fi
if ! up 8082; then
  setsid java -cp "$lib/Java-WebSocket-1.5.7.jar:$lib/slf4j-api-2.0.6.jar" stubs/signal/SignalServer.java 8082 > "$run/signal.log" 2>&1 &
  echo $! > "$run/signal.pid"; wait_up 8082
fi
