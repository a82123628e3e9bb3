#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to <build>/aar, puts their classes on the
# class path, runs Debian's aapt once over the app's and the AARs' resources, writes Robolectric's
# test_config.properties, and generates the portal stand-in's keystore, truststore and hosts file.
set -euo pipefail
build="$1"; base="$2"
aar="$build/aar"; ex="$build/aar-x"; gen="$build/generated-sources/r"
rm -rf "$ex" "$gen"; mkdir -p "$ex" "$gen" "$build/classes" "$build/test-classes/com/android/tools"
res=(); pkgs=()
for f in "$aar"/*.aar; do
  d="$ex/$(basename "$f" .aar)"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$build/classes" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$build/app.ap_" --extra-packages "$extra"
# The app's R is src/main/java/com/pelbeza/culliganap/R.java; public.xml pins aapt's ids to its values.
rm -f "$gen/com/pelbeza/culliganap/R.java"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.pelbeza.culliganap
PROPS
# The portal stand-in (stubs/portal) answers every host the code calls, on this machine.
hosts="portal.example invoices.example api.example ap-portal.example culliganap.example invoice-portal.example"
p="$build/portal"; mkdir -p "$p"
echo "127.0.0.1 $hosts" > "$p/hosts"
if [ ! -f "$p/truststore.p12" ]; then
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done); san=${san%,}
  keytool -genkeypair -alias portal -keyalg RSA -keysize 2048 -validity 3650 -dname CN=portal.example \
    -ext "SAN=$san" -keystore "$p/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit -noprompt
  keytool -exportcert -rfc -alias portal -keystore "$p/keystore.p12" -storepass changeit -file "$p/portal.pem"
  keytool -importcert -alias portal -file "$p/portal.pem" -keystore "$p/truststore.p12" -storetype PKCS12 \
    -storepass changeit -noprompt
fi
