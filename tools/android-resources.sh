#!/usr/bin/env bash
# Prepares AAR dependencies and compiles Android resources with aapt v1.
# Run by exec-maven-plugin at generate-sources; all inputs come from the pom as
# environment variables:
#   MANIFEST      the app's AndroidManifest.xml
#   APP_RES       the app's res/ directory
#   AAR_FILES     AARs of compile/runtime scope (copied by maven-dependency-plugin)
#   TEST_AAR_FILES AARs of test scope
#   AAR_WORK      where the AARs are unzipped
#   CLASSES       target/classes: gets every main AAR's classes.jar (+ libs/*.jar)
#   TEST_CLASSES  target/test-classes: gets every test AAR's classes.jar
#   GEN           generated R.java root
#   STAGED        the staged copy of src/main/java (emptied here, filled by maven-resources-plugin)
#   APP_ASSETS    the app's assets/ directory
#   APP_DB        the shipped database's SQL text (src/main/db/<name>.sql gives asset <name>.db)
#   EXTRA_PACKAGES the app's other R packages, colon-separated
#   OUT_APK       binary resources for Robolectric (resources.ap_)
#   FRAMEWORK_RES framework-res.apk for aapt -I
set -euo pipefail

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
command -v python3 >/dev/null || { echo "python3 not found: apt-get install -y python3" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$AAR_WORK" "$GEN" "$STAGED"
mkdir -p "$AAR_WORK" "$CLASSES" "$TEST_CLASSES" "$GEN" "$(dirname "$OUT_APK")"
res_args=()
packages=()
shopt -s nullglob

# $1 = dir with .aar files, $2 = class output dir
take_aars() {
  local aar name dir jar pkg
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$AAR_WORK/$name"
    unzip -q -o "$aar" -d "$dir"
    # everything, META-INF included: Kotlin needs META-INF/*.kotlin_module to see top-level
    # functions of -ktx libraries (androidx.core.content.edit { } ...)
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$2"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt2-only syntax and post-API-29 framework attributes -> aapt v1 friendly
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
      res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
}
take_aars "$AAR_FILES" "$CLASSES"
take_aars "$TEST_AAR_FILES" "$TEST_CLASSES"
extra=$(IFS=:; echo "${packages[*]}")
extra="$EXTRA_PACKAGES${extra:+:$extra}"
# assets: src/main/assets plus the shipped database, built from its SQL text
ASSETS="$AAR_WORK/assets"
mkdir -p "$ASSETS"
[ -d "$APP_ASSETS" ] && cp -r "$APP_ASSETS"/. "$ASSETS"/
for sql in "$APP_DB"/*.sql; do
  python3 - "$sql" "$ASSETS/$(basename "$sql" .sql).db" <<'PY'
import sqlite3, sys
db = sqlite3.connect(sys.argv[2])
db.executescript(open(sys.argv[1], encoding="utf-8").read())
db.commit()
PY
done
assets=(-A "$ASSETS")


aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -S "$APP_RES" "${res_args[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I "$FRAMEWORK_RES" -J "$GEN" -F "$OUT_APK"
