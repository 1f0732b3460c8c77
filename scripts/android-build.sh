#!/usr/bin/env bash
# Android part of the Maven build (called by exec-maven-plugin in generate-sources).
#   usage: scripts/android-build.sh <project basedir> <build dir>
# Inputs : <build>/aar/main.txt, <build>/aar/test.txt  (maven-dependency-plugin:list with absolute file names)
#          src/main/AndroidManifest.xml, src/main/res, [src/main/assets]
# Outputs: <build>/classes, <build>/test-classes  classes of the main / test-only AARs (classes.jar + libs/*.jar)
#          <build>/aapt/resources.ap_              resource APK for Robolectric (binary resources mode)
#          <build>/aapt/R.txt                      symbol table with the final resource IDs
#          <build>/generated-sources/aapt          R.java of every main library package
#          <build>/generated-test-sources/aapt     R.java of every test-only library package
set -euo pipefail
BASE=$1
BUILD=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool not found: run scripts/install-build-deps.sh" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: run scripts/install-build-deps.sh" >&2; exit 1; }

OUT=$BUILD/aapt
GEN_MAIN=$BUILD/generated-sources/aapt
GEN_TEST=$BUILD/generated-test-sources/aapt
rm -rf "$OUT" "$GEN_MAIN" "$GEN_TEST" "$BUILD/aar/unpacked"
mkdir -p "$OUT/lib-res" "$OUT/java" "$GEN_MAIN" "$GEN_TEST" "$BUILD/classes" "$BUILD/test-classes"

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
RES_ARGS=(-S "$BASE/src/main/res")
MAIN_PKGS=()
TEST_PKGS=()
: > "$OUT/class-entries.txt"
for scope in main test; do
  classes_dir=$BUILD/classes; [ "$scope" = test ] && classes_dir=$BUILD/test-classes
  [ -f "$BUILD/aar/$scope.txt" ] || continue
  while IFS= read -r file; do
    name=$(basename "$file" .aar)
    dir=$BUILD/aar/unpacked/$scope/$name
    mkdir -p "$dir"
    unzip -q -o "$file" -d "$dir"
    # classes: the AAR's classes.jar and any bundled libs/*.jar go straight into the output directory
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -Z1 "$jar" >> "$OUT/class-entries.txt"
      unzip -q -o "$jar" -d "$classes_dir"
    done
    rm -f "$classes_dir/META-INF/MANIFEST.MF"
    # resources
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      cp -r "$dir/res" "$OUT/lib-res/$scope-$name"
      RES_ARGS+=(-S "$OUT/lib-res/$scope-$name")
    fi
    # a library needs its R class at run time iff its R.txt lists symbols
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -s "$dir/R.txt" ] && [ -n "$pkg" ]; then
      if [ "$scope" = main ]; then MAIN_PKGS+=("$pkg"); else TEST_PKGS+=("$pkg"); fi
    fi
  done < <(grep -oE ':/.*\.aar' "$BUILD/aar/$scope.txt" | cut -c2-)
done

# Merging all classes.jar into one directory must not overwrite anything (a lost META-INF/*.kotlin_module
# would silently hide a library's top-level Kotlin functions from the compiler).
DUPS=$(grep -E '\.class$|\.kotlin_module$|^META-INF/services/' "$OUT/class-entries.txt" | sort | uniq -d | head -20)
if [ -n "$DUPS" ]; then echo "android-build: the same file is in more than one AAR:" >&2; echo "$DUPS" >&2; exit 1; fi

# aapt 1 cannot read two things found in current AARs:
#  * the aapt2 shorthand <id name="x"/>  -> rewrite to <item name="x" type="id"/>
#  * android:lStar (API 31) used in androidx.core's <declare-styleable name="ColorStateListItem">, while
#    framework-res.apk is API 29. It becomes a local float attr with the same R field name, so
#    androidx.core.R.styleable.ColorStateListItem_android_lStar still exists (android:lStar in color XML is ignored).
find "$OUT/lib-res" -path '*/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
  -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +

# android:dataExtractionRules is API 31 too: aapt gets the manifest without it (Robolectric reads the original)
sed '/android:dataExtractionRules=/d' "$BASE/src/main/AndroidManifest.xml" > "$OUT/AndroidManifest.xml"

ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")
EXTRA=$(printf '%s\n' "${MAIN_PKGS[@]}" "${TEST_PKGS[@]}" | { grep -vx "$APP_PKG" || true; } | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  --output-text-symbols "$OUT" \
  -J "$OUT/java" \
  -F "$OUT/resources.ap_"

# app + main libraries -> main sources; test-only libraries -> test sources
move() { local dir=${1//.//}; mkdir -p "$2/$dir"; mv "$OUT/java/$dir/R.java" "$2/$dir/R.java"; }
# the app's own R is the committed src/main/java/.../R.java (ids pinned in res/values/public.xml): no second one
for p in $(printf '%s\n' "${MAIN_PKGS[@]}" | grep -vx "$APP_PKG" | sort -u); do move "$p" "$GEN_MAIN"; done
for p in $(printf '%s\n' "${TEST_PKGS[@]}" | sort -u); do
  if [ -f "$OUT/java/${p//.//}/R.java" ]; then move "$p" "$GEN_TEST"; fi
done
echo "android-build: resources.ap_ $(wc -c < "$OUT/resources.ap_") bytes; R classes for ${#MAIN_PKGS[@]} main + ${#TEST_PKGS[@]} test library packages"
