#!/bin/bash
# Makes R (the app's package and every library package) and the resource apk with Debian's aapt,
# from src/main/res, src/main/AndroidManifest.xml and the res of each AAR unpacked under target/aar,
# merges the AARs' classes into target/aar-classes.jar (the pom puts it on the class path),
# and tells Robolectric where that apk is (com/android/tools/test_config.properties under the
# build directory given as $1, target/ by default).
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
APP=com.filamingo.android
OUT=${1:-$T}
if [ ! -f "$T/aar-classes.jar" ] || [ -n "$(find "$T/aar" -name "*.aar" -newer "$T/aar-classes.jar")" ]; then
  rm -rf "$T/aar-classes"
  mkdir -p "$T/aar-classes"
  for f in "$T"/aar/*.aar; do
    d="${f%.aar}"
    mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    [ -f "$d/classes.jar" ] && (cd "$T/aar-classes" && jar xf "$d/classes.jar")
  done
  rm -rf "$T/aar-classes/META-INF"
  jar cf "$T/aar-classes.jar" -C "$T/aar-classes" .
fi
libs=()
pkgs=()
for d in "$T"/aar/*/; do
  v="$d/res/values/values.xml"
  # aapt 1 refuses <id name="x"/> where newer AARs write it; it takes <item type="id" name="x"/>.
  [ -f "$v" ] && sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$v"
  [ -d "$d/res" ] && libs+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
mkdir -p "$OUT/generated-sources/r" "$OUT/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
  -J "$OUT/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$OUT/resources.ap_"
printf 'android_resource_apk=%s\nandroid_custom_package=%s\n' "$OUT/resources.ap_" "$APP" \
  > "$OUT/test-classes/com/android/tools/test_config.properties"
