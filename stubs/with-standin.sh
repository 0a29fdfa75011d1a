#!/usr/bin/env bash
# Stands in for the app's remote services while a command runs: starts stubs/server/StandIn.java
# (content-service.example, services.inplayer.com, api.broadcaster.example,
# stream.broadcaster.example) on https://127.0.0.1:443, runs "$@", stops the server and exits with
# the command's exit code. Makes the self-signed key pair and trust store in stubs/.keys if missing.
# Usage: bash stubs/with-standin.sh mvn -B test
# STANDIN_HOST=127.0.0.N (with mvn -Dstandin.hosts=a hosts file naming it) runs a second one beside.
set -u
STUBS="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
KEYS="$STUBS/.keys"
PORT="${STANDIN_PORT:-443}"

if [ ! -f "$KEYS/standin.p12" ] || [ ! -f "$KEYS/truststore.p12" ]; then
  mkdir -p "$KEYS"
  rm -f "$KEYS/standin.p12" "$KEYS/truststore.p12" "$KEYS/standin.pem"
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=standin" \
    -ext "SAN=dns:content-service.example,dns:services.inplayer.com,dns:api.broadcaster.example,dns:stream.broadcaster.example,ip:127.0.0.1" \
    -storetype PKCS12 -keystore "$KEYS/standin.p12" -storepass standin -keypass standin >/dev/null 2>&1 || { echo "with-standin: keytool failed" >&2; exit 1; }
  keytool -exportcert -rfc -alias standin -keystore "$KEYS/standin.p12" -storepass standin -file "$KEYS/standin.pem" >/dev/null 2>&1 || { echo "with-standin: keytool failed" >&2; exit 1; }
  keytool -importcert -noprompt -alias standin -file "$KEYS/standin.pem" \
    -storetype PKCS12 -keystore "$KEYS/truststore.p12" -storepass standin >/dev/null 2>&1 || { echo "with-standin: keytool failed" >&2; exit 1; }
fi

port_open() { (exec 3<>"/dev/tcp/${STANDIN_HOST:-127.0.0.1}/$PORT") 2>/dev/null; }

PID=""
if port_open; then
  echo "with-standin: port $PORT already accepts connections; using the server there" >&2
else
  java -Djava.awt.headless=true "$STUBS/server/StandIn.java" "$PORT" "$STUBS/server" "$KEYS/standin.p12" standin \
    >"$KEYS/standin.log" 2>&1 &
  PID=$!
  trap 'kill "$PID" 2>/dev/null; wait "$PID" 2>/dev/null' EXIT
  for _ in $(seq 1 120); do
    port_open && break
    if ! kill -0 "$PID" 2>/dev/null; then
      echo "with-standin: the stand-in server stopped; its log:" >&2
      cat "$KEYS/standin.log" >&2
      exit 1
    fi
    sleep 0.5
  done
  port_open || { echo "with-standin: the stand-in server did not start in 60 s" >&2; exit 1; }
fi

"$@"
exit $?
