#!/usr/bin/env bash
# Does for this Maven build what Android's Gradle plugin does: unpacks the AARs in target/aars
# into target/classes, links their resources with the app's (src/main) by Debian's aapt into
# target/resources.apk, the assets included, and writes R for the app and for each library
# package, and com/android/tools/test_config.properties, where Robolectric finds the resources.
set -euo pipefail
cd "$(dirname "$0")"
app=$(cd ../src/main && pwd)
gen=target/generated-sources/r
rm -rf target/aar "$gen"
mkdir -p target/classes/com/android/tools "$gen"
res=() packages=()
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || continue
    # Debian's aapt reads an older syntax: no <id> element, no format on android: attributes in
    # styleables, no @id/ reference to an id that a layout declares further down.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M "$app/AndroidManifest.xml" -S "$app/res" "${res[@]}" \
    -A "$app/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F target/resources.apk
# Each library reads its resources through its own R: one whose classes extend the app's.
r="$gen/mods/mod/armor/R.java"
sed -i 's/public static final class/public static class/' "$r"
classes=$(sed -n 's/^ *public static class \([a-z]*\) {.*/\1/p' "$r")
for package in "${packages[@]}"; do
    dir="$gen/${package//.//}"
    mkdir -p "$dir"
    {
        echo "package $package;"
        echo "public final class R {"
        for c in $classes; do echo "    public static final class $c extends mods.mod.armor.R.$c {}"; done
        echo "}"
    } > "$dir/R.java"
done
cat > target/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$app/AndroidManifest.xml
android_resource_apk=$(pwd)/target/resources.apk
android_custom_package=mods.mod.armor
PROPS
