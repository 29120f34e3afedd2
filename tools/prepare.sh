#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aar,
# puts their classes on the class paths, and runs Debian's aapt to make R for the app and every
# library package and the resources package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/ids/values"
for scope in main test; do
  dest=$t/classes
  [ $scope = test ] && dest=$t/test-classes
  for aar in "$t"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$t/aar-x/$(basename "$aar" .aar)
    [ -d "$dir" ] && continue
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    if [ -d "$dir/res" ]; then
      # Debian's aapt (Android 10) refuses two forms that newer AARs use.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
        -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    fi
  done
done
# Library layouts name ids before they are defined: declare every id the libraries have.
{
  echo '<resources>'
  cat "$t"/aar-x/*/R.txt 2>/dev/null | awk '$1 == "int" && $2 == "id" {print "<item type=\"id\" name=\"" $3 "\"/>"}' | sort -u
  echo '</resources>'
} > "$t/ids/values/ids.xml"
res=(-S src/main/res)
pkgs=()
for dir in "$t"/aar-x/*; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  case "$dir" in *androidx.test.*) continue;; esac
  res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
res+=(-S "$t/ids")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.norlavik.babyskins
PROPS
