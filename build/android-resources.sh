#!/bin/bash
# Unpacks the support-library AARs that Maven copied to target/aars, puts their classes on the
# class path (target/classes, or target/test-classes for test-only AARs) and runs Debian's aapt
# over the app's and the AARs' resources: R.java for every package and the resource APK that
# Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r

res_dirs=()
packages=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aars/$scope/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "../$(basename "$aar")")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && (cd $out && jar xf "../../$jar")
    done
    rm -rf $out/META-INF/*.SF $out/META-INF/*.RSA $out/META-INF/*.DSA
    if [ $scope = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_dirs+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
app_id=$(sed -n 's/.*APPLICATION_ID = "\([^"]*\)".*/\1/p' src/main/java/com/mivitra/taxi/BuildConfig.java)
# Robolectric's copy of the manifest: the application id as its package, class names made whole
sed -e "s/package=\"com.mivitra.taxi\"/package=\"$app_id\"/" -e 's/android:name="\./android:name="com.mivitra.taxi./' \
  src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$extra" \
  --rename-manifest-package "$app_id" -F $T/resources.ap_
# src/main/java holds com.mivitra.taxi.Manifest (the C2D_MESSAGE permission) already
rm -f $T/generated-sources/r/com/mivitra/taxi/Manifest.java
