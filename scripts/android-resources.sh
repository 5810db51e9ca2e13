#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class path, res for aapt), runs Debian's aapt
# over the app's and the AARs' resources (R classes and resources.ap_), and writes Robolectric's
# test_config.properties. Called by the pom in generate-sources with the build directory.
set -euo pipefail
build=$1
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked="$build/aar-unpacked"
gen="$build/generated-sources/aapt"
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$build/classes" "$build/test-classes/com/android/tools"
res_args=()
packages=com.alsarex.common
while IFS= read -r aar; do
    rel=${aar#"$build/aars/"}
    dir="$unpacked/${rel%.aar}"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # Test-only AARs (androidx.test) go to the test class path.
    case "$rel" in androidx/test/*) dest="$build/test-classes" ;; *) dest="$build/classes" ;; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$dest" = "$build/classes" ]; then
        res_args+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done < <(find "$build/aars" -name '*.aar' | sort)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    -J "$gen" --extra-packages "$packages" \
    -F "$build/resources.ap_"
mkdir -p "$build/assets"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$build/assets
android_custom_package=com.alsarex.lovely.kids.album
PROPS
