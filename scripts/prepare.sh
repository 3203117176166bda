#!/usr/bin/env bash
# Prepares what Maven cannot: fetches the AARs of scripts/android-deps.txt (non-transitively, from
# Maven Central), puts each one's classes.jar on the class path (build/.out/libs), compiles the
# project's resources with the AARs' ones through Debian's aapt v1, generates R for every package
# the code reads R from (build/.out/libs/r-classes.jar) and writes the resource apk that Robolectric
# reads (build/.out/test-config/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
OUT=$ROOT/build/.out
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$ROOT/core/src/main/AndroidManifest.xml
R_PACKAGES=com.zendevia.player.pager:com.zendevia.player.pager.livestreamplayer:com.zendevia.player.pager.videoplayer:com.zendevia.uikit:com.zendevia.shopping
mkdir -p "$OUT"

# 1. Fetch and unpack the AARs (again only when the list changes).
deps_hash=$(sha1sum scripts/android-deps.txt scripts/prepare.sh | sha1sum | cut -c1-40)
if [ "$(cat "$OUT/deps.stamp" 2>/dev/null)" != "$deps_hash" ]; then
    rm -rf "$OUT/fetch" "$OUT/artifacts" "$OUT/libs" "$OUT/aar-res" "$OUT/res.stamp"
    mkdir -p "$OUT/fetch" "$OUT/libs" "$OUT/aar-res"
    {
        echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
        echo '<groupId>local</groupId><artifactId>fetch</artifactId><version>1</version><dependencies>'
        grep -v '^#' scripts/android-deps.txt | grep . | while IFS=: read -r g a v t; do
            echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type>"
            echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
        done
        echo '</dependencies></project>'
    } > "$OUT/fetch/pom.xml"
    mvn -B -q -f "$OUT/fetch/pom.xml" dependency:copy-dependencies -DoutputDirectory="$OUT/artifacts" \
        -Dmdep.stripVersion=true
    : > "$OUT/aar-packages.txt"
    for f in "$OUT"/artifacts/*; do
        name=$(basename "$f"); name=${name%.*}
        case "$f" in
        *.jar) cp "$f" "$OUT/libs/$name.jar" ;;
        *.aar)
            tmp=$(mktemp -d)
            unzip -q "$f" -d "$tmp"
            if [ -f "$tmp/classes.jar" ]; then cp "$tmp/classes.jar" "$OUT/libs/$name.jar"; fi
            if ls "$tmp"/libs/*.jar >/dev/null 2>&1; then echo "unexpected libs/ in $f" >&2; exit 1; fi
            if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
                mkdir -p "$OUT/aar-res/$name" && cp -r "$tmp/res" "$OUT/aar-res/$name/res"
            fi
            sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 >> "$OUT/aar-packages.txt"
            rm -rf "$tmp" ;;
        esac
    done
    # aapt v1 reads these AARs' resources only after three rewrites.
    python3 - "$OUT/aar-res" <<'PY'
import pathlib, re, sys
for p in pathlib.Path(sys.argv[1]).rglob("*.xml"):
    s = t = p.read_text(encoding="utf-8")
    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
    t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', t)
    if p.parent.name.startswith("layout"):
        t = t.replace('"@id/', '"@+id/')
    if t != s:
        p.write_text(t, encoding="utf-8")
PY
    echo "$deps_hash" > "$OUT/deps.stamp"
fi

# 2. Resources, R and the resource apk (again only when a resource or the manifest changes).
res_dirs=$(ls -d core/src/main/res src/main/res 2>/dev/null || true)
res_hash=$( (cat "$OUT/deps.stamp"; sha1sum "$MANIFEST"; for d in $res_dirs; do find "$d" -type f | sort | xargs sha1sum; done) | sha1sum | cut -c1-40)
if [ "$(cat "$OUT/res.stamp" 2>/dev/null)" != "$res_hash" ]; then
    rm -rf "$OUT/gen" "$OUT/r-classes" "$OUT/resources.apk"
    mkdir -p "$OUT/gen" "$OUT/r-classes"
    args=()
    for d in $res_dirs; do args+=(-S "$d"); done
    for d in "$OUT"/aar-res/*/res; do args+=(-S "$d"); done
    extra=$R_PACKAGES:$(sort -u "$OUT/aar-packages.txt" | grep . | paste -sd:)
    aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" "${args[@]}" -I "$FRAMEWORK" \
        -J "$OUT/gen" -F "$OUT/resources.apk" --extra-packages "$extra"
    find "$OUT/gen" -name R.java > "$OUT/r-sources.txt"
    javac -nowarn -encoding UTF-8 -d "$OUT/r-classes" @"$OUT/r-sources.txt"
    (cd "$OUT/r-classes" && jar cf "$OUT/libs/r-classes.jar" .)
    mkdir -p "$OUT/test-config/com/android/tools"
    cat > "$OUT/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.apk
android_merged_manifest=$MANIFEST
android_custom_package=com.zendevia.player.common
PROPS
    echo "$res_hash" > "$OUT/res.stamp"
fi
