#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes where javac finds them,
# links their res with the app's through aapt v1 and generates the R classes. Robolectric finds the
# linked resources through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
root=$(pwd)
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar" "$gen"
mkdir -p "$target/aar" "$target/classes" "$gen"
res_dirs=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

# What aapt v1 can't read in the libraries' res
find "$target/aar" -path '*/res/values*/*.xml' -print0 | xargs -0 sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g'
find "$target/aar" -path '*/res/*/*.xml' ! -path '*/res/values*' -print0 | xargs -0 sed -i 's#"@id/#"@+id/#g'

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -J "$gen" -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -S src/main/res "${res_dirs[@]}"
# The app's R keeps its committed numeric ids (pinned by res/values/public.xml)
rm -f "$gen/com/brabenix/updater/R.java"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<CONFIG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.brabenix.updater
CONFIG
