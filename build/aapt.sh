#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (Maven has no
# unarchiver for the aar type), then runs Debian's aapt over the app's res/
# plus every AAR's res/ (and the app's assets/), writing R.java for the app package and for each
# library package, and a binary resource apk for Robolectric.
# usage: aapt.sh <manifest> <app-res-dir> <aar-dir> <gen-dir> <out-apk> [<test-aar-dir>]
set -euo pipefail
manifest=$1 appres=$2 aars=$3 gen=$4 apk=$5 testaars=${6:-}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

unpack() { # <dir with *.aar>: each x.aar -> dir/x/{classes.jar,libs,res,AndroidManifest.xml}
  local f d
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    f=$(realpath "$f")
    d=${f%.aar}
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$f" classes.jar libs res AndroidManifest.xml)
  done
}
unpack "$aars"
[ -n "$testaars" ] && unpack "$testaars"

args=(-S "$appres")
[ -d "$(dirname "$appres")/assets" ] && args+=(-A "$(dirname "$appres")/assets")
pkgs=()
for d in "$aars"/*/; do
  d=${d%/}
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$gen"; mkdir -p "$gen" "$(dirname "$apk")"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" \
  "${args[@]}" \
  --extra-packages "$extra" \
  -J "$gen" -F "$apk"
