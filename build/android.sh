#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, androidx.test into target/test-classes),
# then runs aapt over the app's and the AARs' resources: R for every package, and the resources
# apk (with the assets) that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/aar $t/generated-sources/r
res_args=() pkgs=()
while IFS= read -r aar; do
  rel=${aar#$t/aar-repo/}
  dest=$t/aar/$(echo "${rel%.aar}" | tr '/' '_')
  out=$t/classes
  case "$rel" in androidx/test/*) out=$t/test-classes ;; esac
  if [ ! -d "$dest" ]; then
    mkdir -p "$dest"
    unzip -q -o "$aar" -d "$dest"
    for jar in "$dest"/classes.jar "$dest"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
  fi
  [ "$out" = "$t/test-classes" ] && continue
  if [ -d "$dest/res" ] && [ -n "$(ls -A "$dest/res")" ]; then
    res_args+=(-S "$dest/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -1)
    case " ${pkgs[*]-} " in *" $pkg "*) ;; *) pkgs+=("$pkg") ;; esac
  fi
done < <(find $t/aar-repo -name '*.aar' | sort)

rm -rf $t/generated-sources/r && mkdir -p $t/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/resources.ap_
# The first commit's com.bririlor.inshake.Manifest stays the one class of that name.
find $t/generated-sources/r -name Manifest.java -delete

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.ap_
android_custom_package=com.bririlor.inshake
PROPS
