#!/usr/bin/env bash
# Puts the AARs' classes on the class path and compiles the Android resources with Debian's aapt:
# R classes for the app and each library package, a resource APK, and the test config that tells
# Robolectric where the manifest and the resources are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars
work=$target/aar
gen=$target/generated-sources/r
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_dirs=()
packages=()
# material's resources go before appcompat's, so the material ones win where both define a name
for aar in $(ls "$aars"/material-*.aar; ls "$aars"/*.aar | grep -v '/material-'); do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    if [[ ! -d $dir || $aar -nt $dir ]]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        [[ -f $dir/classes.jar ]] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
        for jar in "$dir"/libs/*.jar; do [[ -f $jar ]] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true; done
        if [[ -d $dir/res ]]; then
            # idioms that aapt v1 rejects: <id name=".."/>, a redeclared android: attr with a
            # format, and @id/ references to ids that are declared later
            find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
                -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
                -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
            ids=$(grep -rhoE '@id/[A-Za-z0-9_]+' "$dir/res" | sort -u | sed 's#@id/##' || true)
            if [[ -n $ids ]]; then
                mkdir -p "$dir/res/values"
                { echo '<resources>'; for id in $ids; do echo "<item type=\"id\" name=\"$id\"/>"; done; echo '</resources>'; } \
                    > "$dir/res/values/aaa_ids.xml"
            fi
        fi
    fi
    if [[ -d $dir/res && -s $dir/R.txt ]]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[[ -d $base/src/main/assets ]] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    "${assets[@]}" \
    -I "$framework" \
    -J "$gen" --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.lordavia.gifmaker.xiaomi
PROPS
