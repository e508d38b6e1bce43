#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, compiles the resources with Debian's aapt into
# R classes and target/resources.ap_, and copies the sources to build (all, or less build/not-yet-built.txt).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r
res=(); pkgs=()
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  fi
  case "$d" in *support-compat-26*) continue;; esac   # its res clashes with androidx.core's: classes only
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
rm -rf $T/src-built
if [ "${1:-listed}" != all ]; then
  mkdir -p $T/src-built
  (cd src/main/java && find . -type f | sed 's|^\./||' | { grep -vxF -f ../../../build/not-yet-built.txt || true; } \
    | while read -r p; do mkdir -p "../../../$T/src-built/$(dirname "$p")"; cp "$p" "../../../$T/src-built/$p"; done)
fi
