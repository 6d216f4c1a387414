#!/bin/sh
# Maven puts no AAR on a class path: this unpacks each AAR's classes into target/classes, makes R
# with Debian's aapt from the app's and the AARs' resources, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-x r
mkdir -p classes r test-classes/com/android/tools
res=""
pkgs=""
for aar in aar/*.aar; do
    d=aar-x/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes
    done
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
rm -rf aar
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" -J r -F resources.ap_
javac -nowarn --release 8 -d classes $(find r -name R.java)
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$(dirname "$PWD")/src/main/AndroidManifest.xml
EOF
