#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs, lets Debian's aapt make R and the resource
# apk, writes Robolectric's test config and makes the backend stand-in's TLS keystore.
# Arguments: the framework-res.apk to link against, the keystore password.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r $t/test-aar-classes
mkdir -p $t/aar $t/classes $t/test-aar-classes $t/generated-sources/r $t/test-config/com/android/tools

res=() packages=()
for kind in main test; do
  for a in $t/aars/$kind/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$a")
    out=$t/classes; [ $kind = test ] && out=$t/test-aar-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd $out && jar xf "$OLDPWD/$j")
    done
    if [ $kind = main ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
done
rm -rf $t/classes/META-INF

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$1" -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"

cat > $t/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.cyvania.pathfinderacademy
PROPS

if [ ! -f $t/stand-in.p12 ]; then
  san=$(awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (i > 2 ? "," : ""), $i}' stubs/server/hosts)
  keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore $t/stand-in.p12 -storepass "$2" -keypass "$2" -dname CN=onlineclass.example -ext "SAN=$san"
fi
