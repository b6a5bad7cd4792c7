#!/bin/sh
# Unpacks each AAR that Maven copied to target/aars: its classes go to target/classes, where every
# class path of the build already looks, and its resources are linked with src/main/res by aapt,
# which writes R.java for the app and for each package that the code or a library takes R from,
# and the resource apk that Robolectric loads.
# Usage: build/aapt.sh <project dir> <project packages whose R the code imports, colon separated>
set -e
cd "$1"
out=target/generated-sources/r
mkdir -p "$out" target/classes target/test-classes/com/android/tools
pkgs="$2"
libres=""
for aar in target/aars/*.aar; do
  d="${aar%.aar}"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    (cd "$d" && jar xf "../$(basename "$aar")")
    [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../../$d/classes.jar")
    # aapt reads an id declared as <item type="id">, not as aapt2's <id> tag
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#g' {} +
  fi
  [ -d "$d/res" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  pkgs="$pkgs:$pkg"
  libres="$libres -S $d/res"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $libres \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out" --extra-packages "$pkgs" \
  -F target/resources.apk
mkdir -p src/main/assets
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/target/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=org.calnodex.activit
P
