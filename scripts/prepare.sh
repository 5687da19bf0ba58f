#!/usr/bin/env bash
# Build step run by Maven (generate-sources): the sources less left-out.txt, the AARs' classes
# and resources, R and the resource package from aapt, Robolectric's test config, the C stand-ins.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. sources less the left-out list
rm -rf $T/built-src && mkdir -p $T && cp -r src/main/java $T/built-src
sed -e 's/#.*//' -e 's/[[:space:]]*$//' left-out.txt | { grep -v '^$' || true; } | while read -r p; do
  rm -f "$T/built-src/${p#src/main/java/}"
done

# 2. AARs: classes.jar onto the class path (target/classes), res for aapt
mkdir -p $T/classes $T/aar-res
pkgs=()
res_args=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
    # Debian's aapt is older than these resources: <id> tags become items, API 31 attributes go
    find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
    touch "$dir/.done"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done

# 3. R and the resource package
mkdir -p $T/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]:-}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
  ${extra:+--extra-packages "$extra"}

# assets go in as they are (aapt refuses names that are not ASCII), with iquery.zip made from the
# photo-history page's sources in src/main/iquery
rm -rf $T/assets && cp -r src/main/assets $T/assets
(cd src/main/iquery && zip -q -r -X "$T/assets/iquery.zip" .)
(cd $T && zip -q -r -0 "$T/resources.ap_" assets)

# 4. Robolectric reads the manifest, resource package and assets from here
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=com.garralin.cloudquery_leader
PROPS

# 5. the C stand-ins of the native libraries
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p $T/native
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  lib=$T/native/lib$(basename "$c" .c).so
  [ "$lib" -nt "$c" ] || gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$lib" "$c"
done

# the AARs are copied afresh by each build; dropping them keeps an old version out of the next one
rm -rf "$T/aars"
