#!/usr/bin/env bash
# Puts the classes of every AAR that Maven copied to target/aar on the class path (main ones into
# target/classes, test ones into target/test-classes), makes R with Debian's aapt from the app's
# resources and the libraries' resources, and tells Robolectric where the resource apk lies.
# Usage, from target/: aapt.sh <project dir> <framework-res.apk>
set -e
base=$1
framework=$2
mkdir -p classes test-classes/com/android/tools generated-sources/r
res=
packages=
for scope in main test; do
  out=classes
  [ $scope = test ] && out=test-classes
  for aar in aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'
    done
    [ $scope = main ] || continue
    if [ -d "$dir/res" ]; then
      # aapt rejects the <id name="x"/> form that some libraries hold.
      grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
      res="$res -S $dir/res"
    fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"/AndroidManifest.xml | head -1)"
  done
done
aapt package -f -m --auto-add-overlay -M "$base"/src/main/AndroidManifest.xml -S "$base"/src/main/res $res \
  -I "$framework" -J generated-sources/r --extra-packages "${packages#:}" -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=its.home.onlinedating\n' \
  "$PWD/resources.ap_" "$base"/src/main/AndroidManifest.xml > test-classes/com/android/tools/test_config.properties
