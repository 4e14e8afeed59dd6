#!/usr/bin/env bash
# The start: runs the app as a phone would, under Robolectric (Android is the host and Robolectric
# stands for it). Builds if needed, starts the stand-in servers (stubs/servers.sh) unless they run,
# then runs host.PhoneRun (stubs/host), which launches the app and acts as the user from STEPS_FILE,
# or from standard input when none is given. Servers it started are stopped at the end unless
# --keep-servers. Two runs with different --device ids are two phones.
#   ./run.sh [--device ID] [--lat LAT --lng LNG] [--keep-servers] [STEPS_FILE]
set -e
device=phone-1 lat=37.5665 lng=126.9780 keep= steps=-
while [ $# -gt 0 ]; do
  case "$1" in
    --device) device=$2; shift 2;;
    --lat) lat=$2; shift 2;;
    --lng) lng=$2; shift 2;;
    --keep-servers) keep=1; shift;;
    *) steps=$1; [ "$steps" = - ] || steps=$(realpath "$1"); shift;;
  esac
done
cd "$(dirname "$0")"
if [ ! -f target/classpath.txt ] || [ -n "$(find src stubs pom.xml -newer target/classpath.txt -print -quit)" ]; then
  mvn -q -B test-compile < /dev/null
  mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt < /dev/null
  touch target/classpath.txt  # the plugin leaves an unchanged file as it was
fi
up() { (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null; }
started=
for s in prosody:5222 api:8081 signal:8082; do up "${s#*:}" || started="$started ${s%:*}"; done
stop() { for s in $started; do [ -f "target/servers/$s.pid" ] && kill "$(cat "target/servers/$s.pid")" 2>/dev/null; rm -f "target/servers/$s.pid"; done; }
[ -n "$keep" ] || trap stop EXIT
stubs/servers.sh < /dev/null
# the surefire argLine of pom.xml (usePreinstrumentedJars=false, the server addresses), and the
# java.io opening Robolectric's file descriptors need on Java 17
argline=$(sed -n 's:.*<argLine>\(.*\)</argLine>.*:\1:p' pom.xml)
java $argline --add-opens=java.base/java.io=ALL-UNNAMED -Dphone.device="$device" -Dphone.lat="$lat" -Dphone.lng="$lng" -Dphone.steps="$steps" \
  -Dphone.smslog="$PWD/target/servers/api.log" \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" org.junit.runner.JUnitCore host.PhoneRun
