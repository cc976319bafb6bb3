#!/usr/bin/env bash
# Puts the AARs that maven-dependency-plugin copied into $1 on the class path (their classes.jar and
# libs/*.jar unzipped into $3, androidx.test's into $4), makes R with Debian's aapt into $2 for the
# app and for each library package that has resources, and tells Robolectric where the app's
# manifest and compiled resources are.
set -euo pipefail
aars=$1; gen=$2; classes=$3; tests=$4
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$gen" "$classes" "$tests/com/android/tools"
res=(); pkgs=()
for aar in "$aars"/*.aar; do
  x=${aar%.aar}
  rm -rf "$x" && unzip -q -o "$aar" -d "$x"
  out=$classes; case $(basename "$x") in androidx.test.*) out=$tests;; esac
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  if [ -s "$x/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml")")
    [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && res+=(-S "$x/res")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$top/src/main/res" "${res[@]}" \
  --extra-packages "$extra" -J "$gen" -F "$top/target/resources.ap_"
cat > "$tests/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.ap_
android_custom_package=com.brariza.support.scanqr
PROPS
