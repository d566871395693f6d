#!/usr/bin/env bash
# Unpacks every AAR in $1/aar: classes.jar and libs/*.jar into $1/classes, res/ into $1/aar-res/<name>/res, assets/
# into $1/aar-assets,
# and lists the AAR packages (for aapt's --extra-packages) in $1/aar-res/packages.txt.
set -euo pipefail
t=$1; mkdir -p "$t/classes" "$t/aar-res"; : > "$t/aar-res/packages.txt"
for aar in "$t"/aar/*.aar; do
  n=$(basename "$aar" .aar); tmp="$t/aar-tmp/$n"; rm -rf "$tmp"; mkdir -p "$tmp"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$tmp" 2>/dev/null || true
  unzip -qo "$aar" 'assets/*' -d "$t/aar-tmp" 2>/dev/null && mkdir -p "$t/aar-assets" && cp -r "$t/aar-tmp/assets/." "$t/aar-assets/" && rm -rf "$t/aar-tmp/assets"
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' -d "$t/classes" 2>/dev/null; done
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    rm -rf "$t/aar-res/$n"; mkdir -p "$t/aar-res/$n"; mv "$tmp/res" "$t/aar-res/$n/res"
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 >> "$t/aar-res/packages.txt"
  fi
done
rm -rf "$t/aar-tmp"
# aapt 1 reads neither the <id> short form nor a format on an android: attribute defined twice in a styleable, and
# resolves @id/ in layouts only once defined: spell these the way aapt 1 reads them (the resources stay the same).
find "$t/aar-res" -name '*.xml' -path '*/values*' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#' {} +
find "$t/aar-res" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
