#!/bin/bash
# Run by Maven (generate-sources) after maven-dependency-plugin copied the AARs to target/aar/{compile,test}/.
# Puts AAR classes on the class paths, gathers the assets, makes R.java + the resource apk with aapt, writes
# Robolectric's test config.
set -euo pipefail
T=$PWD/target S=() P=()
for a in "$T"/aar/*/*.aar; do
  d=${a%.aar}; mkdir -p "$d" "$T/classes" "$T/test-classes"
  (cd "$d" && jar xf "$a")
  out=$T/classes; [[ $a == */test/* ]] && out=$T/test-classes
  (cd "$out" && jar xf "$d/classes.jar" && rm -rf META-INF/MANIFEST.MF)
  if [[ $a != */test/* && -n $(find "$d/res" -type f 2>/dev/null) ]]; then
    S+=(-S "$d/res"); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
  fi
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/assets"
# The two fonts that the screens load are copies of a font the machine has (fonts-dejavu-core).
cp -r src/main/assets/. "$T/assets/"
for font in Raleway-Medium.ttf montserrat.regular.ttf; do
  cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$T/assets/$font"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A "$T/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${P[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
  "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
