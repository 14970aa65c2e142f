#!/usr/bin/env bash
# Called by the pom in generate-sources: unpacks the AARs copied to target/aar, puts their classes
# on the compile (main) and test class paths, and runs aapt to make R and target/resources.ap_.
# Usage: android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)

unpack() { # <aar dir> <classes dir>
    (cd "$target/aar/$1" && find . -name '*.aar') | sort | while read -r rel; do
        aar="$target/aar/$1/$rel"
        rel=${rel#./}
        dir="$target/aar-unpacked/$(echo "${rel%/*/*}" | tr / .)"
        rm -rf "$dir" && mkdir -p "$dir" "$2"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*'; fi
        done
    done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

res=()
for name in design preference-v7 appcompat-v7 cardview-v7 recyclerview-v7 coordinatorlayout \
        transition support-compat; do
    res+=(-S "$target/aar-unpacked/com.android.support.$name/res")
done
for name in com.facebook.shimmer.shimmer com.rengwuxian.materialedittext.library \
        com.weiwangcn.betterspinner.library-material; do
    res+=(-S "$target/aar-unpacked/$name/res")
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res[@]}" \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.preference:android.support.v7.cardview:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.transition:android.support.compat:com.facebook.shimmer:com.rengwuxian.materialedittext:com.weiwangcn.betterspinner.library.material \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

# Robolectric's binary resources read this from the test class path.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.telbevex.sensornode
EOF
