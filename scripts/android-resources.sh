#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in
# target/aars (their classes go to target/classes, or to target/test-aar-classes for
# the test-only androidx ones), then lets Debian's aapt make R for the app and for each
# library package, and the resource package that Robolectric reads.
set -euo pipefail
target=$1
framework_res=$2
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar-unpacked
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/test-aar-classes/com/android/tools" \
         "$target/generated-sources/r"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    case $name in
        androidx.*) dest=$target/test-aar-classes ;;
        *) dest=$target/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # exit code 11: a jar with nothing but META-INF
        [ -f "$jar" ] && { unzip -qq -o "$jar" -x "META-INF/*" -d "$dest" 2>/dev/null || [ $? -eq 11 ]; }
    done
    case $name in androidx.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework_res" -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"
# src/main/java holds the app's own Manifest class with the same permission names
rm -f "$target/generated-sources/r/com/brirorel/android/Manifest.java"
cat > "$target/test-aar-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.brirorel.android
PROPS
