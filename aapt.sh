#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that maven-dependency-plugin
# copied into target/aar, puts their classes on the class path (target/classes), compiles
# src/main/res with the AARs' res/ through Debian's aapt into target/resources.ap_, makes the
# AARs' R classes, and tells Robolectric where the manifest and resources are.
# The app's own R.java is the committed one; res/values/public.xml keeps its ids.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
out=target
res=(-S src/main/res)
pkgs=()
mkdir -p "$out/classes/com/android/tools" "$out/generated-sources/r"
for aar in "$out"/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out/classes" -x 'META-INF/*'; fi
    if [ -d "$d/res" ]; then
        # Debian's aapt reads no <id> tags, which aapt2 wrote into the AARs.
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm -f "$out/generated-sources/r/com/dalsatix/hicoincloud/android/R.java"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$out/resources.ap_
android_custom_package=com.dalsatix.hicoincloud.android
PROPS
