#!/usr/bin/env bash
# Maven puts no AAR on a class path. This unpacks the AARs and the apklib that copy-dependencies left in
# target/aars, puts the classes of each AAR into target/classes (target/test-classes for test-scope ones),
# and has aapt make R for the app and the libraries, and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
res=(-S src/main/res)
packages=()
for lib in $t/aars/*/*.aar $t/aars/*/*.apklib; do
    [ -e "$lib" ] || continue
    scope=$(basename "$(dirname "$lib")")
    dir=$t/unpacked/$(basename "$lib")
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$lib" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        out=$t/classes
        [ "$scope" = test ] && out=$t/test-classes
        mkdir -p "$out" && unzip -q -o "$dir/classes.jar" -d "$out"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_
