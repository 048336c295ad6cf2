#!/bin/sh
# Starts/stops the stand-in servers (stubs/StubServer.java) that replace every remote host the app calls.
# Test use only. Usage: stubs/server.sh start|stop|run COMMAND...
# start: makes target/stubs/ once (hosts file for -Djdk.net.hosts.file, TLS key and PKCS12 truststore),
#        creates the app's cache directory, runs the server on 127.0.0.1:80/443 (needs root) and waits for it.
# run: starts the server, runs COMMAND, stops the server and exits with COMMAND's status.
set -e
STUBS=$(cd "$(dirname "$0")" && pwd)
OUT=$(dirname "$STUBS")/target/stubs
PASS=changeit
PID="$OUT/server.pid"
# hotel1.example and hotel2.example are left out on purpose: the app's hotel probe must move past them.
NAMES="www.resort-app.example www.hotel-portal.example www.booking-api.example www.travel-portal.example
 www.palm-resorts.example www.azurstays.example www.portail.example
 hotel3.example hotel4.example hotel5.example hotel6.example hotel7.example hotel8.example hotel9.example hotel10.example"

running() { [ -f "$PID" ] && kill -0 "$(cat "$PID")" 2>/dev/null; }

prepare() {
  mkdir -p "$OUT" /data/data/com.lordeza.magichotels/cache
  if [ ! -f "$OUT/hosts" ]; then
    { echo "127.0.0.1 localhost"; for n in $NAMES; do echo "127.0.0.1 $n"; done; } > "$OUT/hosts"
  fi
  if [ ! -f "$OUT/server.p12" ] || [ ! -f "$OUT/truststore.p12" ]; then
    rm -f "$OUT/server.p12" "$OUT/truststore.p12" "$OUT/server.crt"
    SAN="dns:localhost,ip:127.0.0.1"
    for n in $NAMES hotel1.example hotel2.example; do SAN="$SAN,dns:$n"; done
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.hotel-portal.example, O=Stand-in" \
      -ext "SAN=$SAN" -storetype PKCS12 -keystore "$OUT/server.p12" -storepass $PASS -keypass $PASS >/dev/null 2>&1
    keytool -exportcert -rfc -alias stub -keystore "$OUT/server.p12" -storepass $PASS -file "$OUT/server.crt" >/dev/null 2>&1
    keytool -importcert -noprompt -alias stub -file "$OUT/server.crt" -storetype PKCS12 \
      -keystore "$OUT/truststore.p12" -storepass $PASS >/dev/null 2>&1
  fi
}

case "$1" in
  start)
    prepare
    if running; then echo "stub server already running (pid $(cat "$PID"))"; exit 0; fi
    java -Djava.awt.headless=true "$STUBS/StubServer.java" "$STUBS/data.json" "$OUT/server.p12" $PASS > "$OUT/server.log" 2>&1 &
    echo $! > "$PID"
    i=0
    until curl -s -o /dev/null http://127.0.0.1/stub-state 2>/dev/null; do
      i=$((i + 1))
      if [ $i -gt 120 ] || ! running; then echo "stub server did not start, see $OUT/server.log" >&2; exit 1; fi
      sleep 0.5
    done
    echo "stub server running (pid $(cat "$PID")), log $OUT/server.log"
    ;;
  stop)
    if running; then
      kill "$(cat "$PID")"
      i=0; while running && [ $i -lt 20 ]; do sleep 0.5; i=$((i + 1)); done
      echo "stub server stopped"
    fi
    rm -f "$PID"
    ;;
  run)
    shift
    sh "$0" start
    set +e; "$@"; rc=$?
    sh "$0" stop
    exit $rc
    ;;
  *)
    echo "usage: $0 start|stop|run COMMAND..." >&2; exit 2
    ;;
esac
