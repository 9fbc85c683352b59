#!/usr/bin/env bash
# Makes the server's own keys in the build output, never in the sources, and only where they are
# absent, so a rebuild without "clean" keeps them (the database holds values encrypted with aes.key).
#   aes.key       16 random characters: the AES key of AesUtils
#   token.key     a random JWT secret, AesUtils.encrypt form (AES/ECB/PKCS5Padding, upper-case hex)
#   127.0.0.1.jks self-signed keystore of the MQTT TLS listener, password as in mica-mqtt.yml
# No licence key, keystore or licence file is made here.
# Usage: make-keys.sh <output directory, e.g. target/classes>
set -euo pipefail
out=${1:?output directory}
mkdir -p "$out"
keytool=keytool
[ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/keytool" ] && keytool="$JAVA_HOME/bin/keytool"

if [ ! -s "$out/aes.key" ]; then
    openssl rand -hex 8 | tr -d '\n' > "$out/aes.key"
    rm -f "$out/token.key"
fi
if [ ! -s "$out/token.key" ]; then
    key_hex=$(od -An -tx1 < "$out/aes.key" | tr -d ' \n')
    openssl rand -hex 32 | tr -d '\n' \
        | openssl enc -aes-128-ecb -K "$key_hex" \
        | od -An -tx1 | tr -d ' \n' | tr 'a-f' 'A-F' > "$out/token.key"
fi
if [ ! -s "$out/127.0.0.1.jks" ]; then
    pass=$(sed -n 's/^ *keystore-pass: *//p' "$(dirname "$0")/../main/resources/mica-mqtt.yml" | head -1)
    "$keytool" -genkeypair -keystore "$out/127.0.0.1.jks" -storetype JKS -storepass "$pass" -keypass "$pass" \
        -alias 127.0.0.1 -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=127.0.0.1" -ext "SAN=ip:127.0.0.1,dns:localhost" -noprompt 2>/dev/null
fi
