#!/usr/bin/env bash
# Before compiling: copies ../src/main/java less the files that excluded-sources.txt lists, and runs Debian's aapt on
# the manifest, ../src/main/res and the AARs' res/ (unpacked by android-libs) to make every R class and the resources
# APK that Robolectric loads (named in com/android/tools/test_config.properties), with ../src/main/assets and the AARs'
# assets/ merged.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd); root=$here/..; t=$1
rm -rf "$t/src"; mkdir -p "$t/src" "$t/classes/com/android/tools" "$t/generated-sources/r"
cp -r "$root/src/main/java/." "$t/src/"
sed -e 's/#.*//' "$here/excluded-sources.txt" | while read -r f _; do [ -z "$f" ] || rm -f "$t/src/$f"; done
aars=$root/android-libs/target/aar-res; args=()
rm -rf "$t/assets"; mkdir -p "$t/assets"; cp -r "$root/android-libs/target/aar-assets/." "$root/src/main/assets/." "$t/assets/"
for d in "$aars"/*/res; do args+=(-S "$d"); done
packages=$( (echo com.eldalix.android.barkio; echo com.eldalix.android.tappytapsappdialogs; cat "$aars/packages.txt") | grep . | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$t/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${args[@]}" -A "$t/assets" --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.eldalix.android.babymonitor3g
PROPS
