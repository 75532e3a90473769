#!/usr/bin/env bash
# Android steps of the Maven build (called by maven-antrun-plugin, from the project root):
# unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes into target/classes,
# runs Debian's aapt to make R (app and library packages) and target/resources.ap_ for Robolectric,
# and builds the native GoMoreKit stand-in (stubs/gomorekit) into target/native.
set -e
FRAMEWORK_RES="$1"
T=target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/native"

RES_ARGS=()
SUPPORT_DIRS=()
: > "$T/aar/res-names.txt"
PACKAGES=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        # this aapt rejects <id name="x"/> in value files
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        PACKAGES+=("$package")
        case "$package" in
            android.support.*) SUPPORT_DIRS+=("$dir") ;;
            *) RES_ARGS+=(-S "$dir/res"); cat "$dir/R.txt" >> "$T/aar/res-names.txt" ;;
        esac
    fi
done

# the old support library's resources stand in AndroidX under the same names, and this aapt rejects an enum
# attr defined twice: a support AAR whose names all stand there already only gets its R class
for dir in "${SUPPORT_DIRS[@]}"; do
    if [ -n "$(awk '{print $2, $3}' "$dir/R.txt" | sort -u | comm -23 - <(awk '{print $2, $3}' "$T/aar/res-names.txt" | sort -u))" ]; then
        RES_ARGS+=(-S "$dir/res")
    fi
done

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
# assets that jars carry (the AMap 2D map's) go into the APK's assets too
[ -d "$T/jar-assets/assets" ] && ASSETS+=(-A "$T/jar-assets/assets")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    "${ASSETS[@]}" -I "$FRAMEWORK_RES" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    ${EXTRA:+--extra-packages "$EXTRA"}

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.belbemex.gomorerunner
EOF

if [ -d stubs/gomorekit ]; then
    JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
    gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
        stubs/gomorekit/*.c -o "$T/native/libGoMoreKit.so" -lm
fi
