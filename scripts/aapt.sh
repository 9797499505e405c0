#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aar (classes into target/classes) and target/aar-test (into target/test-classes), then
# makes R.java and target/resources.ap_ with one aapt call, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res=()
unpack() { # $1: folder of AARs, $2: where their classes go
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d=$t/aar-x/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        if [ "$2" = "$t/classes" ] && [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    done
}
unpack "$t/aar" "$t/classes"
unpack "$t/aar-test" "$t/test-classes"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.v7.gridlayout:androidx.core:androidx.coordinatorlayout:com.google.android.gms.base:com.google.android.gms.common \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
EOF
