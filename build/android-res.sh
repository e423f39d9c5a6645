#!/usr/bin/env bash
# Run by build/aars in generate-sources, from the project's root. Unzips the AARs that it copied to
# target/aar-files, each to target/aar/NAME (classes.jar, res, manifest). Copies the sources that are in the build (all of src/main/java
# less the files named in build/excluded-sources.txt) to target/build-src, and makes the R class
# and the resource APK with Debian's aapt from src/main/res and the unpacked AARs' res.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  [ "$d/.done" -nt "$f" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$f" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] || (cd "$d" && mkdir -p e && jar cf classes.jar -C e . && rmdir e)
  touch "$d/.done"
done
rm -rf "$T/build-src"; mkdir -p "$T/test-classes/com/android/tools"
cp -r src/main/java "$T/build-src"
{ grep -v '^\s*\(#\|$\)' build/excluded-sources.txt || true; } | while read -r f; do rm -f "$T/build-src/$f"; done

# aapt1 reads resources up to API 29: library res is copied with folders for API 30 and up
# dropped, <id name=…/> written as <item type="id" …/>, and android:lStar removed.
rm -rf "$T/res-libs"; mkdir -p "$T/res-libs"
args=(); pkgs=()
for d in "$T"/aar/*/; do
  n=$(basename "$d")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  mkdir -p "$T/res-libs/$n"
  for r in "$d"/res/*/; do
    q=$(basename "$r")
    if [[ "$q" =~ -v([0-9]+) ]] && [ "${BASH_REMATCH[1]}" -ge 30 ]; then continue; fi
    cp -r "$r" "$T/res-libs/$n/"
  done
  find "$T/res-libs/$n" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/ *android:lStar="[^"]*"//g' -e '/<item name="android:lStar"/d' -e '/<attr name="android:lStar"/d' {} +
  args+=(-S "$T/res-libs/$n")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^online\.turkservis\.aiturk\.mobil$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/build-src" \
  --extra-packages "$extra" -F "$T/resources.apk"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=online.turkservis.aiturk.mobil
P
