#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, then runs Debian's aapt over src/main/res and
# the AARs' res: R for nu.bi.coreapp, nu.bi.binuproxy and each library package, the resources apk,
# and the test_config.properties through which Robolectric finds the manifest and that apk.
set -euo pipefail
base=$1
aar=$base/target/aar
gen=$base/target/generated-sources/r
for f in "$aar"/*.aar; do unzip -qo "$f" -d "${f%.aar}"; done
# Their classes go where javac and the tests find them; androidx.test's monitor is for the tests only
for d in "$aar"/*/; do
  if [ "$(basename "$d")" != monitor ]; then unzip -qo "$d/classes.jar" -d "$base/target/classes"; fi
done
# aapt 10 takes ids only as <item type="id" .../>
sed -i 's/<id name=/<item type="id" name=/' "$aar"/*/res/values/values.xml
res=(-S "$base/src/main/res")
pkgs=nu.bi.binuproxy
for d in "$aar"/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  # androidx.recyclerview's R is given in src/main/java
  if [ -s "$d/R.txt" ] && [ "$p" != androidx.recyclerview ]; then pkgs+=":$p"; fi
done
mkdir -p "$gen" "$base/target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --custom-package nu.bi.coreapp --extra-packages "$pkgs" -F "$base/target/resources.ap_"
cat > "$base/target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.ap_
PROPS
