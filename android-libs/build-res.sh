#!/usr/bin/env bash
# Android resources and AAR classes for the Maven build (no Gradle here):
# unpacks the AARs that Maven copied to target/aar, merges their classes into target/classes,
# compiles the app's and the AARs' resources with aapt2 and links them into target/resources.ap_
# (read by Robolectric), writing the libraries' R classes to target/generated-sources/r.
# The app's resource ids are pinned to the values of the given com.og.launcher.R / com.og.common.R.
set -euo pipefail
T=target
MAIN=../src/main
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/unpacked" "$T/flat" "$T/generated-sources/r"
mkdir -p "$T/unpacked" "$T/flat" "$T/generated-sources/r" "$T/classes"

pkgs=()
libres=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/unpacked/$name"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$T/classes" -x 'module-info.class' 'META-INF/MANIFEST.MF' 'META-INF/versions/*' 2>/dev/null || [ $? -eq 11 ]
  done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  if [ -d "$d/res" ]; then
    # android:lStar (API 31) is unknown to the API 29 framework-res: declare it as an app attr.
    find "$d/res" -name '*.xml' -path '*values*' -exec \
      sed -i 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' {} +
    aapt2 compile --dir "$d/res" -o "$T/flat/$name.zip"
    libres+=(-R "$T/flat/$name.zip")
  fi
done

# Stable ids from the given R classes: "com.og.launcher:type/name = 0x7f......"
for r in "$MAIN"/java/com/og/launcher/R.java "$MAIN"/java/com/og/common/R.java; do
  awk '/static final class/ { type = $5 }
       type != "styleable" && /public static int [A-Za-z_0-9]+ *= *[0-9]+/ {
         line = $0; sub(/.*public static int /, "", line); split(line, kv, /[ =;]+/)
         name = kv[1]; if (type == "style" && name ~ /^Theme_/) gsub(/_/, ".", name)
         printf "com.og.launcher:%s/%s = 0x%08x\n", type, name, kv[2] }' "$r"
done | sort -u > "$T/stable-ids.txt"

aapt2 compile --dir "$MAIN/res" -o "$T/flat/app.zip"
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | sort -u | paste -sd: -)
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest "$MAIN/AndroidManifest.xml" \
  --auto-add-overlay "${libres[@]}" -R "$T/flat/app.zip" --stable-ids "$T/stable-ids.txt" \
  --java "$T/generated-sources/r" --extra-packages "$extra" --non-final-ids
# The app's own R classes are the given ones in src/main/java.
rm -f "$T/generated-sources/r/com/og/launcher/R.java"
