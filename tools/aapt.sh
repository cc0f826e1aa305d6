#!/usr/bin/env bash
# Build helper called by pom.xml (generate-sources), from the project folder, with the build folder.
# Unpacks every AAR that maven-dependency-plugin copied to <build>/aar-files into <build>/aar/<name>/,
# mends what Debian's aapt (aapt1) cannot read in AARs built by newer tools, then links
# src/main/res with every AAR's res/ against the framework table <build>/android-framework.apk:
# R.java for the app package (from the manifest) and for each library package whose classes read
# their own R, into <build>/generated-sources/r; the resource APK (with src/main/assets) that
# Robolectric reads, <build>/LiveTrailer.ap_.
set -euo pipefail
T=${1:-target}
mkdir -p "$T/aar" "$T/generated-sources/r"
res=() pkgs=()
for f in "$T"/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    rm -rf "$d.tmp"
    unzip -q -o "$f" -d "$d.tmp"
    if [ -d "$d.tmp/res" ]; then
      # <macro> (here all ?attr/...): inline the values, drop the definitions.
      values=$(find "$d.tmp/res" -path '*/values*/*.xml')
      sed -n 's|.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*|s#@macro/\1\\b#\2#g|p' $values /dev/null > "$d.tmp/macros.sed"
      if [ -s "$d.tmp/macros.sed" ]; then
        grep -rl '@macro/' "$d.tmp/res" | xargs sed -i -f "$d.tmp/macros.sed"
        sed -i '/<macro /d' $values
      fi
      for v in $values; do
        # <id name=..>, a fraction in <dimen>, a format given to a framework attr.
        sed -i -E -e 's/<id name=/<item type="id" name=/' \
          -e 's|<dimen name="([^"]*)">([0-9.]+%)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|' \
          -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' "$v"
      done
      # @id/ used before its @+id/ in a layout.
      for l in "$d.tmp"/res/layout*/*.xml; do [ -f "$l" ] && sed -i 's|"@id/|"@+id/|g' "$l"; done
    fi
    mv "$d.tmp" "$d"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([A-Za-z0-9_.]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ] && [ -f "$d/classes.jar" ] && { unzip -p "$d/classes.jar" || true; } | grep -aq "${p//.//}/R\\$"; then
    pkgs+=("$p")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
exec aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 35 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$T/android-framework.apk" -J "$T/generated-sources/r" -F "$T/LiveTrailer.ap_" \
  ${extra:+--extra-packages "$extra"}
