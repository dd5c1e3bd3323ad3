#!/usr/bin/env bash
# Android build steps Maven lacks: puts the unpacked AARs' classes on the class path,
# turns src/main/aidl into Java, and links the resources and assets with Debian's aapt into R and resources.ap_.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/generated-sources/aidl" "$target/classes/com/android/tools"

res_args=(-S src/main/res)
packages=sg.vallavio
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}/
    [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; }
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ] && res_args+=(-S "$aar"res)
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)
    [ -n "$package" ] && packages="$packages:$package"
done

find src/main/aidl -name '*.aidl' | while read -r f; do
    aidl -Isrc/main/aidl -o"$target/generated-sources/aidl" "$f"
done

# the manifest as the app is installed: its id is BuildConfig's APPLICATION_ID, its components keep the Java package
app_id=$(sed -n 's/.*APPLICATION_ID = "\(.*\)";/\1/p' src/main/java/sg/vallavio/laylio/BuildConfig.java)
sed -e "s/package=\"sg.vallavio.laylio\"/package=\"$app_id\"/" -e 's/android:name="\./android:name="sg.vallavio.laylio./' \
    src/main/AndroidManifest.xml > "$target/AndroidManifest.xml"

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$target/AndroidManifest.xml" --custom-package sg.vallavio.laylio "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$target/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=sg.vallavio.laylio
PROPS
