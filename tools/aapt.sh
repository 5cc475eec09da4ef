#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the output folder and runs Debian's aapt
# once for the app's R, every library's R and the resource package.
#   usage: aapt.sh BUILD_DIR R_DIR
set -euo pipefail
build=$1 rdir=$2
root=$(cd "$(dirname "$0")/.." && pwd)
framework=$(dpkg -L android-framework-res | grep 'framework-res.apk$' | head -n 1)
mkdir -p "$build/aar" "$build/classes" "$rdir"
res_args=(-S "$root/src/main/res")
packages=()
for aar in "$build"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$build/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$build/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$build/classes"; done
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ "$pkg" != "androidx.cardview" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -A "$root/src/main/assets" -I "$framework" -J "$rdir" --extra-packages "$extra" -F "$build/resources.ap_"
