#!/bin/bash
# Android build step, run by Maven in generate-sources (see pom.xml):
# unpacks the AARs' classes, makes R with aapt, writes Robolectric's test config and
# compiles the stand-in for the netdisk SDK's native key library.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/native"

RES_ARGS=()
PACKAGES=()
for aar in "$T"/aars/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$T/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    -I "$FRAMEWORK" ${EXTRA:+--extra-packages "$EXTRA"} \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
# src/main/java holds the app's own Manifest.java
rm -f "$T/generated-sources/r/newdim/com/dwgview/Manifest.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS

JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" \
    -o "$T/native/libBDRC4_V1_1.so" stubs/native/bdrc4.c
