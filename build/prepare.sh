#!/usr/bin/env bash
# Prepares the Android parts Maven has no plugin for: unpacks the AARs onto the class paths,
# makes R with Debian's aapt, and lays out the sources that are in the build
# (src/main/java and stubs/java less the files named in build/excluded-sources.txt).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${BUILD_DIR:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 aar dir, $2 classes dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out=$T/aar/$name
    [ -f "$out/.done" ] && continue
    rm -rf "$out"; mkdir -p "$out" "$2"
    unzip -qo "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || true
      unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$2" >/dev/null 2>&1 || true
    done
    if [ -d "$out/res" ]; then
      # aapt v1 cannot read some values written for aapt2.
      find "$out/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$out/res" -name '*.xml' \( -path '*/layout*' -o -path '*/xml*' -o -path '*/menu*' \) \
        -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
    touch "$out/.done"
  done
}
unpack $T/aars/main $T/classes
unpack $T/aars/test $T/test-classes

# Sources in the build.
rm -rf $T/src-main; mkdir -p $T/src-main
excluded=$(mktemp)
grep -v '^\s*#' build/excluded-sources.txt | sed '/^\s*$/d' | sort > "$excluded" || true
for root in src/main/java stubs/java; do
  [ -d "$root" ] || continue
  (cd "$root" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##') | sort | while read -r f; do
    if [ "$root" = src/main/java ] && grep -qxF "$f" "$excluded"; then continue; fi
    mkdir -p "$T/src-main/$(dirname "$f")"
    ln -sf "$PWD/$root/$f" "$T/src-main/$f"
  done
done
rm -f "$excluded"

# Test sources: all of src/test/java, or with TEST_ONLY (class names joined by commas) only those
# classes beside the shared support (AppTest, start/), so one area's unfinished test can't stop another's.
rm -rf $T/src-test; mkdir -p $T/src-test
TEST_ONLY=$(echo "${TEST_ONLY:-}" | sed 's/#[^,]*//g')
(cd src/test/java && find . -type f -name '*.kt' | sed 's#^\./##') | while read -r f; do
  name=$(basename "$f" .kt)
  if [ -n "${TEST_ONLY:-}" ] && [ "$name" != AppTest ] && [[ "$f" != start/* ]] && [[ ",$TEST_ONLY," != *",$name,"* ]]; then continue; fi
  mkdir -p "$T/src-test/$(dirname "$f")"
  ln -sf "$PWD/src/test/java/$f" "$T/src-test/$f"
done

# R for the app and each library package.
resargs=(); pkgs=()
for d in $T/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && resargs+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$pkg" ] && [ -d "$d/res" ] && pkgs+=("$pkg")
done
mkdir -p $T/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) "${resargs[@]}" -I $FRAMEWORK \
  -J $T/generated-sources/r ${extra:+--extra-packages "$extra"} -F $T/app.ap_ || [ -n "${PREPARE_TOLERANT:-}" ]
