#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aars, puts the classes of each one's classes.jar into target/classes, and links
# src/main/res with every AAR's res/ through Debian's aapt. aapt writes R.java for the app and for
# each AAR package, and the resource APK that Robolectric loads through test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res=(-S "$root/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" "${res[@]}" -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.meltatia.legend
PROPS
