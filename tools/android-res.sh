#!/bin/bash
# generate-sources helper: unpacks each AAR's classes into target/classes (androidx.test ones into
# target/test-classes) and runs Debian's aapt v1 over the app's res and the AARs' res, writing R for
# the app and every AAR package, and target/resources.ap_ for Robolectric.
# Argument: <target dir>
set -euo pipefail
T="$1"; B="$(cd "$T/.." && pwd)"
AAR="$T/aar"; X="$T/aar-x"; GEN="$T/generated-sources/aapt"
LINK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$GEN" "$X"
# The bundled database is kept as a SQL script; the raw resource is made from it.
mkdir -p "$T/res-gen/raw"; rm -f "$T/res-gen/raw/englishwordsdb"
sqlite3 "$T/res-gen/raw/englishwordsdb" < "$B/src/main/sql/englishwordsdb.sql"
S_ARGS=(-S "$B/src/main/res" -S "$T/res-gen"); PKGS=()
for f in "$AAR"/*.aar; do
  n=$(basename "$f" .aar); d="$X/$n"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; ( cd "$d" && jar xf "$f" )
    # aapt v1 does not know the short form <id name="x"/>
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  dest="$T/classes"; case "$n" in monitor-*|espresso-*) dest="$T/test-classes";; esac
  if [ -f "$d/classes.jar" ]; then ( cd "$dest" && jar xf "$d/classes.jar" ); fi
  rm -f "$dest/META-INF/MANIFEST.MF"
  [ "$dest" = "$T/test-classes" ] && continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S_ARGS+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then PKGS+=("$p"); fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
rm -f "$T/resources.ap_"
if ! aapt package -f -m --auto-add-overlay --no-version-vectors \
     -M "$B/src/main/AndroidManifest.xml" "${S_ARGS[@]}" \
     -I "$LINK" --extra-packages "$EXTRA" \
     -J "$GEN" -F "$T/resources.ap_" > "$T/aapt.log" 2>&1; then
  grep -v '^ResourceType W' "$T/aapt.log" >&2; exit 1
fi
