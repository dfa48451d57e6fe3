#!/bin/sh
# Unpacks the Android libraries that Maven copied to target/android-libs (AARs and the
# pull-to-refresh apklib): their classes go to target/classes (test scope: target/test-classes),
# the apklib's sources to a generated source root; then one aapt call makes R for the app and
# each library, and the resource package that Robolectric loads (target/resources.ap_).
set -e
cd "$(dirname "$0")/.."
T=target
LIBS=$T/android-libs
OUT=$T/android-libs-unpacked
rm -rf "$OUT" $T/generated-sources/r $T/generated-sources/apklib
mkdir -p "$OUT" $T/classes $T/test-classes $T/generated-sources/r $T/generated-sources/apklib

RES=""
PKGS=""
add_res() { # $1 = unpacked library folder
    if [ -d "$1/res" ] && [ -n "$(ls -A "$1/res")" ]; then
        RES="$RES -S $1/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -n 1)
        PKGS="${PKGS:+$PKGS:}$pkg"
    fi
}

for scope in compile runtime test; do
    [ -d "$LIBS/$scope" ] || continue
    dest=$T/classes
    [ "$scope" = test ] && dest=$T/test-classes
    for aar in "$LIBS/$scope"/*.aar; do
        [ -f "$aar" ] || continue
        d="$OUT/$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest"
        [ "$scope" = test ] || add_res "$d"
    done
    for apklib in "$LIBS/$scope"/*.apklib; do
        [ -f "$apklib" ] || continue
        d="$OUT/$(basename "$apklib" .apklib)"
        unzip -q -o "$apklib" -d "$d"
        cp -r "$d/src/." $T/generated-sources/apklib/
        add_res "$d"
    done
done

ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res $RES \
    $ASSETS \
    -J $T/generated-sources/r \
    --extra-packages "$PKGS" \
    -F $T/resources.ap_
