#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, builds the resource package with Debian's aapt
# and writes Robolectric's test_config.properties. Usage: android.sh <build dir>
set -euo pipefail
B=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/aapt"

unpack() { # <aar dir> <classes dir>
  for aar in "$B/aar/$1"/*.aar; do
    x="$B/aar-x/$1/$(basename "$aar" .aar)"
    [ -f "$x/.done" ] && continue
    rm -rf "$x"; mkdir -p "$x"; unzip -qo "$aar" -d "$x"
    for j in "$x/classes.jar" "$x"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    if [ -d "$x/res" ]; then
      { grep -rl '<id name=' "$x/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
      { grep -rl 'android:lStar' "$x/res" || true; } | xargs -r sed -i '/<attr name="android:lStar"\/>/d'
    fi
    touch "$x/.done"
  done
}
unpack main "$B/classes"
unpack test "$B/test-classes"

args=() pkgs=()
for x in "$B/aar-x/main"/*/; do
  [ -d "$x/res" ] && args+=(-S "$x/res")
  if [ -s "$x/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${args[@]}" \
  --extra-packages "$extra" -I "$FRAMEWORK" -J "$B/generated-sources/aapt" -F "$B/resources.ap_"
# The app's own R is src/main/java/.../R.java (its ids are pinned in res/values/public.xml).
rm -f "$B/generated-sources/aapt/com/prinenex/nubloid/plus/R.java"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=com.prinenex.nubloid.plus
P
