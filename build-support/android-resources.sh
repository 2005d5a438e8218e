#!/usr/bin/env bash
# Android resource step of the Maven build (run by maven-antrun-plugin at generate-sources).
#  1. unpacks every AAR copied by maven-dependency-plugin (target/aar-files/{main,test}/*.aar)
#     into target/aar/{main,test}/<groupId>.<artifactId>/
#  2. runs aapt (v1) on the app's res/ plus every main AAR's res/ (overlays, --auto-add-overlay):
#       R.java for the app package, for every AAR package with resources (non-empty R.txt) and
#       for $EXTRA_PACKAGES                        -> target/generated-sources/r
#       the binary resource apk                     -> target/android/resources.ap_
#  3. writes Robolectric's build-system config      -> $TEST_OUTPUT_DIR/com/android/tools/test_config.properties
# Environment (set by the pom): BASEDIR BUILD_DIR JAVA_HOME APP_PACKAGE EXTRA_PACKAGES FRAMEWORK_RES
# TEST_OUTPUT_DIR; optional AAPT (default: aapt on PATH).
set -euo pipefail

AAPT=${AAPT:-aapt}
JAR="$JAVA_HOME/bin/jar"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
ASSETS="$BASEDIR/src/main/assets"
AAR_FILES="$BUILD_DIR/aar-files"
AAR_DIR="$BUILD_DIR/aar"
GEN="$BUILD_DIR/generated-sources/r"
OUT="$BUILD_DIR/android"
APK="$OUT/resources.ap_"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

# 1. unpack AARs (plain zip files; `unzip` if installed, else the JDK's jar tool -- ~0.15 s JVM start per AAR)
rm -rf "$AAR_DIR"
for scope in main test; do
  mkdir -p "$AAR_DIR/$scope"
  for f in "$AAR_FILES/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d="$AAR_DIR/$scope/$(basename "$f" .aar)"
    mkdir -p "$d"
    if command -v unzip >/dev/null; then unzip -q -o "$f" -d "$d"; else (cd "$d" && "$JAR" xf "$f"); fi
  done
done

# 2. aapt. res dirs: the app first (it wins), then each AAR (overlays).
res_args=(-S "$APP_RES")
packages=()
for aar in "$AAR_DIR"/main/*/; do
  aar=${aar%/}
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
  fi
  # only libraries that own or see resources (non-empty R.txt) reference an R class
  if [ -s "$aar/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
IFS=: read -r -a extra <<< "${EXTRA_PACKAGES:-}"
extra_packages=$(printf '%s\n' "${packages[@]}" "${extra[@]}" | grep -v '^$' | grep -vx "$APP_PACKAGE" | sort -u | paste -sd: -)

asset_args=()
[ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")

# aapt writes R.java to a scratch dir; only changed files are copied to the source root, so an
# unchanged R.java keeps its timestamp and maven-compiler-plugin does not recompile everything.
rm -rf "$OUT"
mkdir -p "$OUT/r" "$GEN"

set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  --custom-package "$APP_PACKAGE" \
  --extra-packages "$extra_packages" \
  -J "$OUT/r" \
  -F "$APK"
{ set +x; } 2>/dev/null

(cd "$OUT/r" && find . -name R.java) | while read -r f; do
  if ! cmp -s "$OUT/r/$f" "$GEN/$f"; then
    mkdir -p "$(dirname "$GEN/$f")"
    cp "$OUT/r/$f" "$GEN/$f"
  fi
done
(cd "$GEN" && find . -name R.java) | while read -r f; do
  [ -e "$OUT/r/$f" ] || rm -f "$GEN/$f"
done

# 3. Robolectric's DefaultManifestFactory reads these keys from the class path resource
#    com/android/tools/test_config.properties (4.18.1 reads exactly these three).
mkdir -p "$TEST_OUTPUT_DIR/com/android/tools"
cat > "$TEST_OUTPUT_DIR/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
PROPS
echo "android-resources: $(find "$GEN" -name R.java | wc -l) R.java files, $(stat -c %s "$APK") byte resource apk"
