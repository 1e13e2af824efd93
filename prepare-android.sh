#!/usr/bin/env bash
# Called by pom.xml in generate-sources: unpacks each AAR that Maven copied to target/aar, puts its
# classes into target/classes (androidx.test's into target/test-classes), and makes R for the app
# and every library with Debian's aapt, linked into target/calllogs.ap_ for Robolectric.
set -e
cd target
rm -rf aar-x && mkdir -p aar-x classes test-classes generated-sources/r
res=() packages=()
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  out=classes
  case $aar in aar/androidx.test.*) out=test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -J generated-sources/r -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res "${res[@]}" -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F calllogs.ap_
