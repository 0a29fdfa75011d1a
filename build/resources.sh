#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, androidx.test's monitor into target/test-classes), then
# compiles the app's resources together with those of the AARs (Debian's aapt), writes R for
# the app and for each library, the resource APK that Robolectric loads, and Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/test-classes"
for aar in "$out"/aar-files/*.aar; do
  dir="$out/aar/$(basename "$aar" .aar)"
  [ -d "$dir" ] && [ "$dir" -nt "$aar" ] && continue
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$OLDPWD/$aar")
  classes="$out/classes"; [ "$(basename "$aar")" = monitor.aar ] && classes="$out/test-classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$classes" && jar xf "$OLDPWD/$jar")
  done
done
res=(-S src/main/res)
[ -d src/main/assets ] && res+=(-A src/main/assets)
packages=()
for dir in "$out"/aar/*/; do
  [ -d "$dir/res" ] || continue
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
# These two R classes are files of the tree; its public.xml pins their ids.
rm -f "$out"/generated-sources/r/androidx/cardview/R.java "$out"/generated-sources/r/androidx/recyclerview/R.java
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=ca.fennolio.android.amiandroid
PROPS
