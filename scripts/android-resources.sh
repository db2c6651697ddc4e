#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks each AAR that Maven resolved (its classes.jar and
# libs/*.jar into the class folders, test-only ones into test-classes), then makes
# com.tnkfactory.tnksoft.R and the resource APK with Debian's aapt, and the test_config.properties
# through which Robolectric reads that APK.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
aars=$target/aars
rm -rf "$aars" "$target/generated-sources/r"
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r" \
    "$target/generated-test-resources/com/android/tools"

# unpack LIST CLASS_FOLDER: prints the folder of each AAR it unpacks
unpack() {
    tr ':' '\n' < "$1" | while read -r aar; do
        [ -n "$aar" ] || continue
        dir=$aars/$(basename "$aar" .aar)
        [ -d "$dir" ] && continue
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
        echo "$dir"
    done
}

res=(-S "$base/src/main/res")
packages=()
for dir in $(unpack "$target/aars-main.txt" "$target/classes"); do
    if [ -d "$dir/res" ]; then
        # aapt v1 rejects <id name=".."/> and android: attrs redeclared with a format
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
unpack "$target/aars-test.txt" "$target/test-classes" > /dev/null

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors "${res[@]}" \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    --custom-package com.tnkfactory.tnksoft --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.tnkfactory.tnksoft
PROPS
